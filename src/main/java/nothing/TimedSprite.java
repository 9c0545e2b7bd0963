package nothing;

import javax.microedition.lcdui.Graphics;

final class TimedSprite extends EffectBase {
    private final Particle particle;
    private final int x;
    private final int y;

    TimedSprite(Particle particle, int x, int y) {
        this.particle = particle;
        this.x = x;
        this.y = y;
    }

    public final void draw(Graphics g) {
        ParticleEffect.cobaySprite.draw(this.particle.frame, this.x, this.y, 0, 3, g);
    }

    public final void expire() {
        Particle current;
        // Each call spends one life tick from the shared particle; the particle leaves the effects
        // list once its life drops to zero or below.
        if((--(current = this.particle).life) <= 0) {
            Layout.effects.removeElement(current);
        }

    }
}
