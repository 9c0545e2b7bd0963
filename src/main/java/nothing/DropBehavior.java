package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Flight of an item the player throws to the farm animals (TownScreen.dropItems): it flies with
 * gravity until it reaches its groundY, bounces phase times, then lies there (state 0) until an
 * animal eats it.
 */
final class DropBehavior extends Command2 {
    private final Particle particle;

    DropBehavior(Particle particle) {
        this.particle = particle;
        // State 1 is set here so run moves the particle from the first tick.
        particle.state = 1;
    }

    public final void run() {
        Particle p = this.particle;
        if (p.state == 0) {
            return;
        }
        p.x += p.velocityX;
        p.y += p.velocityY;
        // Gravity: the falling speed grows by one unit each tick.
        ++p.velocityY;
        // Landing counts only while falling, so an item still rising past groundY is not stopped.
        if (p.velocityY > 0 && p.y >= p.groundY) {
            p.y = p.groundY;
            if (p.phase > 0) {
                --p.phase;
                // Each bounce halves both speeds with truncation toward zero; a landing speed of 7
                // bounces back at -3, and 1 gives 0.
                p.velocityY = -p.velocityY / 2;
                p.velocityX /= 2;
            }
            // The flight stops when the bounces are used up or the bounce speed has rounded to 0.
            if (p.phase <= 0 || p.velocityY == 0) {
                p.velocityX = 0;
                p.velocityY = 0;
                p.state = 0;
            }
        }
    }

    public final void paint(Graphics g) {
        MapSprite def = TownScreen.findItemDef(this.particle.itemId);
        if (def != null) {
            // Positions are in unscaled map units and are scaled only when drawn.
            def.draw(g, this.particle.x * BaseSprite.screenScale, this.particle.y * BaseSprite.screenScale);
        }
    }
}
