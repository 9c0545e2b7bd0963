package nothing;

import javax.microedition.lcdui.Graphics;
import nothing.main.MainGame;

public final class MessageScreen extends ScreenBase {

	private String[] lines; // Text to display
	private int width;
	private int height;
	private Action target;
	// The typed text, copied once the input has no pending letter
	public String result = "";
	TextInput panel = new TextInput();


	public MessageScreen() {
		panel.visible = false;
	}


	/*
	 * Invoked with the given command id. 
	 */
	public final void onCommand(int command) {
		switch (command) {
			// Id 120 is also the code given to the back command in setUp.
			case 120: // Backward
			MainGame.closeDialog();
			break;
			case 121: // OK of showWithTarget: the target action
			MainGame.closeDialog();
			target.run();
			break;
			default:
			MainGame.closeDialog();
			MainGame.currentScreen.onCommand(command);
		}
	}


	public final void layout() {

		// Place the input panel above the bottom area
		panel.x = MainGame.centerX - panel.width / 2;
		// The bottom offset (screenHeight - rows[0].y + 5) matches the one paint uses for the box,
		// so the panel sits 8 pixels above the box's bottom edge.
		panel.y = MainGame.screenHeight - (MainGame.screenHeight - MainGame.footerY + 5) - panel.height - 8;
	}


	public final void show(String text, int action, int limit) {
		setUp(text, limit);
		middleItem = new MenuItem(Strings.ok, action);
		MainGame.currentDialog = this;
		panel.setFocused(true);
	}


	private void setUp(String text, int limit) {
		width = MainGame.screenWidth - 40;
		height = 70*Screen.scale;
		// Width is clamped between half the screen and screenWidth - 40, shrinking to the text
		// width plus 20 when the text is short.
		if (MainGame.font.width(text) + 20 < width)
			width = MainGame.font.width(text) + 20;
		if (width < MainGame.screenWidth / 2)
			width = MainGame.screenWidth / 2;
		// Wrapping at width - 20 leaves a 10 pixel margin on each side of the box.
		lines = MainGame.font.wrap(text, width - 20);
		
		// A fresh panel is made on every call, so text typed in an earlier message does not carry
		// over.
		panel = new TextInput();
		panel.visible = false;
		panel.width = width - 10;
		layout();
		panel.setText("");
		panel.setKind(limit);
		
		rightCommand = new MenuItem(Strings.back, 120);
		MainGame.currentDialog = this;
	}


	public final void showWithTarget(String text, Action target, int limit) {
		setUp(text, limit);
		
		this.target = target;
		middleItem = new MenuItem(Strings.ok, 121);
		MainGame.currentDialog = this;
		panel.setFocused(true);
	}


	/*
	 * Paint the message box
	 */
	public final void paint(Graphics g) {
		// Draw background
		MainGame.resetClip(g);
		// Draw box
		Assets.drawBox(g, MainGame.centerX - width / 2, MainGame.screenHeight - height - (MainGame.screenHeight - MainGame.footerY + 5), width, height, 0);
		// Draw text
		int y = MainGame.screenHeight - height - (MainGame.screenHeight - MainGame.footerY + 5) + (height - panel.height - 8) / 2;
		
		// Center the lines vertically
		y -= (lines.length >> 1) * Screen.lineHeight + Screen.lineHeight / 2;
		
		for (int i = 0; i < lines.length; i++, y += Screen.lineHeight)
			MainGame.font.draw(g, lines[i], MainGame.centerX, y, 2);
		panel.paint(g);
		super.paint(g);
	}

	public final void onKey(int keyCode) {
		panel.onKey(keyCode);
	}


	public final void update() {
		panel.update();
		// The result is copied only once the panel reports it is done.
		if (panel.isDone())
			result = panel.getText();
		super.update();
	}
}
