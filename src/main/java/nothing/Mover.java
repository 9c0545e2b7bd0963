/*
 * A bouncing sprite that eases toward a target and is driven by a small state machine. States 0
 * and 1 approach the target with a bounce arc and settle in idle state 2; state 3 rises until it
 * is deselected, and state 4 falls back to rest. paint draws a shadow, then the item or sprite
 * raised by bounce, with a one-pixel bob from a frame counter.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

public final class Mover extends BaseSprite {
   byte bounceSpeed;
   private byte frameStep = 1;
   byte state;
   public short spriteId;
   short bounce;
   public int targetX;
   public byte kind;
   public int targetY;
   public int effectId;
   private byte frame;
   private byte direction;

   public Mover() {
      // flags 5 is set the same way by both constructors.
      this.flags = 5;
   }

   public Mover(byte type, short spriteId, int effectId) {
      this.effectId = effectId;
      this.flags = 5;
      this.kind = type;
      this.spriteId = spriteId;
      this.direction = 0;
      ItemDef itemDef = Effects.findItemDef(this.spriteId);
      this.z = Effects.templates[itemDef.templateId];
      // A random start frame in 0..9 keeps movers from bobbing in step.
      this.frame = (byte)MathUtil.nextInt(10);
   }

   public final void update() {
      switch(this.state) {
      case 0:
         // State 0 falls through to the same movement as state 1.
         ;
      case 1:
         // Each update closes a quarter of the gap: target 100 and x 20 gives x 40. The shift
         // floors negative gaps, so -3 still moves by -1.
         this.x += (short)(this.targetX - this.x >> 2);
         this.y += (short)(this.targetY - this.y >> 2);
         // The speed falls by one per update until it reaches -7, so bounce rises, then sinks.
         if (this.bounceSpeed >= -6) {
            this.bounce += this.bounceSpeed;
            --this.bounceSpeed;
         }

         // The mover snaps when both axes are within 4 px, but only once the bounce has settled
         // to 1 or less. Only state 1 deselects on arrival.
         if (MathUtil.abs(this.x - this.targetX) < 4 && MathUtil.abs(this.y - this.targetY) < 4) {
            if (this.bounce > 1) {
               return;
            }

            this.x = this.targetX;
            this.y = this.targetY;
            this.bounce = 0;
            this.bounceSpeed = 0;
            if (this.state == 1) {
               Layout.deselectUnit(this);
            }

            this.state = 2;
            return;
         }
         break;
      case 2:
         return;
      case 3:
         // Rises 3 per update; it is deselected on the update after bounce passes 50, which takes
         // 17 steps from 0.
         this.bounce += 3;
         if (this.bounce > 50) {
            Layout.deselectUnit(this);
            return;
         }
         break;
      case 4:
         if (this.bounce > 0) {
            // Falling: bounce drops by a speed that grows by one per update until bounce is 0 or
            // less, then snaps to rest.
            this.bounce -= this.bounceSpeed;
            ++this.bounceSpeed;
            return;
         }

         this.bounce = 0;
         this.state = 2;
      }

   }

   public final void paint(Graphics gfx) {
      gfx.drawImage(Layout.shadowImage, this.x, this.y + 1, 33);
      if (this.kind == 0) {
         // frame/10 is 1 only when frame is 10, which gives a one-pixel bob.
         Effects.findItemDef(this.spriteId).draw(gfx, this.x, this.y + this.frame / 10 - this.bounce, 33);
      } else {
         // Sprite movers take their height from the sprite plus 10 on every paint.
         this.z = (short)(Effects.findSprite(this.spriteId).height + 10);
         Effects.drawSprite(gfx, this.spriteId, this.x, this.y + this.frame / 10 - this.bounce, 33);
      }

      this.frame += this.frameStep;
      // The step flips at 10 and at 0, so frame oscillates between them.
      if (this.frame >= 10 || this.frame <= 0) {
         this.frameStep = (byte)(-this.frameStep);
      }

   }
}
