/*
 * An action whose run does nothing, for entries that need an action but no effect.
 */
package nothing;

final class EmptyCommand implements Action
{
    @Override
    public final void run() {
    }
}
