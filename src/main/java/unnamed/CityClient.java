/*
 * The city-management requests of the role panel's city pages (CityInfoPanel's cities page,
 * sub-states 22 to 80), for a city of the player's store. The city itself, the page the pages were
 * opened for (inputPhase) and the page state are BattleScreen's, as are the city's fief list (the
 * expel list), the force-expel request and the announcement editor that the notice page uses; this
 * class holds what those pages ask the server for besides: the levy, the tax rate, the garrison
 * permission, the talent upgrade, the city notice and handing the city over, and the levy page's
 * help popup. All state is static, as in the screens beside it.
 *
 * Requests (big-endian, DataReader):
 *   0x1306 upgrade the city's talent: long cityId; UTF cityName
 *   0x1314 levy the city: long cityId; UTF cityName
 *   0x1316 tax rate: long cityId; UTF cityName; byte rate (percent)
 *   0x1318 garrison permission: long cityId; UTF cityName; byte permission (the office level an
 *          army of another lord needs, 1-based as the permission menu lists it)
 *   0x1322 city notice: long cityId; UTF cityName ("" when the caller has none); UTF text
 *   0x1324 hand the city over: long cityId; UTF cityName; long new lord's id (0 when named);
 *          UTF new lord's name
 * Replies, each: byte result (0 done, anything else refused); UTF message (never empty: what the
 * levy brought, or why a request was refused).
 *   0x8314 is read here: the levy page shows the message (CityInfoPanel.message), with the
 *          success line when the result is 0 (CityInfoPanel.levySucceeded).
 *   0x8318 is read here: a permission that was set is kept in ItemStore as the city's office level
 *          (ItemStore.getColorValue, which FiefScreen's garrison panel checks); the message is shown.
 *   0x8306, 0x8316, 0x8322 and 0x8324 are BattleScreen's replies that show their message.
 */
package unnamed;

public final class CityClient {
    /**
     * Read once when the class loads, like the other screens; the button width grows with the
     * screen at 5 pixels per 240 of width on each side.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int margin = 5 * screenWidth / 240;
    private static int buttonWidth = 40 + 2 * margin;

    /**
     * The levy page: 0 before the levy is asked for, 1 while its reply is awaited, 2 once it has
     * come. The page asks on every frame until it has a text, so only state 0 sends.
     */
    static int noticeState;
    /**
     * Set when the levy reply has come; the levy page's first close clears it (and noticeState)
     * and keeps the page up on the result.
     */
    static boolean noticeOpen;

    /** The city and permission of the permission request awaiting 0x8318. */
    private static long permissionCity = -1L;
    private static int permissionLevel;

    /**
     * The page of the role panel that opened the city screen (state 10): 4 is the city list of
     * the cities page, to which the role panel comes back; 0 when none.
     */
    private static int returnView;

    // ---- the levy page (sub-state 29) and its help popup (sub-state 31)

    /**
     * Levies the city (0x1314) once per visit of the levy page: the page calls this on every frame
     * until the reply's text has come.
     */
    public static void requestNotice(long cityId, String cityName) {
        if (noticeState != 0) {
            return;
        }
        String key = "reqCityLevy";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1314, payload);
        noticeState = 1;
    }

    /**
     * Reply 0x8314: the levy's result, which the levy page shows.
     */
    public static void onPacket8314(String key) {
        byte result = DataReader.readByte2(key);
        CityInfoPanel.message = DataReader.readUTF2(key);
        CityInfoPanel.levySucceeded = result == 0;
        noticeState = 2;
        noticeOpen = true;
    }

    /**
     * Opens the help popup over the city page; BattleScreen.drawPopup draws it.
     */
    public static void showHelp(String text) {
        BattleScreen.popupText = text;
        GameScreen.skipFrame = true;
    }

    /**
     * The help popup's input: its return button, fire or the right soft key closes it. Returns 0
     * once closed and -1 while it stays open.
     */
    public static int updateHelp() {
        int buttonHeight = TipPanel.getFrameHeight(8);
        // the return button where drawPopup puts it: at the bottom right of the popup's box
        int x = TipPanel.panelX + 10 + TipPanel.panelWidth - 20 - 5 - buttonWidth;
        int y = TipPanel.contentY + 10 + TipPanel.footerY - 20 - 5 - buttonHeight;
        if (WindowRegistry.fillRect(1, x, y, buttonWidth, buttonHeight) || WindowRegistry.isKeyPressed(262144)
                || WindowRegistry.isKeyPressed(65536)) {
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
            BattleScreen.popupText = null;
            GameScreen.skipFrame = true;
            return 0;
        }
        return -1;
    }

    // ---- the notice page (sub-state 61)

    /**
     * The notice editor's input, on BattleScreen's announcement editor: choosing the text box opens
     * the input window on the text. Returns 0 when the editor is left, 1 when the text is submitted
     * (the caller sends it when it differs from the city's notice) and -1 otherwise.
     */
    public static int updateNoticeEditor() {
        int result = BattleScreen.pollAnnounce();
        if (result == 1) {
            WindowRegistry.addWindow("announce", LocaleStrings.localize(1788, "di_\u6807\u9898\u4fee\u6539\u516c\u544a", null), BattleScreen.announceText, 0, 0, 50, 0, false);
            return -1;
        }
        if (result == 2) {
            return 1;
        }
        return result;
    }

    /**
     * Sends the city's new notice (0x1322).
     */
    public static void saveNotice(long cityId, String cityName, String text) {
        String key = "reqCityNotice";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        DataReader.writeUTF(key, text);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1322, payload);
    }

    // ---- tax rate (sub-state 50), permission (sub-state 70), talent (sub-state 40), handing over
    // (sub-state 80)

    /**
     * Sets the city's tax rate (0x1316), a percentage from the tax dialog.
     */
    public static void setTaxRate(long cityId, String cityName, int rate) {
        String key = "reqCityTax";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        DataReader.writeByte(key, (byte) rate);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1316, payload);
    }

    /**
     * Sets the office level that another lord's army needs to garrison the city (0x1318); the
     * reply keeps it for the city once it is set.
     */
    public static void setPermission(long cityId, String cityName, int permission) {
        String key = "reqCityPermission";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        DataReader.writeByte(key, (byte) permission);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1318, payload);
        permissionCity = cityId;
        permissionLevel = permission;
    }

    /**
     * Reply 0x8318: the permission request's result. A permission that was set becomes the city's
     * office level in ItemStore; the message is shown either way.
     */
    public static void onPacket8318(String key) {
        byte result = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (result == 0 && permissionCity != -1L) {
            ItemStore.setColor(permissionCity, permissionLevel);
        }
        permissionCity = -1L;
        TipPanel.setTipVisible(false);
        TipPanel.showSureDialog(text);
    }

    /**
     * Upgrades the city's talent (0x1306), then asks for the talent again (0x1308), so that the
     * talent page shows the upgrade's countdown once the replies have come.
     */
    public static void upgradeTalent(long cityId, String cityName) {
        String key = "reqCityTalentUp";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1306, payload);
        BattleScreen.requestCityTraitInfo(cityId, cityName);
    }

    /**
     * Hands the city over to another lord (0x1324), named by the player (id 0).
     */
    public static void transferCity(long cityId, String cityName, long lordId, String lordName) {
        String key = "reqCityTransfer";
        DataReader.createOutput(key);
        DataReader.writeLong(key, cityId);
        DataReader.writeUTF(key, cityName == null ? "" : cityName);
        DataReader.writeLong(key, lordId);
        DataReader.writeUTF(key, lordName == null ? "" : lordName);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1324, payload);
    }

    // ---- the city screen opened from the city list (sub-state 22)

    /**
     * Records the role-panel page that opens the city screen, for the way back.
     */
    public static void setView(int view) {
        returnView = view;
    }

    /**
     * Runs when the role panel (state 42) is back on sub-state 22, that is once the city screen it
     * opened has left: the city list it was opened from shows again.
     */
    public static void updateLoading() {
        if (returnView == 4) {
            CityInfoPanel.sceneSubstate = 6;
            CityInfoPanel.initLayout3();
            GameScreen.skipFrame = true;
        }
        returnView = 0;
    }
}
