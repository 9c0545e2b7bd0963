package nothing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * Slides a banner in from the right, decelerates it to a stop, then accelerates it out leftwards.
 * mode 1 is an entry and mode -1 is an exit.
 */
public final class SlideBanner {
    public static boolean active = false;
    public static Point         anchor;
    private static boolean finished = false;

    private int                         posX;                       //Horizontal origin of the banner at the time of animation
    private int                         posY;                       //Vertical position of the banner when it appears on the screen
    private Image bannerImage;
    private int                         velocity;                   //Horizontal velocity at the time of animation
    private int                         bounceLimit;                //Feeds the timing wave together with the velocity.
    private int                         tick;                       //Animation timing
    private static byte                      direction;                  //Sign of the velocity change per step.
    private static byte mode;

    public final void start(byte mode) {
        // Ignored while a banner is already running or when no level is loaded.
        if (active || GameMidlet.game.levelIndex == -1) {
            return;
        }

        // Load banner.
        ImageBundle.init(CommandType.bannerBundle);
        bannerImage = ImageBundle.loadImage("839");
        ImageBundle.releaseCurrent();

        SlideBanner.mode = mode;
        if (mode == 1) { // Place the camera 300 pixels left of the anchor.
            Camera.getInstance().viewX =  Camera.getInstance().targetX = ((anchor.x * Dimensions.scale) - MainGame.originX) - 300;
        }
        // Division by scale applies only to the HUD term, because of operator precedence.
        posY = (Layout.tileSize * Layout.mapHeight) + ((MainGame.mode != 0)? MainGame.hudHeight: 0) / Screen.scale;
        posX = anchor.x + 300;
        bounceLimit     = 15;
            velocity = bounceLimit;
            tick = 0;
        direction = (byte) 1;
            active = true;
            GameMidlet.game.moveTo((byte)-1);

            Camera.locked = true;

        finished = false;
            if (SlideBanner.mode == 1) { ((WorldGame) GameMidlet.game).busy = true; }
    }

    public final void update() {
	    if ((direction == (byte)1 && mode == 1 || direction == (byte)-1 && mode == -1 )) {
		    if (mode == -1 && !finished) {
			    MenuController.getInstance().open(8);
			    ((WorldGame) GameMidlet.game).busy = true;
			    finished = true;
		    }
	    }
        posX          = posX - velocity;
        // tick grows by a wave value, and each time it reaches 20 the speed changes by one. With
        // direction 1, velocity drops from 15 to 0, and that is where the stop handling below
        // runs.
        tick     = tick + MathUtil.wave(bounceLimit - velocity / 2);
        if (tick >= 20){
            tick = 0;
            velocity = velocity - direction;
            if (velocity == 0) {
                // From here velocity goes negative, so posX grows and the banner speeds up the
                // other way.
                direction = (byte)-1;      //Reverse the direction once the banner has stopped.
                bounceLimit = 8;
                GameMidlet.game.moveTo(posX, anchor.y);
                GameMidlet.game.moveTo((byte)0);

                Camera.locked = false;
                ((WorldGame) GameMidlet.game).busy = false;
            }

        }
	    // 58 pixels is treated as the banner's extent. Once past the camera's left edge the banner
	    // ends, and mode -1 finishes the transition.
	    if ((posX + 58) * Dimensions.scale < Camera.getInstance().viewX) {
            active = false;
		    if (mode == -1) {
			    MainGame.finishTransition();   //The banner has left the view.
		    }
        }
    }

    public final void paint(Graphics g) {
        //Bob the banner by one pixel while it is still moving.
        int  cycle = (velocity > 1) ? (((MainGame.frameCount % 6) < 3) ? 1 : 0) : 0;
        g.drawImage(bannerImage, posX * Dimensions.scale, ((posY + cycle) * Dimensions.scale) - bannerImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }
}
