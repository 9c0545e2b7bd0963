/*
 * Shows the login form (name field, password field and a server row) and starts a connection from
 * it. Focus moves between the three rows with up/down keys or pointer taps. Login saves the
 * trimmed name to the record store "login", makes this screen the dispatcher's errorAction and
 * stores the name and password in Session. It then connects, first picking a server when Session
 * has no address. A failed connect comes back through run(), which clears the address and password
 * and shows the error; the constructor restores the saved name and puts focus on the password
 * field.
 */
package nothing;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import nothing.main.GameMidlet;
import nothing.main.MainGame;

/**
 * The login form: user name, password and the server (a line of the server list that StageSelect
 * parses). Login connects (ServerConnection, key handshake) and sends the login request
 * (MenuController.login); the server then opens the world. A failed connect, and a lost connection
 * (WorldMapScreen.resetGame), come back here. As the connect error action it is an Action.
 */
public final class LoginScreen extends GameScreen implements Action {

    public static LoginScreen instance;

    private final TextInput nameField = new TextInput();
    private final TextInput passField = new TextInput();
    /** 0 name, 1 password, 2 server. */
    public int focus;
    private String serverName;
    private final MenuItem loginItem;
    private final MenuItem backItem;

    public static LoginScreen getInstance() {
        if (instance == null) {
            instance = new LoginScreen();
        }
        return instance;
    }

    private LoginScreen() {
        nameField.setMaxLength(20);
        passField.setMaxLength(20);
        passField.setMode(2);
        loginItem = new MenuItem(Strings.loginLabel, 0);
        backItem = new MenuItem(Strings.backLabel, 1);
        // The name saved by login() as UTF-8 is read back; when it is present, typing starts in
        // the password field.
        byte[] saved = MathUtil.loadRecord("login");
        if (saved != null && saved.length > 0) {
            try {
                nameField.setText(new String(saved, "UTF-8"));
                focus = 1;
            } catch (Exception e) {
                nameField.setText("");
            }
        }
    }

    public final void onEnter() {
        MainGame.leaveScreen();
        MainGame.hideWaiting();
        // The left item's id 0 and the right item's id 1 are the cases onCommand switches on.
        leftItem = loginItem;
        rightCommand = backItem;
        middleItem = null;
        // Positions must be set before focusing, since pointer hit tests and paint read the
        // fields' x, y and width.
        layout();
        setFocus(focus);
        super.onEnter();
    }

    /** Back to the empty form state after a failed or lost connection. */
    public final void goBack() {
        passField.clear();
        // An empty name puts focus on the name field, otherwise on the password field.
        setFocus(nameField.getText().length() == 0 ? 0 : 1);
        MainGame.hideWaiting();
    }

    private void layout() {
        int w = MainGame.screenWidth - 40;
        int h = nameField.getHeight();
        // The block is centred on centerY; e.g. h=20, fontHeight=12, centerY=160 gives y=94, name
        // at 108, password at 148 and serverY() 188.
        int y = MainGame.centerY - 2 * (h + MainGame.fontHeight + 6) + 10;
        nameField.x = 20;
        nameField.width = w;
        nameField.y = y + MainGame.fontHeight + 2;
        passField.x = 20;
        passField.width = w;
        passField.y = nameField.y + h + MainGame.fontHeight + 8;
    }

    private int serverY() {
        return passField.y + passField.getHeight() + MainGame.fontHeight + 8;
    }

    private void setFocus(int field) {
        focus = field;
        nameField.setActive(false);
        if (field == 0) {
            nameField.setActive(true);
        } else if (field == 1) {
            passField.setActive(true);
        } else {
            // Focus 2 is the server row, so no text field takes typing.
            TextInput.active = false;
        }
    }

    /** Typing goes to the focused field (the login form takes the digit keys as text). */
    public final boolean isTyping() {
        return focus < 2;
    }

    public final void onKey(int keyCode) {
        // Only negative key codes are read as up/down, and both wrap: up from 0 goes to 2, down
        // from 2 goes to 0. The same key is then still passed to whichever field now has focus.
        if (keyCode < 0) {
            int action = MainGame.canvas.getGameAction(keyCode);
            if (action == Canvas.UP) {
                setFocus(focus == 0 ? 2 : focus - 1);
            } else if (action == Canvas.DOWN) {
                setFocus(focus == 2 ? 0 : focus + 1);
            }
        }
        if (focus == 0) {
            nameField.press(keyCode);
        } else if (focus == 1) {
            passField.press(keyCode);
        }
    }

    public final void onCommand(int id) {
        switch (id) {
            case 0:
                login();
                return;
            case 1:
                Session.getInstance().stop();
                LevelSelectScreen.getInstance().onEnter();
                return;
            default:
                return;
        }
    }

    private void login() {
        // The name is trimmed before the empty check and the save, but the password is used as
        // typed.
        String name = nameField.getText().trim();
        String password = passField.getText();
        if (name.length() == 0 || password.length() == 0) {
            MainGame.showMessage(Strings.loginEmpty);
            return;
        }
        try {
            MathUtil.saveRecord("login", name.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Makes a failed connect call run() on this form.
        MessageDispatcher.getInstance().errorAction = this;
        Session session = Session.getInstance();
        session.setUserName(name);
        session.password = password;
        // When pickServer returns false, either no server exists or StageSelect is shown and its
        // own open does the connect, so nothing is sent here.
        if (session.address == null && !pickServer()) {
            return;
        }
        connect();
    }

    /**
     * Loads the server list; with one server it is taken at once (true), with several StageSelect
     * shows them and its "open" connects (Session.start).
     */
    private boolean pickServer() {
        // The server set comes from MainMenu's fifth value and falls back to 0 when the menu has
        // no values or the index is past the list.
        int set = MainMenu.getInstance().values != null ? MainMenu.getInstance().values[4] : 0;
        if (set >= GameMidlet.serverNames.length) {
            set = 0;
        }
        // The list is loaded only the first time this set is needed.
        if (GameMidlet.serverNames[set] == null) {
            StageSelect.getInstance().loadServerList();
            MainGame.hideWaiting();
        }
        String[][] names = GameMidlet.serverNames[set];
        if (names == null || names.length == 0) {
            MainGame.showMessage(Strings.noServer);
            return false;
        }
        int count = 0;
        int row = 0;
        // Each row counts its entries after column 0, and row keeps the last non-empty row; e.g.
        // {{"A","s1"}, null} gives count 1 and row 0.
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].length > 1) {
                count += names[i].length - 1;
                row = i;
            }
        }
        if (count == 1) {
            serverName = names[row][1];
            Session.getInstance().address = "socket://" + GameMidlet.serverHosts[set][row][0] + ":" + GameMidlet.serverPorts[set][row][0];
            return true;
        }
        StageSelect.getInstance().onEnter();
        return false;
    }

    private void connect() {
        MainGame.showBusy(Strings.connectingText);
        Session.getInstance().connect();
    }

    /** The connect failed: back to the form with the error. */
    public final void run() {
        // Clearing the address makes the next login choose a server again.
        Session.getInstance().address = null;
        MainGame.hideWaiting();
        // When another screen is showing, the form is re-entered so its soft keys and focus come
        // back.
        if (MainGame.currentScreen != this) {
            onEnter();
        }
        goBack();
        MainGame.showMessage(Strings.connectFailed);
    }

    public final void update() {
        if (MainGame.pointerPressed) {
            if (MainGame.hitTest(nameField.x, nameField.y, nameField.width, nameField.getHeight())) {
                setFocus(0);
                MainGame.pointerPressed = false;
            } else if (MainGame.hitTest(passField.x, passField.y, passField.width, passField.getHeight())) {
                setFocus(1);
                MainGame.pointerPressed = false;
            } else if (MainGame.hitTest(20, serverY(), MainGame.screenWidth - 40, MainGame.fontHeight + 6)) {
                setFocus(2);
                Session.getInstance().address = null;
                pickServer();
                MainGame.pointerPressed = false;
            }
        }
        if (focus == 2 && MainGame.isKeyPressed(5)) {
            MainGame.consumeKey();
            Session.getInstance().address = null;
            pickServer();
        }
        super.update();
    }

    public final void tick() {
        nameField.update();
        passField.update();
    }

    public final void paint(Graphics g) {
        MainGame.clearScreen(g);
        // The box spans from above the title down to below the server row.
        int top = nameField.y - 2 * MainGame.fontHeight - 20;
        Assets.drawBox(g, 10, top, MainGame.screenWidth - 20, serverY() + MainGame.fontHeight + 14 - top, 0);
        Font font = MainGame.font;
        MainGame.bigFont.drawString(g, Strings.loginTitle, MainGame.centerX, nameField.y - 2 * MainGame.fontHeight - 14, 2);
        font.drawString(g, Strings.userLabel, nameField.x, nameField.y - MainGame.fontHeight - 2, 0);
        nameField.paint(g);
        font.drawString(g, Strings.passwordLabel, passField.x, passField.y - MainGame.fontHeight - 2, 0);
        passField.paint(g);
        int y = serverY();
        // The row shows "..." until pickServer has taken a single server.
        String server = serverName != null ? serverName : "...";
        if (focus == 2) {
            Assets.drawSelection(g, 18, y - 2, MainGame.screenWidth - 36, MainGame.fontHeight + 8);
        }
        font.drawString(g, Strings.serverLabel + ": " + server, 22, y + 2, 0);
        super.paint(g);
    }
}
