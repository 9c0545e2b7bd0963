/*
 * Callback type that receives one incoming Packet per onEvent call.
 */
package nothing;

public interface EventListener {
   void onEvent(Packet packet);
}
