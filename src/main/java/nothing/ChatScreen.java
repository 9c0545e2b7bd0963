/*
 * Provides one shared chat input bar that collects typed keys and hands the finished text to a
 * StringCallback. open starts a message from the first key, and only a non-empty result stores the
 * callback and sets the static pending flag. While pending is set, handleKey feeds further keys to
 * the input. Command 1 sends the text through the callback and re-arms an empty input, and command
 * 0 discards the text.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ChatScreen extends Screen {
   public static ChatScreen instance;
   private TextInput input;
   /**
    * Static, so it is shared by every ChatScreen; open sets it, both commands clear it, and
    * handleKey reads it.
    */
   public static boolean pending = false;
   public StringCallback callback;
   private long lastSendTime;
   private int inputHeight;

   public final void onCommand(int command) {
      switch(command) {
      case 0:
         this.input.setText("");
         pending = false;
         this.input.setActive(true);
         break;
      case 1:
         long now;
         // ignore sends less than two seconds apart
         if ((now = System.currentTimeMillis()) - this.lastSendTime < 2000L) {
            return;
         }

         // Without a callback nothing is sent and lastSendTime stays unchanged, so the next
         // attempt is not throttled.
         if (this.callback != null) {
            this.callback.accept(this.input.getText());
            this.input.setText("");
            pending = false;
            this.input.setActive(true);
            this.lastSendTime = now;
         }
      }

   }

   protected ChatScreen() {
      this.leftItem = new MenuItem(Strings.cancel, 0);
      this.rightCommand = new MenuItem(Strings.send, 1);
      this.input = new TextInput();
      this.input.enabled = false;
      this.input.setActive(true);
      // layout runs first because the centring below needs its width: a 240 px screen gives width
      // 230 and x = 5.
      this.layout();
      this.input.x = (MainGame.screenWidth - this.input.width) / 2;
      this.input.measure();
      this.inputHeight = this.input.getHeight();
   }

   public final void layout() {
      // Places the input 5 px above the bottom bar, using the input's current height.
      this.input.y = MainGame.viewHeight - MainGame.barHeight - this.input.height - 5;
      this.input.width = MainGame.screenWidth - 10;
   }

   public final void handleKey(int key) {
      if (pending) {
         this.input.press(key);
      }

   }

   public static ChatScreen getInstance() {
      return instance == null ? (instance = new ChatScreen()) : instance;
   }

   public final void open(int key, StringCallback callback) {
      // Keys are not taken while a session is active.
      if (MainGame.activeSession != null) {
         return;
      }

      this.input.press(key);
      // A key that leaves the text empty does not start a message.
      if (!this.input.getText().equals("")) {
         this.callback = callback;
         pending = true;
      }

   }

   public final void close() {
      this.input.clear();
      super.close();
   }

   public final void paint(Graphics g) {
      super.paint(g);
      this.input.paint(g);
   }
}
