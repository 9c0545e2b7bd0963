/*
 * A timed draw command for one particle. paint draws the frame given by the particle's age at the
 * stored position, scaled by Screen.scale. Each run decrements the particle's range and removes
 * the particle from Layout.particles once it reaches zero or less.
 */
package nothing;

import javax.microedition.lcdui.Graphics;

final class TimedSprite extends Command2 {
    private final Particle particle;
    private final int x;
    private final int y;

    TimedSprite(Particle particle, int x, int y) {
        this.particle = particle;
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        ParticleEffect.cobaySprite.draw(this.particle.age, this.x * Screen.scale, this.y * Screen.scale, 0, 3, g);
    }

    public final void run() {
        if((--this.particle.range) <= 0) {
            Layout.particles.removeElement(this.particle);
        }

    }
}
