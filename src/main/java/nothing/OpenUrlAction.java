/*
 * Action that, when run, passes its stored url and its param, turned into a String, to
 * GameMidlet.openRequest.
 */
package nothing;

import nothing.main.GameMidlet;

final class OpenUrlAction implements Action {
   private final String url;
   private final String param;

   OpenUrlAction(String url, String param) {
      this.url = url;
      this.param = param;
   }

   public final void run() {
      GameMidlet.openRequest(this.url, new StringBuffer().append(this.param).toString());
   }
}
