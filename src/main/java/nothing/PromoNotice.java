/*
 * Keeps notice texts as arrays of character codes and sends or shows them. showNoticeIfDue sends
 * one as a chat line at most once per retry interval and clears noticeShown. handleNoticeCommand
 * then either shows the other text as a popup, setting noticeShown, or writes a fixed reply for
 * the given param. sendPendingAck asks to re-enter certain map types at a fixed level.
 */
package nothing;

import nothing.main.MainGame;

public final class PromoNotice {
   private static long retryIntervalMs = 15000L;
   private static long lastShownMs = 0L;
   private static int[] noticeText = new int[]{84, 236, 109, 32, 78, 7919, 32, 72, 111, 224, 110, 103, 32, 65, 105, 32, 67, 7853, 112, 46, 46, 46, 46};
   private static boolean noticeShown = false;
   private static int[] noticeTextAlt = new int[]{65, 118, 97, 116, 97, 114, 32, 49, 57, 55, 32, 80, 121, 114, 97, 109, 105, 100, 32, 45, 32, 72, 7895, 32, 116, 114, 7907, 32, 273, 105, 32, 99, 7913, 117, 32, 78, 7919, 32, 72, 111, 224, 110, 103, 32, 65, 105, 32, 67, 7853, 112, 46, 32, 84, 225, 99, 32, 103, 105, 7843, 58, 32, 78, 111, 116, 104, 105, 110, 103, 46, 32, 84, 114, 117, 121, 32, 99, 7853, 112, 58, 32, 104, 116, 116, 112, 58, 47, 47, 87, 97, 112, 78, 111, 116, 104, 105, 110, 103, 46, 119, 97, 112, 46, 115, 104, 47, 32, 273, 7875, 32, 98, 105, 7871, 116, 32, 116, 104, 234, 109, 32, 99, 104, 105, 32, 116, 105, 7871, 116, 46};

   public static void showNoticeIfDue() {
      // With a 15000 ms interval, calls less than 15 seconds after the last send do nothing.
      if(System.currentTimeMillis() - lastShownMs > retryIntervalMs) {
         lastShownMs = System.currentTimeMillis();
         OutgoingPackets.getInstance().sendChat(decodeChars(noticeText));
         noticeShown = false;
      }
   }

   public static void sendPendingAck() {
      // Type 35 is re-entered at level 17 and types 36 and 37 at level 4, each only when the
      // current level differs.
      if(WorldMapScreen.mapType == 35 && WorldMapScreen.mapLevel != 17) {
         OutgoingPackets.getInstance().sendEnterMap(WorldMapScreen.mapType, 17);
      } else if(WorldMapScreen.mapType >= 36 && WorldMapScreen.mapType <= 37 && WorldMapScreen.mapLevel != 4) {
         OutgoingPackets.getInstance().sendEnterMap(WorldMapScreen.mapType, 4);
      }

   }

   public static void handleNoticeCommand(int param) {
      // Param 0 decrements pendingCount; if the popup has not been shown since the last chat
      // notice, it is added and no reply is written. In every other case the reply is written.
      if(param == 0) {
         GameScreen.pendingCount--;
         if(!noticeShown) {
            RoomInfo notice = new RoomInfo(MainGame.screenWidth, 0, decodeChars(noticeTextAlt));
            notice.maxValue = -1000;
            MainGame.popups.addElement(notice);
            noticeShown = !noticeShown;
            return;
         }
      }

      MenuController.getInstance().writeReply(param, decodeChars(new int[]{65, 118, 97, 116, 97, 114, 32, 49, 57, 55, 32, 80, 121, 114, 97, 109, 105, 100, 46, 32, 84, 225, 99, 32, 103, 105, 7843, 58, 32, 78, 111, 116, 104, 105, 110, 103, 33}));
   }

   /**
    * Casts each code to a char and appends it; an empty array gives an empty string.
    */
   private static String decodeChars(int[] codes) {
      String result = "";

      for(int i = 0; i < codes.length; ++i) {
         result = new StringBuffer().append(result).append((char)codes[i]).toString();
      }

      return result;
   }
}
