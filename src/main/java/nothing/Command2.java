package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * No-op base class. Particle calls run and paint on it, so subclasses override these.
 */
public class Command2 {

    public void run() {
    }

    public void paint(Graphics g) {
    }
}
