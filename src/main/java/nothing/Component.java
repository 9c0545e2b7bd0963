package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * Something that is updated and painted; remove only takes it out of MainGame.screenEffects.
 */
public abstract class Component {

    public boolean visible = false;

    public void remove() {
        nothing.main.MainGame.screenEffects.removeElement(this);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void paintOverlay(Graphics g) {

    }
}
