/*
 * Plays a looping frame animation from one vertical strip image: update steps one place along a
 * chosen sequence row every second game frame, or holds a fixed idle frame while paused, and draw
 * cuts that frame's band out of the sprite image. Frame width and height are static, so every
 * instance shares them.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class AnimatedSprite {
   private int x;
   private int frameIndex;
   private int currentFrame;
   private int y;
   private int sequence;
   int idleFrame;
   /**
    * Each row is a sequence of frame numbers, counted as bands down the strip; sequence picks the
    * row, so it must be 0, 1 or 2.
    */
   private static int[][] frameTable = new int[][]{{6, 0, 7, 1, 6, 2, 7, 3}, {6, 5, 7, 4, 6, 3, 7, 2}, {7, 4, 6, 1, 7, 3, 6, 5}};
   boolean paused;
   private static byte frameWidth;
   private static byte frameHeight;

   public AnimatedSprite(int x, int y, int sequence, int idleFrame) {
      this.x = x;
      this.y = y;
      this.sequence = sequence;
      this.idleFrame = idleFrame;
      this.paused = false;
      // Because these fields are static, the sprite built last sets the frame size for all of
      // them; scale 2 gives 108 by 108 instead of 54 by 50.
      frameHeight = 50;
      frameWidth = 54;
      if(Screen.scale == 2) {
         frameHeight = 108;
         frameWidth = 108;
      }

   }

   public final void draw(Graphics graphics) {
      if(Effects.getSpriteImage((short) 874).state != -1) {
         // The frame is the row currentFrame * frameHeight. Anchor 17 is HCENTER | TOP. Nothing
         // is drawn while the sprite status is -1.
         graphics.drawRegion(Effects.getSpriteImage((short) 874).image, 0, this.currentFrame * frameHeight, frameWidth, frameHeight, 0, this.x, this.y, 17);
      }

   }

   public final void update() {
      if(!this.paused) {
         if(MainGame.frameCount % 2 == 0) {
            ++this.frameIndex;
            // Wraps after the last entry; with 8 entries, index 7 steps to 8 and is reset to 0.
            if(this.frameIndex > frameTable[this.sequence].length - 1) {
               this.frameIndex = 0;
            }
         }

         this.currentFrame = frameTable[this.sequence][this.frameIndex];
      } else {
         this.currentFrame = this.idleFrame;
      }

   }
}
