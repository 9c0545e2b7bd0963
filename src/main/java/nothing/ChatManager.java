package nothing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import nothing.main.MainGame;

/**
 * Puts channel chat from the server into the Navigator's tab of that channel: -50 one line, -51 a
 * block of lines (utf strings up to the end of the packet). A channel without a tab gets one.
 */
public final class ChatManager {
    /**
     * The instance is shared and created when the class loads.
     */
    public static ChatManager instance = new ChatManager();

    public final void onChannelText(String text, byte channel) {
        ChatLog tab = this.tabFor(channel);
        tab.addText(text);
        // The tab is marked unread for every line, whether or not its tab is shown.
        tab.unread = true;
        this.notifyUnread();
    }

    public final void onChannelLines(byte[] data, byte channel) {
        ChatLog tab = this.tabFor(channel);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // Strings are read until no bytes remain. A cut-off string throws, but the lines read
            // before it stay, and the tab is still marked unread.
            while (in.available() > 0) {
                tab.addText(in.readUTF());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tab.unread = true;
        this.notifyUnread();
    }

    private ChatLog tabFor(byte channel) {
        Navigator navigator = Navigator.getInstance();
        ChatLog tab;
        if ((tab = navigator.findTab(channel)) == null) {
            // A new tab is titled with the channel number as text, for example "3" for channel 3.
            tab = new ChatLog(String.valueOf(channel), channel, null, null, true);
            navigator.addTab(tab);
        }
        return tab;
    }

    private void notifyUnread() {
        // as for private messages (-6): the unread count rises only while the navigator is not shown
        if (MainGame.currentScreen != Navigator.getInstance()) {
            ++GameScreen.pendingCount;
        } else {
            Navigator.getInstance().refreshIcons();
        }
    }
}
