/*
 * Simulates a layer of falling particles in one of four modes chosen at construction. Modes 1 to 3
 * lazily load a sprite sheet shared by all instances, while mode 0 draws plain rectangles.
 * Positions are kept in tenths of a pixel in world space, so paint and paintOverlay translate by
 * the camera and divide by ten. update moves every particle each tick and, through resetParticle,
 * either respawns spent particles near the top of the view or, while visible is set, drops them
 * until the component removes itself. In mode 3, level-0 particles are drawn only by paintOverlay
 * and all others only by paint.
 */
package nothing;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import nothing.main.MainGame;

public final class ParticleEffect extends Component {
   static SpriteSheet cobaySprite;
   private static SpriteSheet fireSprite;
   private static SpriteSheet snowSprite;
   private static SpriteSheet currentSprite;
   private byte mode = 0;
   private int count = 0;
   private Vector particles = new Vector();

   public final void remove() {
      super.remove();
   }

   public ParticleEffect(byte mode, boolean flag) {
      this.mode = mode;
      this.count = 0;
      switch(mode) {
      case 0:
         // Density scales with screen area: 240x320 gives 120*160/1000 + 50 = 69 particles.
         this.count = MainGame.screenWidth / 2 * (MainGame.screenHeight / 2) / 1000 + 50;
         break;
      case 1:
         this.count = 10;
         if (cobaySprite == null) {
            ImageBundle.init(Strings.particleBundle);
            cobaySprite = SpriteSheet.load("cobay", 16 * Screen.scale, 10 * Screen.scale);
            ImageBundle.releaseCurrent();
         }
         break;
      case 2:
         // 240x320 gives 76800/2000 = 38 particles.
         this.count = MainGame.screenWidth * MainGame.screenHeight / 2000;
         if (fireSprite == null) {
            ImageBundle.init(Strings.particleBundle);
            fireSprite = SpriteSheet.load("flD", 7 * Screen.scale, 4 * Screen.scale);
            ImageBundle.releaseCurrent();
         }

         currentSprite = fireSprite;

         // Each mode-2 particle starts anywhere in a band two screens wide and tall around the
         // view, with level 1 to 3 and a range of -1 or 1 used as its horizontal step direction.
         // This mode returns here and skips the shared setup below.
         for (int i = 0; i < this.count; i++) {
            Particle particle;
            (particle = new Particle(
               (Camera.getInstance().viewX - MainGame.margin + MathUtil.randomUpTo(MainGame.screenWidth << 1)) * 10,
               (Camera.getInstance().viewY + MainGame.screenHeight - MathUtil.randomUpTo(MainGame.screenHeight << 1)) * 10
            ))
               .state = 1;
            particle.level = 1 + MathUtil.randomBelow(3);
            particle.range = MathUtil.randomBelow(2);
            if (particle.range == 0) {
               particle.range = -1;
            }

            this.particles.addElement(particle);
         }
         return;
      case 3:
         // 240x320 gives 76 particles.
         this.count = MainGame.screenWidth * MainGame.screenHeight / 1000;
         if (snowSprite == null) {
            ImageBundle.init(Strings.particleBundle);
            snowSprite = SpriteSheet.load("tuyet", 5 * Screen.scale, 5 * Screen.scale);
            ImageBundle.releaseCurrent();
         }

         currentSprite = snowSprite;
      }

      // Shared setup puts x on a 5 px grid from 20 px left of the view across the width plus 40,
      // and y on a 5 px grid from 20 px above it, both scaled by ten. Level is 0 to 2 for mode 3
      // and 0 to 3 otherwise, range is 16, 20 or 24, and frame starts at a random phase below
      // range.
      for (int i = 0; i < this.count; i++) {
         Particle particle;
         (particle = new Particle(
            (Camera.getInstance().viewX - 20 + MathUtil.randomBelow((MainGame.screenWidth + 40) / 5) * 5) * 10,
            (Camera.getInstance().viewY - 20 + MathUtil.randomBelow(MainGame.screenHeight / 5) * 5) * 10
         ))
            .level = this.mode == 3 ? MathUtil.randomBelow(3) : MathUtil.randomBelow(4);
         particle.range = 16 + (MathUtil.randomBelow(3) << 2);
         particle.vx = MathUtil.randomBetween(-1, 1);
         particle.frame = MathUtil.randomBelow(particle.range);
         this.particles.addElement(particle);
      }

   }

   public final void paint(Graphics g) {
      MainGame.resetClip(g);
      g.translate(-Camera.getInstance().viewX, -Camera.getInstance().viewY);
      switch(this.mode) {
      case 0:
         g.setColor(14540253);
         for (int i = 0; i < this.count; i++) {
            Particle particle = (Particle)this.particles.elementAt(i);
            g.fillRect(
               Camera.getInstance().viewX * ((2 - particle.level) * 20) / 120 + particle.x / 10,
               particle.y / 10,
               1,
               particle.level + 1
            );
         }
         break;
      case 1:
         for (int i = 0; i < this.count; i++) {
            Particle particle = (Particle)this.particles.elementAt(i);
            // frame/(range/4) maps the frame counter to one of four sprite frames: with range 16,
            // frames 0 to 15 give 0 to 3.
            cobaySprite.drawFrame(particle.frame / (particle.range / 4), particle.x / 10, particle.y / 10, 0, 3, g);
         }
         break;
      case 2:
         for (int i = 0; i < this.count; i++) {
            Particle particle = (Particle)this.particles.elementAt(i);
            // The parallax shift is viewX*(2-level)*20/120, so at viewX 120, level 0 shifts by 40,
            // level 1 by 20, level 2 by 0 and level 3 by -20.
            int offset = Camera.getInstance().viewX * ((2 - particle.level) * 20) / 120;
            // The direction sign picks the frame: -1 draws frame 0 and 1 draws frame 1.
            currentSprite.drawFrame(particle.range == -1 ? 0 : 1, offset + particle.x / 10, particle.y / 10, 0, g);
         }
         break;
      case 3:
         for (int i = 0; i < this.count; i++) {
            Particle particle;
            // Level-0 flakes are skipped here and drawn by paintOverlay; level 1 uses frame 1 and
            // level 2 uses frame 0.
            if ((particle = (Particle)this.particles.elementAt(i)).level > 0) {
               int offset = Camera.getInstance().viewX * ((2 - particle.level) * 20) / 120;
               currentSprite.drawFrame(2 - particle.level, offset + particle.x / 10, particle.y / 10, 0, g);
            }
         }
      }

   }

   /**
    * Second pass, used only by mode 3, that draws the level-0 flakes paint skips, using snowSprite
    * frame 2.
    */
   public final void paintOverlay(Graphics g) {
      MainGame.resetClip(g);
      g.translate(-Camera.getInstance().viewX, -Camera.getInstance().viewY);
      switch(this.mode) {
      case 3:
         for (int i = 0; i < this.count; i++) {
            Particle particle;
            if ((particle = (Particle)this.particles.elementAt(i)).level == 0) {
               int offset = Camera.getInstance().viewX * ((2 - particle.level) * 20) / 120;
               snowSprite.drawFrame(2 - particle.level, offset + particle.x / 10, particle.y / 10, 0, g);
            }
         }
      }

   }

   public final void update() {
      int i;
      Particle particle;
      switch(this.mode) {
      case 0:
         for (i = 0; i < this.count; i++) {
            particle = (Particle)this.particles.elementAt(i);
            // Nearer levels fall faster: level 0 moves 15+9 = 24 tenths (2.4 px) per tick, and
            // level 3 moves 60.
            particle.y += (particle.level + 1) * 15 + (3 - particle.level) * 3;
            particle.age++;
            // (level+1) << 2 parses as (level+1)*4, a drift of 0.4 to 1.6 px per tick.
            particle.x = particle.x + (particle.level + 1 << 2);
            // Deeper levels recycle higher up: the cutoff is (4-level)*50 px above the view
            // bottom.
            if (particle.y / 10 > Camera.getInstance().viewY + MainGame.screenHeight - (4 - particle.level) * 50) {
               resetParticle(particle);
            }

            wrapX(particle);
         }
         break;
      case 1:
         for (i = 0; i < this.count; i++) {
            particle = (Particle)this.particles.elementAt(i);
            particle.y += 10;
            particle.x += particle.vx * 10;
            particle.frame++;
            if (particle.frame >= particle.range) {
               particle.frame = 0;
            }

            // A particle is also recycled once it drifts past the horizontal margin on either side
            // of the view.
            if (particle.y / 10 > Camera.getInstance().viewY + MainGame.screenHeight - (3 - particle.level) * 40
               || particle.x / 10 < Camera.getInstance().viewX - MainGame.margin
               || particle.x / 10 > Camera.getInstance().viewX + MainGame.screenWidth + MainGame.margin) {
               // leave a short-lived sprite where the particle landed
               if (particle.y / 10 > 24) {
                  // A splash is made only when y exceeds 24 px. It uses whole-pixel coordinates,
                  // range 200 and a random age of 0 to 3, and is handed to Layout.particles.
                  int landX = particle.x / 10;
                  int landY = particle.y / 10;
                  Particle splash;
                  (splash = new Particle(landX, landY)).range = 200;
                  splash.age = MathUtil.randomBelow(4);
                  splash.command = new TimedSprite(splash, landX, landY);
                  Layout.particles.addElement(splash);
               }

               resetParticle(particle);
            }
         }
         break;
      case 2:
         // Uses particles.size() rather than count because particles can be removed inside this
         // loop.
         for (i = 0; i < this.particles.size(); i++) {
            particle = (Particle)this.particles.elementAt(i);
            particle.y += 20;
            // About one tick in five flips the horizontal direction, so x jitters by 1 px per
            // tick.
            if (MathUtil.randomBelow(5) == 2) {
               particle.range = -particle.range;
            }

            particle.x = particle.x + particle.range * 10;
            if (particle.y / 10 > Camera.getInstance().viewY + MainGame.screenHeight - (3 - particle.level) * 40) {
               // A particle is respawned on its first five passes below the cutoff and removed on
               // the sixth, or at once while visible is set.
               particle.age++;
               if (particle.age <= 5 && !this.visible) {
                  resetParticle(particle);
               } else {
                  this.particles.removeElement(particle);
                  this.count = this.particles.size();
                  if (this.particles.size() == 0) {
                     super.remove();
                  }
               }
            }

            wrapX(particle);
         }
         break;
      case 3:
         for (i = 0; i < this.count; i++) {
            particle = (Particle)this.particles.elementAt(i);
            // Snow falls 0.5 to 1.5 px and drifts 0.2 to 0.6 px right per tick, both scaled by
            // level.
            particle.y += (particle.level + 1) * 5;
            particle.x = particle.x + (particle.level + 1 << 1);
            if (particle.y / 10 > Camera.getInstance().viewY + MainGame.screenHeight - (3 - particle.level) * 30) {
               resetParticle(particle);
            }

            wrapX(particle);
         }
      }

   }

   // wraps a particle horizontally, taking its parallax offset into account
   private static void wrapX(Particle particle) {
      int offset = Camera.getInstance().viewX * ((2 - particle.level) * 20) / 120;
      // The wrap span is screenWidth+20 px, so a particle leaving 10 px past one edge reappears 10
      // px past the other; on a 240 px screen it jumps 2600 tenths.
      if (particle.x / 10 + offset < Camera.getInstance().viewX - 10) {
         particle.x += (MainGame.screenWidth + 20) * 10;
      }

      if (particle.x / 10 + offset > Camera.getInstance().viewX + MainGame.screenWidth + 10) {
         particle.x -= (MainGame.screenWidth + 20) * 10;
      }

   }

   private void resetParticle(Particle particle) {
      // While visible is set, spent particles are dropped rather than recycled, thinning the
      // layer, and removing the last one removes the component.
      if (this.visible) {
         this.particles.removeElement(particle);
         this.count = this.particles.size();
         if (this.particles.size() == 0) {
            super.remove();
         }
      } else {
         // Respawning reuses the grid of the initial setup, but y starts topOffset above the view,
         // and vx, range and frame are kept.
         particle.x = (Camera.getInstance().viewX - 20 + MathUtil.randomBelow((MainGame.screenWidth + 40) / 5) * 5) * 10;
         particle.y = (Camera.getInstance().viewY - MainGame.topOffset + MathUtil.randomBelow(MainGame.screenHeight / 5) * 5) * 10;
         if (this.mode == 3) {
            particle.level = MathUtil.randomBelow(3);
         } else {
            particle.level = MathUtil.randomBelow(4);
         }
      }
   }
}
