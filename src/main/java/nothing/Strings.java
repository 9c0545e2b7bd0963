/*
 * Holds the client's player-facing texts, a command word, two marker tokens and the image bundle
 * names as public static fields that other classes read directly. TeamSelectScreen reads back,
 * TextInput reads done and StatsItem reads countLabel. None of the fields is final, so any code
 * can reassign one at runtime, and every later read sees the new value. For the arrays, callers
 * read entries by position, so the order and length of each array carry meaning.
 */
package nothing;

/**
 * The UI texts (Vietnamese) and the image bundle paths.
 */
public final class Strings {

    /**
     * Non-ASCII letters are written as Unicode escapes, which javac turns into characters before
     * it parses the source, so the file stays plain ASCII whatever encoding the build uses.
     * Several fields hold equal text under different names (ok, acceptLabel and LABEL_OK, for
     * instance). Each is its own variable, so reassigning one leaves the others unchanged.
     */
    public static String ok = "\u0110\u1ed3ng \u00fd";
    public static String cancel = "H\u1ee7y";
    public static String back = "Tr\u1edf l\u1ea1i";
    public static String send = "G\u1eedi";
    public static String select = "Ch\u1ecdn";
    public static String done = "Xong";
    public static String yes = "C\u00f3";
    public static String no = "Kh\u00f4ng";
    public static String menu = "Menu";
    public static String menuLabel = "Menu";
    public static String leftLabel = "Ch\u1ecdn";
    public static String rightLabel = "\u0110\u00f3ng";
    public static String backLabel = "Tr\u1edf l\u1ea1i";
    public static String selectLabel = "Ch\u1ecdn";
    /**
     * Equal in text to cancel and LABEL_CANCEL, but a separate field, so a wording change has to
     * be made in each of them.
     */
    public static String cancelLabel = "H\u1ee7y";
    public static String closeLabel = "\u0110\u00f3ng";
    public static String confirmLabel = "X\u00e1c nh\u1eadn";
    public static String acceptLabel = "\u0110\u1ed3ng \u00fd";
    public static String actionLabel = "Thao t\u00e1c";
    public static String passTurnLabel = "B\u1ecf l\u01b0\u1ee3t";
    public static String submitLabel = "G\u1eedi";
    public static String skipLabel = "B\u1ecf qua";
    public static String resetLabel = "L\u00e0m l\u1ea1i";
    public static String defaultLabel = "M\u1eb7c \u0111\u1ecbnh";
    public static String openLabel = "V\u00e0o";
    public static String otherListLabel = "Danh s\u00e1ch kh\u00e1c";
    public static String idleLabel = "Ch\u1ecdn";
    /**
     * Same text as passTurnLabel; both fields exist separately and both need changing to change
     * the wording.
     */
    public static String passLabel = "B\u1ecf l\u01b0\u1ee3t";
    /** Phom's soft keys: eat the discard, draw a card, lay the melds down. */
    public static String placeLabel = "\u0102n";
    public static String drawLabel = "B\u1ed1c";
    public static String layDownLabel = "H\u1ea1";
    /**
     * BACK, ACTION and the LABEL_ fields repeat texts held by lower-case fields above: BACK
     * matches back, ACTION matches actionLabel and LABEL_SETTINGS matches title. Any code reading
     * the upper-case name is unaffected by edits to the lower-case one.
     */
    public static String BACK = "Tr\u1edf l\u1ea1i";
    public static String ACTION = "Thao t\u00e1c";
    public static String LIST_MENU = "Danh s\u00e1ch";
    public static String LABEL_OK = "\u0110\u1ed3ng \u00fd";
    public static String LABEL_CANCEL = "H\u1ee7y";
    public static String LABEL_HELP = "Tr\u1ee3 gi\u00fap";
    public static String LABEL_MAP = "B\u1ea3n \u0111\u1ed3";
    public static String LABEL_SETTINGS = "C\u00e0i \u0111\u1eb7t";
    public static String LABEL_TOP_UP = "N\u1ea1p ti\u1ec1n";
    public static String LABEL_CHANGE_PASSWORD = "\u0110\u1ed5i m\u1eadt kh\u1ea9u";
    public static String LABEL_PHONE = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i";
    public static String LABEL_NEWS = "Tin t\u1ee9c";
    /** Navigator: back */
    public static String chatBackLabel = "Tr\u1edf l\u1ea1i";
    /** Navigator: close */
    public static String chatCloseLabel = "\u0110\u00f3ng";
    /** chat tab 0 (system log) */
    public static String systemTabTitle = "H\u1ec7 th\u1ed1ng";
    /** chat options: close this tab */
    public static String closeTabLabel = "\u0110\u00f3ng tab";
    /** first line of a private chat tab */
    public static String chatWithPrefix = "Tr\u00f2 chuy\u1ec7n v\u1edbi ";
    /** private chat tab: send */
    public static String chatSendLabel = "G\u1eedi";
    /** IconMenu: close */
    public static String labelC = "\u0110\u00f3ng";
    /** IconMenu: select */
    public static String labelJ = "Ch\u1ecdn";
    /** target menu id 7 */
    public static String challengeLabel = "Th\u00e1ch \u0111\u1ea5u";
    /** target menu id 8 */
    public static String inviteLabel = "M\u1eddi";
    /** target menu id 9 */
    public static String viewLabel = "Xem";
    /** target menu id 10 */
    public static String whisperLabel = "N\u00f3i ri\u00eang";
    /** target menu id 11 */
    public static String befriendLabel = "K\u1ebft b\u1ea1n";
    /** target menu id 12 */
    public static String tradeLabel = "Giao d\u1ecbch";
    /** target menu id 13 */
    public static String followLabel = "\u0110i theo";
    /** lost connection */
    public static String connectionLost = "M\u1ea5t k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7!";
    /**
     * Holds the same text as LABEL_SETTINGS and serves as the heading for the optionLabels rows
     * below.
     */
    public static String title = "C\u00e0i \u0111\u1eb7t";
    /** [row][0 off, 1 on, 2 row label] */
    public static String[][] optionLabels = {
        { "T\u1eaft", "B\u1eadt", "\u1ea8n t\u00ean" },
        { "T\u1eaft", "B\u1eadt", "T\u1eaft \u00e2m thanh" },
        { "", "", "Ki\u1ec3u" },
        { "T\u1eaft", "B\u1eadt", "Hi\u1ec7n t\u00ean m\u00ecnh" },
        { "T\u1eaft", "B\u1eadt", "Tr\u00f2 chuy\u1ec7n" }
    };
    /** LoadoutScreen row 0: the gender the lists are filtered by (item mode 1, 2) */
    public static String[] toggleLabels = { "Nam", "N\u1eef" };
    /** LevelSelectScreen grid: entries 0-3 the game modes (WorldMapScreen.pendingMode), 4 the world */
    public static String[] menuLabels = { "\u0110\u00e1nh b\u00e0i", "Ch\u01a1i c\u1edd", "N\u00f4ng tr\u1ea1i", "C\u00e2u c\u00e1", "V\u00e0o th\u00e0nh ph\u1ed1" };
    /**
     * busyText and loadingText hold identical text in two fields.
     */
    public static String busyText = "\u0110ang t\u1ea3i...";
    public static String connectingText = "\u0110ang k\u1ebft n\u1ed1i...";
    public static String noMoreServers = "Kh\u00f4ng c\u00f2n m\u00e1y ch\u1ee7 n\u00e0o.";
    public static String sendingMessage = "\u0110ang g\u1eedi...";
    public static String loadingText = "\u0110ang t\u1ea3i...";
    /**
     * Ends with a colon and no trailing space, unlike the label prefixes further down that end
     * with a colon and a space.
     */
    public static String priceQuestion = "Ch\u1ecdn c\u00e1ch tr\u1ea3:";
    /** MainGame.runCommand: repaint */
    public static String refreshCommand = "refresh";
    public static String firstChoiceText = "V\u1ec1 menu ch\u00ednh";
    public static String secondChoiceText = "Tho\u00e1t tr\u00f2 ch\u01a1i";
    public static String menuReturnMessage = "Tr\u1edf v\u1ec1 menu ch\u00ednh?";
    public static String screenTitle = "T\u1ea1o nh\u00e2n v\u1eadt";
    /**
     * Ends with a space, so concatenating a destination name gives the prefix, one space, then the
     * name.
     */
    public static String travelPrefix = "\u0110ang \u0111i t\u1edbi ";
    public static String notice = "Th\u00f4ng b\u00e1o";
    public static String confirmTitle = "X\u00e1c nh\u1eadn";
    /**
     * Also ends with a space, so the name of the thing that could not be bought can be appended
     * directly.
     */
    public static String notEnoughGold = "Kh\u00f4ng \u0111\u1ee7 v\u00e0ng \u0111\u1ec3 mua ";
    public static String cannotPlace = "Kh\u00f4ng \u0111\u1eb7t \u0111\u01b0\u1ee3c \u1edf \u0111\u00e2y.";
    public static String cannotDiscard = "Kh\u00f4ng th\u1ec3 b\u1ecf b\u00e0i n\u00e0y.";
    public static String cardFormHint = "Nh\u1eadp s\u1ed1 seri v\u00e0 m\u00e3 th\u1ebb";
    public static String alreadyPlaced = "\u0110\u00e3 \u0111\u1eb7t r\u1ed3i.";
    public static String needsWall = "C\u1ea7n \u0111\u1eb7t s\u00e1t t\u01b0\u1eddng.";
    public static String noObjectHere = "Kh\u00f4ng c\u00f3 \u0111\u1ed3 v\u1eadt \u1edf \u0111\u00e2y.";
    public static String noUnits = "Kh\u00f4ng c\u00f3 \u0111\u1ed3 n\u00e0o.";
    public static String nothingSelected = "Ch\u01b0a ch\u1ecdn g\u00ec.";
    public static String tooManySelected = "Ch\u1ecdn qu\u00e1 nhi\u1ec1u.";
    public static String tooFewTiles = "Ch\u01b0a \u0111\u1ee7 qu\u00e2n.";
    public static String tooManyTiles = "Qu\u00e1 nhi\u1ec1u qu\u00e2n.";
    public static String takeRejected = "Kh\u00f4ng th\u1ec3 l\u1ea5y.";
    /**
     * meldRejected and invalidMeld carry identical text in two separate fields.
     */
    public static String meldRejected = "Ph\u1ecfm kh\u00f4ng h\u1ee3p l\u1ec7.";
    public static String invalidMeld = "Ph\u1ecfm kh\u00f4ng h\u1ee3p l\u1ec7.";
    public static String invalidPlay = "Kh\u00f4ng \u0111\u00e1nh \u0111\u01b0\u1ee3c.";
    public static String mustPlayFirstTile = "Ph\u1ea3i \u0111\u00e1nh qu\u00e2n nh\u1ecf nh\u1ea5t tr\u01b0\u1edbc.";
    public static String notYourTurn = "Ch\u01b0a \u0111\u1ebfn l\u01b0\u1ee3t b\u1ea1n.";
    public static String yourTurn = "\u0110\u1ebfn l\u01b0\u1ee3t b\u1ea1n";
    public static String partyNotice = "B\u00e0n nhi\u1ec1u ng\u01b0\u1eddi: ch\u1edd m\u1ecdi ng\u01b0\u1eddi s\u1eb5n s\u00e0ng \u0111\u1ec3 ch\u1ee7 b\u00e0n b\u1eaft \u0111\u1ea7u.";
    public static String opponentTurn = "L\u01b0\u1ee3t \u0111\u1ed1i th\u1ee7";
    /**
     * Plain status phrases with no leading or trailing space, unlike the prefixes and suffixes
     * below that are joined to numbers or names.
     */
    public static String bothEndsBlocked = "B\u1ecb ch\u1eb7n hai \u0111\u1ea7u";
    public static String overline = "Qu\u00e1 n\u0103m qu\u00e2n";
    public static String kickedNotice = "B\u1ea1n \u0111\u00e3 b\u1ecb m\u1eddi ra kh\u1ecfi ph\u00f2ng.";
    public static String passConfirm = "B\u1ea1n mu\u1ed1n b\u1ecf l\u01b0\u1ee3t?";
    public static String confirmRemove = "B\u1ea1n mu\u1ed1n b\u1ecf \u0111\u1ed3 n\u00e0y?";
    public static String confirmReset = "T\u1ea3i l\u1ea1i nh\u00e0 t\u1eeb m\u00e1y ch\u1ee7?";
    /** The house units screen's menu, command 14: the house map again from the server (-123) */
    public static String reloadHouse = "T\u1ea3i l\u1ea1i nh\u00e0";
    public static String confirmMove = "\u0110\u1eb7t";
    public static String chatWinner = "Th\u1eafng r\u1ed3i!";
    public static String chatLoser = "Thua r\u1ed3i!";
    public static String chatNoResult = "M\u00f3m";
    public static String chatWinByDiscard = "\u00d9 r\u1ed3i!";
    public static String chatLoseByDiscard = "\u0110\u1ec1n b\u00e0i";
    public static String outcomeWin = "Th\u1eafng";
    public static String outcomeLose = "Thua";
    public static String outcomeDraw = "H\u00f2a";
    /**
     * Ends with a space, so rankPrefix + 3 yields the prefix text, one space, then "3".
     */
    public static String rankPrefix = "H\u1ea1ng ";
    /**
     * turnSuffix, gainPrefix, lossPrefix and pointsSuffix all begin with a space, so each can
     * follow a name or number directly. For example, name + gainPrefix + " " + 50 + pointsSuffix
     * keeps single spaces between the parts.
     */
    public static String turnSuffix = " \u0111ang \u0111\u00e1nh";
    public static String gainPrefix = " \u0111\u01b0\u1ee3c";
    public static String lossPrefix = " m\u1ea5t";
    public static String pointsSuffix = " \u0111i\u1ec3m";
    public static String changePrefix = "Thay \u0111\u1ed5i: ";
    public static String noChange = "Kh\u00f4ng \u0111\u1ed5i";
    public static String timeUpLabel = "H\u1ebft gi\u1edd";
    /** A ripe plot a visitor took from (level 20: TownScreen's visitor harvest, 61 / 78 mark). */
    public static String timeUpLevelLabel = "H\u1ebft gi\u1edd, b\u1ecb h\u00e1i tr\u1ed9m";
    /** ItemUtil.comboOf index */
    public static String[] comboNames = { "R\u00e1c", "\u0110\u00f4i", "S\u00e1m", "T\u1ee9 qu\u00fd", "S\u1ea3nh", "Ba \u0111\u00f4i th\u00f4ng", "B\u1ed1n \u0111\u00f4i th\u00f4ng", "S\u1ea3nh r\u1ed3ng" };
    /**
     * Ten entries at indices 0 to 9. Reading index 10 or a negative index throws
     * ArrayIndexOutOfBoundsException, so any stage number used here must stay in that range.
     */
    public static String[] stageNames = { "Ph\u00f2ng ch\u01a1i", "B\u00e3i bi\u1ec3n", "Ch\u1ee3", "C\u00f4ng vi\u00ean", "N\u00fai", "H\u1ed3 c\u00e1", "Nh\u00e0 th\u1edd", "N\u00f4ng tr\u1ea1i", "Ga t\u00e0u", "B\u1ebfn c\u1ea3ng" };
    public static String negativeResultText = "Th\u1ea5t b\u1ea1i";
    public static String lockedText = "\u0110\u00e3 kh\u00f3a";
    /** The stake buttons of the challenge list (ItemButton): the duel, then the stake of each button. */
    public static String itemPrefix = "Th\u00e1ch \u0111\u1ea5u: ";
    /**
     * Two entries at indices 0 and 1, each written to follow itemPrefix, whose colon and space end
     * the duel text. For example, itemPrefix + itemNames[1] is the full label of the second
     * button.
     */
    public static String[] itemNames = { "c\u01b0\u1ee3c l\u1edbn", "c\u01b0\u1ee3c nh\u1ecf" };
    /**
     * Four bare column names without separators, while durabilityLabel and priceLabel below carry
     * their own colon and space.
     */
    public static String[] itemInfoLabels = { "T\u00ean", "Gi\u00e1", "Ch\u1ec9 s\u1ed1", "\u0110\u1ed9 b\u1ec1n" };
    public static String durabilityLabel = "\u0110\u1ed9 b\u1ec1n: ";
    public static String priceLabel = "Gi\u00e1: ";
    public static String valueLabel = "Gi\u00e1 tr\u1ecb: ";
    /**
     * Begins with a space: 500 + currencySuffix gives "500 xu". SUFFIX and primaryUnit hold the
     * same text in their own fields.
     */
    public static String currencySuffix = " xu";
    /**
     * Begins with a space so it can follow an hour count directly.
     */
    public static String hoursSuffix = " gi\u1edd";
    /** The farm shop's price pair (seeds, goods). */
    public static String pricePairLabel = "Gi\u00e1: ";
    /** The count of a farm stock entry (ItemData.price holds it: UnitButton, CardButton, CardSlotButton, StatsItem). */
    public static String countLabel = "S\u1ed1 l\u01b0\u1ee3ng: ";
    /**
     * nameLabel and playerLabel end with a colon and a space and are meant to precede a value.
     * serverListTitle and playerTabTitle have no separator and stand alone as headings.
     */
    public static String serverListTitle = "M\u00e1y ch\u1ee7";
    public static String nameLabel = "T\u00ean: ";
    public static String playerLabel = "Ng\u01b0\u1eddi ch\u01a1i: ";
    public static String playerTabTitle = "Nh\u00e2n v\u1eadt";
    /**
     * A colon and a space, for joining a name to the text that follows it.
     */
    public static String nameSeparator = ": ";
    public static String suffix = "";
    /**
     * Same text as currencySuffix and primaryUnit, kept as a separate field.
     */
    public static String SUFFIX = " xu";
    /**
     * Six entries. Entry 0 ends with a colon and a space and heads the list, and entries 1 to 5
     * carry no separator. A caller that wants a separator after a stat name has to add its own,
     * for instance with nameSeparator.
     */
    public static String[] statsLabels = { "Danh hi\u1ec7u: ", "Sinh l\u1ef1c", "Tr\u00ed tu\u1ec7", "S\u1ee9c m\u1ea1nh", "Ph\u00f2ng th\u1ee7", "Nhanh nh\u1eb9n" };
    /**
     * Two entries, each ending with a colon and a space so a number can follow.
     */
    public static String[] bonusLabels = { "Th\u01b0\u1edfng: ", "T\u1ed5ng: " };
    /** TargetAction: one entry per mode */
    public static String[] labels = { "D\u00f9ng", "T\u1eb7ng", "\u0110\u1eb7t", "C\u1ea5t" };
    /**
     * gold and points begin with a space and follow a number. goldLabel and pointsLabel end with a
     * colon and a space and precede one. For example, goldLabel + 1200 puts "1200" after the label
     * and its space.
     */
    public static String gold = " v\u00e0ng";
    public static String points = " \u0111i\u1ec3m";
    public static String goldLabel = "V\u00e0ng: ";
    public static String pointsLabel = "\u0110i\u1ec3m: ";
    public static String statusLabel = "Tr\u1ea1ng th\u00e1i: ";
    public static String userNameLabel = "T\u00e0i kho\u1ea3n: ";
    /**
     * primaryUnit and secondaryUnit both begin with a space, so an amount + primaryUnit reads as a
     * number, one space, then the unit.
     */
    public static String primaryUnit = " xu";
    public static String secondaryUnit = " l\u01b0\u1ee3ng";
    /** LoadoutScreen rows, by item type: 10 hair, 20 top, 30 trousers, 50 body */
    public static String type10Label = "T\u00f3c: ";
    public static String type20Label = "\u00c1o: ";
    public static String type30Label = "Qu\u1ea7n: ";
    public static String type50Label = "Th\u00e2n: ";
    /**
     * Single-line captions with no separators. They are used as whole labels, not joined to
     * values.
     */
    public static String anonymousPass = "V\u00e0o kh\u00f4ng c\u1ea7n m\u1eadt kh\u1ea9u";
    public static String paintTile = "T\u00f4 n\u1ec1n";
    public static String build = "X\u00e2y";
    public static String leave = "R\u1eddi nh\u00e0";
    public static String rename = "\u0110\u1ed5i t\u00ean";
    public static String visitors = "Kh\u00e1ch";
    public static String visit = "Th\u0103m";
    public static String catalog = "C\u1eeda h\u00e0ng";
    public static String arrange = "S\u1eafp x\u1ebfp";
    public static String objects = "\u0110\u1ed3 v\u1eadt";
    public static String terrain = "N\u1ec1n nh\u00e0";
    public static String move = "Di chuy\u1ec3n";
    public static String rotate = "Xoay";
    public static String remove = "B\u1ecf";
    public static String deployed = "\u0110\u00e3 \u0111\u1eb7t";
    public static String units = "\u0110\u1ed3 \u0111\u1ea1c";
    public static String namePrompt = "Nh\u1eadp t\u00ean";
    /**
     * Begins with a space, so a player name + leaveSuffix keeps one space between the name and the
     * rest of the sentence.
     */
    public static String leaveSuffix = " \u0111\u00e3 r\u1eddi \u0111i";
    public static String changePasswordTitle = "\u0110\u1ed5i m\u1eadt kh\u1ea9u";
    public static String changePasswordPrompt = "Nh\u1eadp m\u1eadt kh\u1ea9u c\u0169 v\u00e0 m\u1edbi";
    public static String accountTitle = "T\u00e0i kho\u1ea3n";
    /**
     * Marker tokens, not display text. Each is bracketed by '#' on both sides, and the two are
     * distinct, so both can appear in one text without one matching inside the other.
     */
    public static String accountTag = "#account#";
    public static String userNamePlaceholder = "#user#";
    public static String amountPrompt = "Nh\u1eadp s\u1ed1 ti\u1ec1n";
    /** The farm's exchange rows (TopUpScreen mode 1): money to farm coins (75 row 1), farm coins to money (row 0). */
    public static String[] payOptions = { "\u0110\u1ed5i ti\u1ec1n l\u1ea5y xu", "\u0110\u1ed5i xu l\u1ea5y ti\u1ec1n" };
    /** TopUpScreen's titles: the top-up list, the farm's exchange, the account summary. */
    public static String[] topUpTitles = { "N\u1ea1p ti\u1ec1n", "\u0110\u1ed5i ti\u1ec1n", "T\u00e0i kho\u1ea3n" };
    /**
     * FORM_TITLE and FIELD_TITLE hold the same text as LABEL_PHONE, again as three independent
     * fields.
     */
    public static String FORM_TITLE = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i";
    public static String FORM_TEXT = "Nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n";
    public static String FIELD_TITLE = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i";
    public static String loginTitle = "\u0110\u0103ng nh\u1eadp";
    public static String userLabel = "T\u00ean";
    public static String passwordLabel = "M\u1eadt kh\u1ea9u";
    public static String serverLabel = "M\u00e1y ch\u1ee7";
    public static String loginLabel = "\u0110\u0103ng nh\u1eadp";
    public static String exitLabel = "Tho\u00e1t";
    public static String helpLabel = "H\u01b0\u1edbng d\u1eabn";
    /**
     * Feedback lines for the login form, each a complete sentence ending with its own full stop.
     */
    public static String loginEmpty = "H\u00e3y nh\u1eadp t\u00ean v\u00e0 m\u1eadt kh\u1ea9u.";
    public static String connectFailed = "Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c m\u00e1y ch\u1ee7.";
    public static String noServer = "Ch\u01b0a ch\u1ecdn m\u00e1y ch\u1ee7.";
    /**
     * One long line with no embedded line breaks. Any wrapping has to come from the code that
     * draws it.
     */
    public static String helpText = "D\u00f9ng ph\u00edm m\u0169i t\u00ean \u0111\u1ec3 ch\u1ecdn, ph\u00edm gi\u1eefa \u0111\u1ec3 x\u00e1c nh\u1eadn. Nh\u1eadp t\u00ean v\u00e0 m\u1eadt kh\u1ea9u r\u1ed3i ch\u1ecdn \u0110\u0103ng nh\u1eadp.";
    /**
     * The remaining fields are bundle names, not texts: each begins with /img/ and has no file
     * extension. Editing one changes which bundle is named, not anything the player reads.
     */
    public static String ARROW_BUNDLE = "/img/arrow";
    public static String ICON_BUNDLE = "/img/icon";
    public static String au = "/img/au";
    public static String barBundleName = "/img/bar";
    public static String boardResources = "/img/board";
    public static String codeEntryBundle = "/img/fish";
    public static String editorImages = "/img/editor";
    public static String iconBundleName = "/img/icons";
    public static String iconPackName = "/img/pack";
    public static String imageNames = "/img/names";
    public static String imageSet = "/img/set";
    public static String particleBundle = "/img/particle";
    public static String spinBundle = "/img/spin";
    public static String stageBundle = "/img/stage";

    /**
     * The constructor is private, so the class can't be instantiated; every member is reached
     * statically, as Strings.back.
     */
    private Strings() {
    }
}
