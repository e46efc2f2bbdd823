/*
 * Builds outgoing requests and handles server responses for item use, treasure opening and
 * refreshing, and a base-name prompt. Each sender writes its fields into a named DataReader
 * buffer, takes the bytes, releases the buffer and passes the bytes to PacketBatch with a
 * message code. Each handler reads its fields from the response in a fixed order, and
 * BagData.update consumes its share partway through. The order of read calls must therefore match
 * the response layout. Shared static flags (effectMode, branchMode, bagMode, busy) choose which UI
 * path a response takes.
 */
package unnamed;

public final class CityInfoPanel {
   static boolean active = false;
   private static short[] infoBounds;
   private static int renderCount = 0;
   private static byte dialogType;
   static byte viewState;
   static boolean needsRefresh;
   static boolean isPaused;
   static boolean dirty2;
   static int count;
   private static int tickCounter = 0;
   static byte expandStep;
   private static boolean bagMode = false;
   private static boolean canStart = true;
   private static int lookWidth;
   static byte pendingCommand;
   public static long timestamp;
   private static boolean busy = false;
   private static int effectMode;
   private static int branchMode;
   private static byte confirmStage = -1;

   /**
    * Fields are written as long, short, then byte, in that order. The buffer is released only
    * after its bytes have been taken.
    */
   public static void sendRoleStatusSet(int roleId, int priority, int index) {
      String action = "reqRoleStatusSet";
      DataReader.createOutput(action);
      DataReader.writeLong(action, (long)roleId);
      DataReader.writeShort(action, (short)priority);
      DataReader.writeByte(action, (byte)index);
      byte[] data = DataReader.toByteArray(action);
      DataReader.closeOutput(action);
      PacketBatch.addPayload((short)4418, data);
   }

   /**
    * Bag data and entries are read before the status is checked, so they are consumed whatever the
    * outcome. Status 0 only clears the loading indicator. Every other code shows a localized
    * message instead.
    */
   public static void showUseResult(String response) {
      String message = "";
      byte success = DataReader.readByte2(response);
      BagData.update(response);
      loadEntries(response);
      if (success == 0) {
         TipPanel.setTipVisible(false);
      } else {
         if (success == 1) {
            message = LocaleStrings.localize(905, "di_提示道具不足", null);
         } else if (success == 2) {
            message = LocaleStrings.localize(1830, "di_提示开启条件不足", null);
         } else if (success == 4) {
            message = LocaleStrings.localize(1831, "di_提示开启失败", null);
         } else if (success == 5) {
            message = LocaleStrings.localize(1129, "di_联网超时", null);
         } else if (success == -1) {
            message = LocaleStrings.localize(1832, "di_提示没有指定效果", null);
         } else if (success == -2) {
            message = LocaleStrings.localize(1859, "di_提示拥有状态", null);
         }

         TipPanel.showSureDialog(message);
      }

   }

   public static void sendUseItem(int treasureType) {
      String action = "reqUseItem";
      DataReader.createOutput(action);
      DataReader.writeShort(action, (short)treasureType);
      byte[] data = DataReader.toByteArray(action);
      DataReader.closeOutput(action);
      PacketBatch.addPayload((short)4420, data);
   }

   /**
    * Read by onTreasureOpen: mode 0 opens the info panel with the result, and mode 1 only shows
    * the message.
    */
   public static void setEffectMode(int mode) {
      effectMode = mode;
   }

   public static void onTreasureOpen(String response) {
      byte res = 0;
      TipPanel.locked = false;
      // Status 0 and -1 both clear loading. Any other status leaves loading as it is, but the rest
      // of the response is still read.
      if ((res = DataReader.readByte2(response)) == 0) {
         TipPanel.setTipVisible(false);
      } else if (res == -1) {
         TipPanel.setTipVisible(false);
      }

      String message = DataReader.readUTF2(response);
      BagData.update(response);
      // Two values are read in turn: the first sets the first stat and the second sets the second
      // stat.
      PlayerInfo.setFirstStat(DataReader.readValue(response));
      PlayerInfo.setSecondStat(DataReader.readValue(response));
      if (effectMode == 0) {
         loadEntries(response);
         if (!bagMode) {
            lookWidth = ListManager.getSelected("treasureList");
            initTreasureList();
         } else {
            layoutTreasurePanel();
         }

         // expandStep and canStart are set before showInfoPanel runs, so the panel opens with them
         // already in place.
         expandStep = 2;
         canStart = false;
         showInfoPanel(message, false);
      } else if (effectMode == 1) {
         TipPanel.showDialog(message, 1);
      }

   }

   public static void onTreasureRefresh(String response) {
      byte res = 0;
      res = DataReader.readByte2(response);
      String message = DataReader.readUTF2(response);
      BagData.update(response);
      // With branchMode 0, the treasure list is rebuilt and opened, or the bag panel is laid out
      // when bagMode is set. Any other value rebuilds the equipment view and queues command 6 if
      // busy, otherwise 0.
      if (branchMode == 0) {
         if (!bagMode) {
            lookWidth = ListManager.getSelected("treasureList");
            initTreasureList();
            open();
         } else {
            layoutTreasurePanel();
         }
      } else {
         resetList();
         layoutEquipment();
         if (busy) {
            pendingCommand = 6;
         } else {
            pendingCommand = 0;
         }
      }

      // The server message is shown on every branch.
      TipPanel.showSureDialog(message);
   }

   public static void sendTreasureRequest(String response) {
      String msg = DataReader.readUTF2(response);
      BagData.update(response);
      TipPanel.locked = false;
      // Step 7 is set before the option panel opens with the message read above.
      expandStep = 7;
      setOptionPanel(msg, (short)3293, null, null, (short)2888, true);
   }

   public static void showBaseNamePrompt(String response) {
      TipPanel.setTipVisible(false);
      // The status byte is kept in confirmStage. Only status 0 carries a base name after the
      // message. That name is stored and posted into city data with the name substituted into the
      // text.
      confirmStage = DataReader.readByte2(response);
      String message = DataReader.readUTF2(response);
      if (confirmStage == 0) {
         String baseName = DataReader.readUTF2(response);
         PlayerInfo.setBaseName(baseName);
         GameStateLoader.post(0, LocaleStrings.localize(1817, "re_提示基地名", new String[][]{{"基地名", baseName}}));
      }

      TipPanel.showSureDialog(message);
   }
}
