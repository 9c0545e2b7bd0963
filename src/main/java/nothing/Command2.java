package nothing;

import javax.microedition.lcdui.Graphics;

/**
 * No-op base class. Particle calls run and paint on it, so subclasses override these.
 */
public class Command2 extends MenuItem {

    // A particle behaviour carries no label or id.
    public Command2() {
        super((String) null, 0);
    }

    // As a soft-key or menu entry: a label and an Action or a command id (see MenuItem).
    public Command2(String label, Action action) {
        super(label, action);
    }

    public Command2(String label, int commandId) {
        super(label, commandId);
    }

    public void run() {
    }

    public void paint(Graphics g) {
    }
}
