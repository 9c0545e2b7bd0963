/*
 * STAND-IN GAME SERVER (not part of the program): the screens the server opens on a user's request.
 *
 * The world menu's tabs (-125: 2 letters, 3 settings; 0 the shop and 1 the friends stay World's), the map menu's
 * help and news (-121 1 / 3), the commands of a message panel (-122), the top-up list's gift and web rows (-91),
 * the reward wheel's spin (-120), character creation (-124) and the weather on entering a map (before 50).
 * Each answer is computed from the request and this file's small data: the letters each player got, each
 * player's settings, the wheel spins of the day. Screens: the choice -77 (answer -77), the prompt -60 (answer
 * -75), the menu -59 (answer -117), the picker -49, the question -7, the confirm-and-open-URL -54, the weather
 * -63, the wheel -61 and the tile map -92. Layouts: the client's MessageDispatcher / HouseHandler readers.
 */
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.GameServer.Account;
import stubs.GameServer.Conn;
import stubs.GameServer.In;
import stubs.GameServer.Out;

final class Pages {

    /** -59 menu types and the -77 choice type this file answers; -122 commands of its message panels. */
    static final int MENU_HELP = 1, MENU_LETTERS = 2, CHOICE_SETTINGS = 3;
    static final int PANEL_OFFERS = 1, PANEL_REPLY = 2, PANEL_MAP = 3;
    /** -60 text types: 2 = the name of a letter's receiver, 1 = a letter's text (with the receiver's id). */
    static final int TEXT_LETTER = 1, TEXT_RECEIVER = 2;
    /** The letters menu's last option: write a letter. */
    static final int WRITE = 99;

    /** The help: {question, answer}; the answers about the shop and the park add this server's own figures. */
    private static final String[][] HELP = {
        {"\u0110i l\u1ea1i th\u1ebf n\u00e0o?", "D\u00f9ng ph\u00edm m\u0169i t\u00ean ho\u1eb7c ch\u1ea1m v\u00e0o b\u1ea3n \u0111\u1ed3 \u0111\u1ec3 \u0111i t\u1edbi \u0111\u00f3."},
        {"Mua \u0111\u1ed3 \u1edf \u0111\u00e2u?", null},
        {"K\u1ebft b\u1ea1n th\u1ebf n\u00e0o?", "\u0110\u1ee9ng g\u1ea7n ng\u01b0\u1eddi ch\u01a1i, m\u1edf Menu v\u00e0 ch\u1ecdn K\u1ebft b\u1ea1n."},
        {"B\u00e3i bi\u1ec3n \u1edf \u0111\u00e2u?", null},
    };
    /** The weather of each map: {mapId, effect} (0 rain, 1 leaves, 2 petals, 3 snow); other maps are clear. */
    private static final int[][] WEATHER = {{13, 0}, {10, 3}, {11, 1}, {12, 2}, {17, 3}};
    /** The map the welcome letter's tile map shows and enters (13, the city map's beach), and its name. */
    private static final int PARK = 13;
    private static final String PARK_NAME = "B\u00e3i bi\u1ec3n";
    /** The wheel item of the daily gift, and the spins a player has each day. */
    private static final short WHEEL_ITEM = 19;
    private static final int SPINS_A_DAY = 3;

    /** A letter in a player's box. fromId 0 is the server. */
    static final class Letter {
        final int fromId;
        final String from;
        final String text;

        Letter(int fromId, String from, String text) {
            this.fromId = fromId;
            this.from = from;
            this.text = text;
        }
    }

    /** What this file keeps of a player. */
    static final class Data {
        final List<Letter> letters = new ArrayList<Letter>();
        boolean takesLetters = true;
        boolean weather = true;
        int spinDay = -1;
        int spins;
        /** The wheel the server opened (-1 none) and the letter read last (whose command answers it). */
        short wheel = -1;
        Letter reading;
    }

    private final GameServer server;
    private final Map<Integer, Data> data = new HashMap<Integer, Data>();

    Pages(GameServer server) {
        this.server = server;
    }

    private Data dataOf(Account a) {
        Data d = data.get(Integer.valueOf(a.id));
        if (d == null) {
            d = new Data();
            d.letters.add(new Letter(0, "M\u00e1y ch\u1ee7", "Ch\u00e0o m\u1eebng " + a.name
                    + " \u0111\u1ebfn th\u00e0nh ph\u1ed1! Ch\u1ecdn Thao t\u00e1c \u0111\u1ec3 xem b\u1ea3n \u0111\u1ed3 " + PARK_NAME + "."));
            data.put(Integer.valueOf(a.id), d);
        }
        return d;
    }

    /** Handles what is this file's; anything else is left unread for World. */
    boolean handle(Conn c, int type, In in) throws IOException {
        Account a = c.account;
        in.mark(1 << 16);
        boolean done = false;
        switch (type) {
            case -125: {
                // s page of the world menu's tabs: 2 the letters, 3 the settings
                int page = in.readShort();
                if (page == 2) {
                    sendLetters(c, dataOf(a));
                    done = true;
                } else if (page == 3) {
                    sendSettings(c, dataOf(a));
                    done = true;
                }
                break;
            }
            case -121: {
                // b kind; utf text: 1 the help (-59 of questions), 3 the news (-58 with the offers behind its command)
                int kind = in.readByte();
                if (kind == 1) {
                    Out o = new Out().int32(a.id).int8(MENU_HELP).int8(HELP.length);
                    for (int i = 0; i < HELP.length; i++) {
                        o.utf(HELP[i][0]);
                    }
                    for (int i = 0; i < HELP.length; i++) {
                        o.int16(i);
                    }
                    c.send(-59, o);
                    done = true;
                } else if (kind == 3) {
                    StringBuilder offers = new StringBuilder();
                    for (int id : offers()) {
                        offers.append(offers.length() == 0 ? "" : ", ").append(World.itemName(id));
                    }
                    c.send(-58, new Out().int8(0).utf("Tin t\u1ee9c").utf("Ch\u00e0o " + a.name + ". H\u00f4m nay c\u00f3 "
                            + server.online().size() + " ng\u01b0\u1eddi ch\u01a1i.\nH\u00e0ng \u0111\u1eb7c bi\u1ec7t: " + offers + ".")
                            .int8(PANEL_OFFERS));
                    done = true;
                }
                break;
            }
            case -117: {
                // i targetId; b menuType; b index; s optionId: the pick of one of this file's -59 menus
                in.readInt();
                int menuType = in.readByte();
                in.readByte();
                int option = in.readShort();
                if (menuType == MENU_HELP && option >= 0 && option < HELP.length) {
                    // -7 utf question; utf answer
                    c.send(-7, new Out().utf(HELP[option][0]).utf(helpAnswer(option)));
                    done = true;
                } else if (menuType == MENU_LETTERS) {
                    Data d = dataOf(a);
                    if (option == WRITE) {
                        prompt(c, 0, TEXT_RECEIVER, "G\u1eedi th\u01b0 cho (t\u00ean):");
                    } else if (option >= 0 && option < d.letters.size()) {
                        Letter letter = d.letters.get(option);
                        d.reading = letter;
                        // -58: the letter; its command answers it (a player's) or shows the map (the server's)
                        c.send(-58, new Out().int8(0).utf(letter.from).utf(letter.text).int8(letter.fromId == 0 ? PANEL_MAP : PANEL_REPLY));
                    }
                    done = true;
                }
                break;
            }
            case -77: {
                // i targetId; b type; b index: the settings' choice flips that setting
                in.readInt();
                int choice = in.readByte();
                int index = in.readByte();
                if (choice == CHOICE_SETTINGS) {
                    Data d = dataOf(a);
                    if (index == 0) {
                        d.takesLetters = !d.takesLetters;
                    } else if (index == 1) {
                        d.weather = !d.weather;
                        if (d.weather && c.mapId >= 0) {
                            c.send(-63, new Out().int8(weatherOf(c.mapId)));
                        }
                    }
                    c.send(-9, new Out().utf(settingTexts(d)[index == 1 ? 1 : 0]));
                    done = true;
                }
                break;
            }
            case -75: {
                // b textType; utf text; [i target]: the answers to this file's prompts
                int mode = in.readByte();
                String text = in.readUTF().trim();
                if (mode == TEXT_RECEIVER) {
                    Account to = server.accounts.get(text.toLowerCase());
                    if (to == null) {
                        c.send(-9, new Out().utf("Kh\u00f4ng c\u00f3 ng\u01b0\u1eddi ch\u01a1i t\u00ean " + text + "."));
                    } else {
                        prompt(c, to.id, TEXT_LETTER, "Th\u01b0 cho " + to.name + ":");
                    }
                    done = true;
                } else if (mode == TEXT_LETTER && in.left() >= 4) {
                    deliver(c, server.findAccount(in.readInt()), text);
                    done = true;
                }
                break;
            }
            case -122: {
                // b type: the command of one of this file's message panels
                int command = in.readByte();
                Data d = dataOf(a);
                if (command == PANEL_OFFERS) {
                    // -49 b category (99: special); utf title; s n; s×n item ids
                    int[] ids = offers();
                    Out o = new Out().int8(99).utf("\u0110\u1eb7c bi\u1ec7t").int16(ids.length);
                    for (int id : ids) {
                        o.int16(id);
                    }
                    c.send(-49, o);
                    done = true;
                } else if (command == PANEL_REPLY && d.reading != null && d.reading.fromId != 0) {
                    prompt(c, d.reading.fromId, TEXT_LETTER, "Tr\u1ea3 l\u1eddi " + d.reading.from + ":");
                    done = true;
                } else if (command == PANEL_MAP) {
                    sendTileMap(c);
                    done = true;
                }
                break;
            }
            case -91: {
                // utf code of a plain top-up row: GIFT opens the reward wheel (-61), WEB a payment page (-54)
                String code = in.readUTF();
                if ("GIFT".equals(code)) {
                    Data d = dataOf(a);
                    int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    if (d.spinDay != day) {
                        d.spinDay = day;
                        d.spins = SPINS_A_DAY;
                    }
                    if (d.spins == 0) {
                        c.send(-9, new Out().utf("H\u00f4m nay b\u1ea1n \u0111\u00e3 quay h\u1ebft l\u01b0\u1ee3t."));
                    } else {
                        d.wheel = WHEEL_ITEM;
                        c.send(-61, new Out().int16(WHEEL_ITEM));
                    }
                    done = true;
                } else if ("WEB".equals(code)) {
                    // -54 utf message; utf url; utf param: the client confirms, then opens it (billing)
                    c.send(-54, new Out().utf("M\u1edf trang n\u1ea1p ti\u1ec1n cho " + a.name + "?")
                            .utf("/nap?tk=" + a.name + "&ma=" + code).utf(String.valueOf(a.id)));
                    done = true;
                }
                break;
            }
            case -120: {
                // s itemId; s sweep: only the wheel the server opened spins (World computes the rewards)
                short item = in.readShort();
                Data d = dataOf(a);
                if (d.wheel == -1 || d.wheel != item) {
                    c.send(-9, new Out().utf("Kh\u00f4ng c\u00f3 v\u00f2ng quay n\u00e0o."));
                    done = true;
                } else {
                    d.wheel = -1;
                    d.spins--;
                }
                break;
            }
            case -124: {
                // b n; s×n item ids: the new character's picks, one of each worn type; World then opens the world map
                if (hasBody(a)) {
                    c.send(-9, new Out().utf("Nh\u00e2n v\u1eadt \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea1o."));
                    done = true;
                    break;
                }
                int n = in.readByte();
                List<Short> picks = new ArrayList<Short>();
                for (int i = 0; i < n; i++) {
                    picks.add(Short.valueOf(in.readShort()));
                }
                for (Short id : picks) {
                    int kind = World.kindOf(id.shortValue());
                    if (kind >= 10 && kind <= 50) {
                        World.give(a, id.shortValue());
                    }
                }
                if (!hasBody(a)) {
                    c.send(-9, new Out().utf("H\u00e3y ch\u1ecdn th\u00e2n h\u00ecnh."));
                    done = true;
                }
                server.log(c + " created its character: " + a.items);
                break;
            }
            case 50: {
                // b mapId: the weather of a park map goes before the map (the client starts it as the map loads)
                int mapId = in.readByte();
                if (mapId >= 0 && c.state != World.STATE_LOBBY && c.state != World.STATE_FARM) {
                    c.send(-63, new Out().int8(dataOf(a).weather ? weatherOf(mapId) : -1));
                }
                break;
            }
            default:
                break;
        }
        if (!done) {
            in.reset();
        }
        return done;
    }

    /** True when the account wears a body (type 50): a new account has none until its character is made. */
    static boolean hasBody(Account a) {
        for (Short id : a.items) {
            if (World.kindOf(id.shortValue()) == 50) {
                return true;
            }
        }
        return false;
    }

    /** -59 of the letters: one option per letter (id = its index), then "write" (id WRITE). */
    private void sendLetters(Conn c, Data d) {
        Out o = new Out().int32(c.account.id).int8(MENU_LETTERS).int8(d.letters.size() + 1);
        for (Letter letter : d.letters) {
            o.utf(letter.from + ": " + (letter.text.length() > 16 ? letter.text.substring(0, 16) + ".." : letter.text));
        }
        o.utf("Vi\u1ebft th\u01b0");
        for (int i = 0; i < d.letters.size(); i++) {
            o.int16(i);
        }
        o.int16(WRITE);
        c.send(-59, o);
    }

    /** -77 i targetId; b type; utf title; b n; utf×n: the settings with their values. */
    private void sendSettings(Conn c, Data d) {
        String[] texts = settingTexts(d);
        Out o = new Out().int32(c.account.id).int8(CHOICE_SETTINGS).utf("C\u00e0i \u0111\u1eb7t").int8(texts.length);
        for (String t : texts) {
            o.utf(t);
        }
        c.send(-77, o);
    }

    private static String[] settingTexts(Data d) {
        return new String[] {"Nh\u1eadn th\u01b0: " + (d.takesLetters ? "B\u1eadt" : "T\u1eaft"),
            "Th\u1eddi ti\u1ebft: " + (d.weather ? "B\u1eadt" : "T\u1eaft")};
    }

    /** -60 i targetId; b textType; utf prompt; b maxLength. */
    private static void prompt(Conn c, int target, int textType, String text) {
        c.send(-60, new Out().int32(target).int8(textType).utf(text).int8(textType == TEXT_LETTER ? 60 : 20));
    }

    /** A letter reaches its receiver's box unless the receiver takes none; the receiver online hears of it. */
    private void deliver(Conn c, Account to, String text) {
        if (to == null || text.length() == 0) {
            c.send(-9, new Out().utf("Th\u01b0 kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c."));
            return;
        }
        Data d = dataOf(to);
        if (!d.takesLetters) {
            c.send(-9, new Out().utf(to.name + " kh\u00f4ng nh\u1eadn th\u01b0."));
            return;
        }
        d.letters.add(new Letter(c.account.id, c.account.name, text));
        c.send(-9, new Out().utf("\u0110\u00e3 g\u1eedi th\u01b0 cho " + to.name + "."));
        Conn receiverConn = server.findOnline(to.id);
        if (receiverConn != null && receiverConn != c) {
            receiverConn.send(-9, new Out().utf("B\u1ea1n c\u00f3 th\u01b0 m\u1edbi t\u1eeb " + c.account.name + "."));
        }
    }

    private String helpAnswer(int option) {
        if (option == 1) {
            int cheapest = Integer.MAX_VALUE;
            for (int id : World.SHOP) {
                cheapest = Math.min(cheapest, World.shopRow(id)[2]);
            }
            return "C\u1eeda h\u00e0ng (Menu > T\u00fai \u0111\u1ed3) c\u00f3 " + World.SHOP.length + " m\u00f3n, r\u1ebb nh\u1ea5t "
                    + cheapest + " xu.";
        }
        if (option == 3) {
            return PARK_NAME + " l\u00e0 b\u1ea3n \u0111\u1ed3 " + PARK + "; tr\u1eddi \u1edf \u0111\u00f3: "
                    + new String[] {"m\u01b0a", "l\u00e1 bay", "hoa r\u01a1i", "tuy\u1ebft"}[weatherOf(PARK)] + ".";
        }
        return HELP[option][1];
    }

    static int weatherOf(int mapId) {
        for (int[] w : WEATHER) {
            if (w[0] == mapId) {
                return w[1];
            }
        }
        return -1;
    }

    /** The special offers: what the shop sells for 3 or more of the second currency. */
    private static int[] offers() {
        List<Integer> list = new ArrayList<Integer>();
        for (int id : World.SHOP) {
            if (World.shopRow(id)[3] >= 3) {
                list.add(Integer.valueOf(id));
            }
        }
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).intValue();
        }
        return ids;
    }

    /**
     * -92 b mapId; i pngLength; png (a sheet of 16x16 tiles: grass, path, water, trees); i n; b columns; b×n tiles;
     * b k {b type; s id; utf text; b x; b y}: the park drawn as a lawn crossed by paths, a pond and trees, its name
     * over it; the menu item enters it.
     */
    private void sendTileMap(Conn c) {
        int[] colours = {0x58A848, 0xD8C088, 0x3878D0, 0x286818};
        int[] rgb = new int[64 * 16];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 64; x++) {
                rgb[y * 64 + x] = colours[x / 16];
            }
        }
        byte[] png = House.png(64, 16, rgb);
        int columns = 12;
        int rows = 8;
        byte[] tiles = new byte[columns * rows];
        for (int i = 0; i < tiles.length; i++) {
            int x = i % columns;
            int y = i / columns;
            tiles[i] = (byte) (y == 4 || x == 5 ? 1 : x >= 8 && y <= 2 ? 2 : (x + y) % 7 == 0 ? 3 : 0);
        }
        Out o = new Out().int8(PARK).int32(png.length).raw(png).int32(tiles.length).int8(columns).raw(tiles);
        o.int8(2).int8(0).int16(PARK).utf(PARK_NAME).int8(2).int8(1).int8(1).int16(PARK).utf("H\u1ed3").int8(9).int8(1);
        c.send(-92, o);
    }
}
