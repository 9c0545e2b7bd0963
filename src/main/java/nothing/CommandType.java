/*
 * Holds the user-facing texts of the world map, the farm and the game rooms, plus the folder names
 * under which image bundles are opened. Every field is a public static, non-final String or String
 * array with no accessors, so any text can be replaced at run time by plain assignment. Several
 * labels exist twice under different names with identical text, so changing one wording may need
 * the same change in its twin. The class cannot be instantiated.
 */
package nothing;

/**
 * Labels, messages and bundle names of the world, farm and rooms (Vietnamese).
 */
public final class CommandType {

    /**
     * Same text as acceptLabel and labelAccept; the three are separate fields, so each can be
     * changed on its own.
     */
    public static String okLabel = "\u0110\u1ed3ng \u00fd";
    public static String menuLabel = "Menu";
    public static String backLabel = "Tr\u1edf l\u1ea1i";
    /**
     * Same text as labelSelect, and closeLabel below matches labelClose.
     */
    public static String selectLabel = "Ch\u1ecdn";
    public static String closeLabel = "\u0110\u00f3ng";
    public static String acceptLabel = "\u0110\u1ed3ng \u00fd";
    public static String declineLabel = "T\u1eeb ch\u1ed1i";
    public static String actionLabel = "Thao t\u00e1c";
    public static String helpLabel = "Tr\u1ee3 gi\u00fap";
    /** The room menu (RoomScreen, ids 1-5): the owner's table settings, kick, hand over the owner's seat, chat, leave. */
    public static String tableSettingsLabel = "C\u00e0i \u0111\u1eb7t b\u00e0n";
    public static String handOverLabel = "Nh\u01b0\u1eddng ch\u1ee7 b\u00e0n";
    public static String useLabel = "D\u00f9ng";
    public static String buyLabel = "Mua";
    public static String specialLabel = "\u0110\u1eb7c bi\u1ec7t";
    public static String shopLabel = "C\u1eeda h\u00e0ng";
    public static String transferLabel = "Chuy\u1ec3n";
    public static String labelAccept = "\u0110\u1ed3ng \u00fd";
    public static String labelCancel = "H\u1ee7y";
    public static String labelClose = "\u0110\u00f3ng";
    public static String labelSelect = "Ch\u1ecdn";
    public static String labelExit = "Tho\u00e1t";
    public static String labelRead = "\u0110\u1ecdc";
    public static String labelMapMenu = "\u0110\u1ebfn";
    public static String labelUserMenu = "Tr\u1ea3 l\u1eddi";
    public static String labelDays = "ng\u00e0y";
    public static String labelForever = "v\u0129nh vi\u1ec5n";
    /**
     * labelKills and labelWins share one text, as do labelDeaths and labelLosses.
     */
    public static String labelKills = "Th\u1eafng";
    public static String labelDeaths = "Thua";
    public static String labelWins = "Th\u1eafng";
    public static String labelLosses = "Thua";
    /**
     * Ends with a colon and a space, so a player name can be appended directly; textMoney follows
     * the same pattern for an amount.
     */
    public static String textPlayer = "Ng\u01b0\u1eddi ch\u01a1i: ";
    public static String textMoney = "Ti\u1ec1n: ";
    public static String textDenied = "B\u1ea1n kh\u00f4ng \u0111\u01b0\u1ee3c ph\u00e9p l\u00e0m vi\u1ec7c n\u00e0y.";
    /**
     * These paths are absolute, with a leading slash, and carry no file extension.
     */
    public static String bannerBundle = "/img/banner";
    public static String boardBundle = "/img/board";
    public static String backgroundImagesPath = "/img/background";
    public static String gameImagesPath = "/img/game";
    public static String roomImagesPack = "/img/room";
    public static String townImagePack = "/img/town";
    public static String worldMapAssets = "/img/worldmap";
    /**
     * Three leave prompts: a general one, one for the farm, and one for leaving the table while a
     * game is still running.
     */
    public static String titleConfirm = "B\u1ea1n mu\u1ed1n r\u1eddi kh\u1ecfi \u0111\u00e2y?";
    public static String exitPrompt = "B\u1ea1n mu\u1ed1n r\u1eddi n\u00f4ng tr\u1ea1i?";
    public static String leaveConfirm = "\u0110ang ch\u01a1i, b\u1ea1n v\u1eabn mu\u1ed1n r\u1eddi b\u00e0n?";
    public static String helpText = "Xem h\u01b0\u1edbng d\u1eabn ch\u01a1i?";
    public static String noticeText = "C\u00f3 tin nh\u1eafn m\u1edbi";
    public static String mapUnavailableText = "B\u1ea3n \u0111\u1ed3 n\u00e0y ch\u01b0a m\u1edf.";
    /** Busy text of a request; after a friend invitation the sender reads it, the name and acceptLabel. */
    public static String requestText = "\u0110ang ch\u1edd";
    /**
     * confirmPrefix ends in a space but confirmSuffix starts without one, so a caller joining
     * prefix, name and suffix must add the separator after the name itself.
     */
    public static String confirmPrefix = "B\u1ea1n mu\u1ed1n m\u1eddi ";
    public static String confirmSuffix = "\u0110\u1ed3ng \u00fd?";
    public static String buyConfirmText = "B\u1ea1n mu\u1ed1n mua m\u00f3n n\u00e0y?";
    public static String worldPromptText = "B\u1ea1n mu\u1ed1n chuy\u1ec3n h\u00e0ng \u0111i?";
    /**
     * valuePrefix ends and valueSuffix begins with a space, so prefix plus amount plus suffix
     * reads with single spaces and needs no further padding.
     */
    public static String valuePrefix = "T\u00e0i s\u1ea3n: ";
    public static String valueSuffix = " l\u01b0\u1ee3ng";
    /** The farm coins (player.stats[1]; -1 before the farm loads). */
    public static String statusPrefix = "Xu: ";
    public static String statusSuffix = "";
    /**
     * defeatedText ends with a space and onText is padded on both sides, but usesText has none, so
     * whoever joins it must add the spaces around it.
     */
    public static String defeatedText = "\u0111\u00e3 h\u1ea1 ";
    public static String usesText = "d\u00f9ng";
    public static String onText = " l\u00ean ";
    public static String friendNotFoundText = "Kh\u00f4ng t\u00ecm th\u1ea5y b\u1ea1n n\u00e0y.";
    public static String codeSentMessage = "\u0110\u00e3 g\u1eedi m\u00e3.";
    /**
     * Window titles; catalogTabTitle below repeats the text of shopLabel.
     */
    public static String inventoryTitle = "H\u00f2m \u0111\u1ed3";
    public static String tradeTitle = "Giao d\u1ecbch";
    public static String infoTitle = "Th\u00f4ng tin";
    public static String skillsTitle = "K\u1ef9 n\u0103ng";
    public static String inviteTitle = "L\u1eddi m\u1eddi";
    public static String inventoryTabTitle = "Kho";
    public static String cardsTabTitle = "Th\u1ebb";
    public static String catalogTabTitle = "C\u1eeda h\u00e0ng";
    public static String stockTabTitle = "H\u00e0ng";
    /** The farm's sell buttons: an animal's menu (72) and a stored good (63). */
    public static String itemsLabel = "B\u00e1n";
    /** world icon menu, ids 7-10 */
    public static String[] worldMenuLabels = { "Danh m\u1ee5c", "H\u00e0nh \u0111\u1ed9ng", "Ng\u01b0\u1eddi ch\u01a1i", "Th\u00f4ng tin", "T\u00f9y ch\u1ecdn", "H\u1ed3 s\u01a1" };
    /**
     * Array sizes are fixed by their initializers: four tabs here and three header texts below; an
     * index past them throws ArrayIndexOutOfBoundsException.
     */
    public static String[] tabLabels = { "T\u00fai \u0111\u1ed3", "B\u1ea1n b\u00e8", "Tin nh\u1eafn", "C\u00e0i \u0111\u1eb7t" };
    public static String[] headerTexts = { "V\u00e0ng", "L\u01b0\u1ee3ng", "C\u1ea5p" };
    /** city map places (tile 49), in order; index i names where StageHintCommand leads: 0 the room lobby, 1-6 maps
     * 13, 20, 9, 11, 12, 17 (WorldMapScreen.enterSelectedPlace), 7 the farm. Strings.stageNames names them the same. */
    public static String[] placeNames = { "Ph\u00f2ng ch\u01a1i", "B\u00e3i bi\u1ec3n", "Ch\u1ee3", "C\u00f4ng vi\u00ean", "N\u00fai", "H\u1ed3 c\u00e1", "Nh\u00e0 th\u1edd", "N\u00f4ng tr\u1ea1i", "Ga t\u00e0u", "B\u1ebfn c\u1ea3ng", "Nh\u00e0", "Tr\u01b0\u1eddng h\u1ecdc", "B\u1ec7nh vi\u1ec7n", "S\u00e2n v\u1eadn \u0111\u1ed9ng", "B\u01b0u \u0111i\u1ec7n", "Ng\u00e2n h\u00e0ng" };
    /**
     * Title, field hint and confirm button of the password change form.
     */
    public static String passwordTitle = "\u0110\u1ed5i m\u1eadt kh\u1ea9u";
    public static String passwordHint = "M\u1eadt kh\u1ea9u c\u0169, m\u1eadt kh\u1ea9u m\u1edbi, nh\u1eadp l\u1ea1i";
    public static String passwordConfirmLabel = "\u0110\u1ed5i";
    /**
     * Five messages in the order of the checks they describe: old password empty, new empty,
     * repeat empty, repeat differing from new, new equal to old.
     */
    public static String[] passwordErrors = { "Ch\u01b0a nh\u1eadp m\u1eadt kh\u1ea9u c\u0169.", "Ch\u01b0a nh\u1eadp m\u1eadt kh\u1ea9u m\u1edbi.", "Ch\u01b0a nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u m\u1edbi.", "M\u1eadt kh\u1ea9u nh\u1eadp l\u1ea1i kh\u00f4ng kh\u1edbp.", "M\u1eadt kh\u1ea9u m\u1edbi tr\u00f9ng m\u1eadt kh\u1ea9u c\u0169." };
    /**
     * Farm messages: already harvested, nothing left, no seeds, not the player's own farm, and the
     * text for harvesting on a visited farm.
     */
    public static String alreadyHarvestedText = "\u0110\u00e3 thu ho\u1ea1ch r\u1ed3i.";
    public static String noItemsLeftText = "H\u1ebft \u0111\u1ed3.";
    public static String noSeedsText = "Kh\u00f4ng c\u00f2n h\u1ea1t gi\u1ed1ng.";
    public static String notOwnTownText = "\u0110\u00e2y kh\u00f4ng ph\u1ea3i n\u00f4ng tr\u1ea1i c\u1ee7a b\u1ea1n.";
    public static String visitHarvestText = "H\u00e1i tr\u1ed9m!";
    public static String clearPlotLabel = "D\u1ecdn \u0111\u1ea5t";
    /** The plot menu's water button (id 1: 65 item 100). */
    public static String waterLabel = "T\u01b0\u1edbi n\u01b0\u1edbc";
    public static String clearPlotPrompt = "B\u1ea1n mu\u1ed1n d\u1ecdn \u00f4 \u0111\u1ea5t n\u00e0y?";
    /**
     * firstChoiceLabel repeats the coin word of statusPrefix and secondChoiceLabel the unit word
     * of valueSuffix.
     */
    public static String firstChoiceLabel = "Xu";
    public static String secondChoiceLabel = "L\u01b0\u1ee3ng";
    /**
     * Each of these four starts with a space, so they are appended directly after a name.
     */
    public static String firstNeedText = " c\u1ea7n n\u01b0\u1edbc";
    public static String secondNeedText = " c\u1ea7n b\u1eaft s\u00e2u";
    public static String hungryText = " \u0111\u00f3i";
    public static String unhappyText = " kh\u00f4ng vui";
    /**
     * soldPrefixText ends and unitSuffixText starts with a space, framing a count between them.
     */
    public static String soldPrefixText = "\u0110\u00e3 b\u00e1n \u0111\u01b0\u1ee3c ";
    public static String unitSuffixText = " m\u00f3n";
    public static String item50Name = "Th\u1ebb v\u00e0ng";
    public static String item51Name = "Th\u1ebb b\u1ea1c";
    public static String gateLabel = "C\u1ed5ng";
    public static String versusText = "\u0110\u1ea5u";
    public static String completeMessage = "Ho\u00e0n th\u00e0nh!";
    public static String invalidMoveMessage = "N\u01b0\u1edbc \u0111i kh\u00f4ng h\u1ee3p l\u1ec7.";
    public static String notAllReadyMessage = "Ch\u01b0a \u0111\u1ee7 ng\u01b0\u1eddi s\u1eb5n s\u00e0ng.";
    /**
     * Starts with a space so it can follow a player name; coinSuffix below works the same way
     * after an amount.
     */
    public static String leftRoomSuffix = " \u0111\u00e3 r\u1eddi b\u00e0n";
    public static String coinSuffix = " xu";
    public static String waitLabel = "Ch\u1edd";
    public static String readyLabel = "S\u1eb5n s\u00e0ng";
    public static String unreadyLabel = "H\u1ee7y s\u1eb5n s\u00e0ng";
    public static String leaveTableLabel = "R\u1eddi b\u00e0n";
    public static String startingLabel = "\u0110ang b\u1eaft \u0111\u1ea7u";
    public static String kickLabel = "M\u1eddi ra kh\u1ecfi b\u00e0n";
    public static String ownerStartLabel = "B\u1eaft \u0111\u1ea7u";
    public static String turnLabel = "\u0110\u00e1nh";
    public static String chatLabel = "Tr\u00f2 chuy\u1ec7n";
    public static String spareLabel = "Xem";
    public static String betLabel = "\u0110\u1eb7t c\u01b0\u1ee3c";
    public static String betPrompt = "Nh\u1eadp s\u1ed1 ti\u1ec1n c\u01b0\u1ee3c";
    public static String passwordLabel = "M\u1eadt kh\u1ea9u";
    public static String effectsLabel = "Hi\u1ec7u \u1ee9ng";
    public static String[] slotLabels = { "B\u00e0n th\u01b0\u1eddng", "B\u00e0n c\u01b0\u1ee3c", "B\u00e0n kh\u00f3a" };
    public static String ownLabel = "C\u1ee7a b\u1ea1n";
    public static String partyLabel = "Nh\u00f3m";

    /** The folder the data files (/data/h0, /data/data, /citiMap) are read from. */
    public static String resourcePath() {
        // Returns a constant; changing it moves every data file path built from it at once.
        return "";
    }

    /**
     * Private and empty: the class only holds static texts.
     */
    private CommandType() {
    }
}
