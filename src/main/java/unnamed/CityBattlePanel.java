/*
 * The city attack and defence stages ("城市攻防"), GameStateMachine state 60, opened from the fief
 * navigation bar and FiefBuildMap with open(0, 0), and again by the battle-result screen when a
 * stage's battle is over. update runs the input and returns 0 to leave; render draws the frame;
 * tick runs in every game state and asks for the list again once its waiting time is over.
 * hurdleIndex is the stage row chosen last: it stays across the stage's battle, so the panel
 * opens on it again, and GameStateMachine clears it when the panel is left.
 *
 * A side (0 the attack stages, 1 the defence stages) is shown a page at a time. The up and down
 * keys move along the stages, the fire key challenges the chosen one, the left and right keys
 * turn the page (on from the attack stages' last page to the defence stages, and back from the
 * defence stages' first page to the attack stages) and the right soft key (or the return button)
 * leaves.
 *
 * Requests (big-endian, DataReader):
 *   0x1900 stage list: byte side; byte page (from 0)
 *   0x1904 challenge a stage: byte side; short stage id
 * Replies:
 *   0x8900 byte result; result != 0: UTF message. result 0: byte side; byte page; byte pages; int
 *          seconds until the stages can be fought again (0: now); byte count; count x {short
 *          stage id; UTF name; short level; byte state (0 locked, 1 open, 2 passed); UTF reward}.
 *   0x8904 byte result; UTF message. On 0 the stage's battle follows (0x8700, BattleLoader), so
 *          the waiting dialog stays up; otherwise the message is shown.
 *   0x8902, 0x8906-0x8914: byte result; UTF message, shown when not empty.
 */
package unnamed;

public final class CityBattlePanel {
    /**
     * Read once when the class loads; the return button grows with the screen at 5 pixels per 240
     * of width on each side.
     */
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int buttonWidth = 40 + 2 * (5 * screenWidth / 240);

    private static final String LIST = "hurdlelist";

    /** The stage row chosen last, -1 for none. */
    static int hurdleIndex = -1;

    /** The side shown (0 attack, 1 defence), its page (from 0) and its number of pages. */
    private static int side;
    private static int page;
    private static int pageCount;
    /** The elapsed time at which the stages can be fought again; 0 when they can now. */
    private static long waitEnd;

    /** The stages of the page shown, all of one length; null until the list has arrived. */
    private static short[] hurdleIds;
    private static String[] hurdleNames;
    private static short[] hurdleLevels;
    private static byte[] hurdleStates;
    private static String[] hurdleRewards;

    /** The list box and the return button, laid out by open. */
    private static short[] listRect;
    private static int[] returnRect;
    private static int rowHeight;

    /**
     * Opens the panel on a page (from 0) of a side and asks for it. The list is laid out when it
     * arrives.
     */
    public static void open(int newSide, int newPage) {
        side = newSide;
        page = newPage;
        int buttonHeight = TipPanel.getFrameHeight(8);
        rowHeight = 3 * UiDraw.getFontHeight();
        if (rowHeight < 60) {
            rowHeight = 60;
        }
        listRect = new short[]{(short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 5), (short) (TipPanel.panelWidth - 15),
                (short) (TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight - 10 - UiDraw.getFontHeight() - TipPanel.contentY - 5)};
        returnRect = new int[]{TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, TipPanel.panelY + TipPanel.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        hurdleIds = null;
        ListManager.removeList(LIST);
        GameScreen.skipFrame = true;
        requestList();
    }

    private static void requestList() {
        String key = "reqCityHurdleList";
        DataReader.createOutput(key);
        DataReader.writeByte(key, (byte) side);
        DataReader.writeByte(key, (byte) page);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1900, payload);
        TipPanel.showInfoDialog(LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null));
    }

    /**
     * Reply 0x8900: a page of stages. The cursor goes to hurdleIndex when that row is on the page.
     */
    public static void onPacket8900(String key) {
        TipPanel.setTipVisible(false);
        if (DataReader.readByte2(key) != 0) {
            TipPanel.showSureDialog(DataReader.readUTF2(key));
            return;
        }
        side = DataReader.readByte2(key);
        page = DataReader.readByte2(key);
        pageCount = DataReader.readByte2(key);
        int seconds = DataReader.readInt2(key);
        waitEnd = seconds > 0 ? GameStateMachine.getElapsed() + seconds * 1000L : 0L;
        int count = DataReader.readByte2(key);
        hurdleIds = new short[count];
        hurdleNames = new String[count];
        hurdleLevels = new short[count];
        hurdleStates = new byte[count];
        hurdleRewards = new String[count];
        for (int i = 0; i < count; i++) {
            hurdleIds[i] = DataReader.readShort2(key);
            hurdleNames[i] = DataReader.readUTF2(key);
            hurdleLevels[i] = DataReader.readShort2(key);
            hurdleStates[i] = DataReader.readByte2(key);
            hurdleRewards[i] = DataReader.readUTF2(key);
        }
        ListManager.removeList(LIST);
        if (ListManager.addList(LIST, listRect) == 0) {
            for (int i = 0; i < count; i++) {
                ListManager.setItemSize(LIST, rowHeight);
            }
        }
        ListManager.selectItem(LIST, hurdleIndex >= 0 && hurdleIndex < count ? hurdleIndex : 0);
    }

    /**
     * The panel's input, once a frame. Returns 0 to leave and -1 to stay. A dialog takes all input
     * until it is answered.
     */
    public static int update() {
        if (TipPanel.tipVisible) {
            if (TipPanel.checkTipResult() >= 0) {
                TipPanel.tipVisible = false;
            }
            return -1;
        }
        if (WindowRegistry.fillRect(1, returnRect[0], returnRect[1], returnRect[2], returnRect[3]) || WindowRegistry.isKeyPressed(262144)) {
            TipPanel.markActionTime();
            WindowRegistry.clearInput();
            ListManager.removeList(LIST);
            return 0;
        }
        if (WindowRegistry.isKeyPressed(4)) {
            WindowRegistry.clearInput();
            if (page > 0) {
                page--;
                requestList();
            } else if (side == 1) {
                side = 0;
                requestList();
            }
            return -1;
        }
        if (WindowRegistry.isKeyPressed(8)) {
            WindowRegistry.clearInput();
            if (page + 1 < pageCount) {
                page++;
                requestList();
            } else if (side == 0) {
                side = 1;
                page = 0;
                requestList();
            }
            return -1;
        }
        if (hurdleIds == null || hurdleIds.length == 0) {
            return -1;
        }
        int result = ListManager.handleInput(LIST, 3);
        if (result >= 10000) {
            challenge(result - 10000);
        }
        return -1;
    }

    /**
     * Challenges the stage of a row: a locked stage is refused here, an open or passed one is
     * asked for (0x1904) and the waiting dialog stays until its battle begins.
     */
    private static void challenge(int row) {
        hurdleIndex = row;
        if (hurdleStates[row] == 0) {
            TipPanel.showSureDialog(LocaleStrings.localize(1924, "di_\u6807\u9898\u672a\u5f00\u542f", null));
            return;
        }
        String key = "reqCityHurdleChallenge";
        DataReader.createOutput(key);
        DataReader.writeByte(key, (byte) side);
        DataReader.writeShort(key, hurdleIds[row]);
        byte[] payload = DataReader.toByteArray(key);
        DataReader.closeOutput(key);
        PacketBatch.addPayload((short) 0x1904, payload);
        TipPanel.showInfoDialog(LocaleStrings.localize(1938, "di_\u63d0\u793a\u8fdb\u5165\u6218\u6597", null));
    }

    /**
     * Reply 0x8904 to a challenge: on success the battle data follows and BattleLoader takes the
     * waiting dialog down; otherwise the message is shown.
     */
    public static void onPacket8904(String key) {
        byte result = DataReader.readByte2(key);
        String text = DataReader.readUTF2(key);
        if (result != 0) {
            showText(text);
        }
    }

    /**
     * Runs every frame in the game states: once the waiting time is over, the list shown is asked
     * for again, so that the stages it reopens show as open.
     */
    public static void tick() {
        if (waitEnd > 0L && GameStateMachine.getElapsed() >= waitEnd) {
            waitEnd = 0L;
            if (GameStateMachine.getState() == 60) {
                requestList();
            }
        }
    }

    /**
     * The panel's frame: the title, the stage rows (name and level, state, reward), the page and
     * the waiting time under them, the return button and, over it all, any dialog.
     */
    public static void render() {
        if (GameScreen.skipFrame) {
            GameScreen.skipFrame = false;
            GameScreen.drawBox(GameScreen.paletteGroups[GameScreen.getDisplayMode()][0], GameScreen.paletteGroups[GameScreen.getDisplayMode()][1], 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        }
        GameScreen.showMessage(LocaleStrings.localize(2216, "di_\u95ef\u5173", null));
        int listX = listRect[0];
        int listY = listRect[1];
        int listWidth = listRect[2];
        int listHeight = listRect[3];
        if (hurdleIds == null || hurdleIds.length == 0) {
            TipPanel.drawWindow(5, listX, listY, listWidth, listHeight);
            TipPanel.drawOutlinedText(hurdleIds == null ? LocaleStrings.localize(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
                    : LocaleStrings.localize(5, "di_\u5217\u8868\u4e3a\u7a7a", null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList(LIST, listX + listWidth + 2, listY, listHeight);
            int[] oldClip = UiDraw.getClip();
            UiDraw.setClip(listX, listY - 3, listWidth, listHeight + 3);
            int scroll = ListManager.getList(LIST)[4];
            int selected = ListManager.getSelected(LIST);
            int lineHeight = UiDraw.getFontHeight();
            for (int i = 0; i < hurdleIds.length; i++) {
                int offset = ListManager.getItemOffset(LIST, i) - scroll;
                if (offset >= listHeight || offset + rowHeight <= 0) {
                    continue;
                }
                int rowY = listY + offset;
                TipPanel.drawWindow(5, listX, rowY, listWidth, rowHeight);
                int gap = (rowHeight - 3 * lineHeight) / 4;
                UiDraw.drawText(hurdleNames[i] + "(" + LocaleStrings.localize(223, "di_\u7b49\u7ea7", null) + hurdleLevels[i] + ")", listX + 5, rowY + gap, 0, 16383799);
                UiDraw.drawText(LocaleStrings.localize(1978, "di_\u6807\u9898\u72b6\u6001", null) + ":" + stateText(hurdleStates[i]), listX + 5, rowY + 2 * gap + lineHeight, 0, 15204202);
                UiDraw.drawText(LocaleStrings.localize(1915, "di_\u6807\u9898\u4efb\u52a1\u5956\u52b1", null) + ":" + hurdleRewards[i], listX + 5, rowY + 3 * gap + 2 * lineHeight, 0, 3381657);
                if (i == selected) {
                    TipPanel.drawWindow(3, listX - 2, rowY - 3, listWidth + 4, rowHeight + 6);
                }
            }
            UiDraw.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        int footerY = listY + listHeight + 5;
        UiDraw.drawText((page + 1) + "/" + (pageCount < 1 ? 1 : pageCount), listX + 5, footerY, 0, 13421772);
        if (waitEnd > 0L) {
            long left = (waitEnd - GameStateMachine.getElapsed()) / 1000L;
            String wait = LocaleStrings.localize(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", null) + ":" + TipPanel.formatTime(left < 0L ? 0L : left);
            UiDraw.drawText(wait, listX + listWidth - UiDraw.stringWidth(wait), footerY, 0, 13421772);
        }
        TipPanel.drawIconPanel(returnRect[0], returnRect[1], 8, returnRect[2], 2547, false);
        if (TipPanel.isTipShowing()) {
            TipPanel.drawTip();
        }
    }

    /** 0 locked, 1 open, 2 passed. */
    private static String stateText(int state) {
        if (state == 0) {
            return LocaleStrings.localize(1924, "di_\u6807\u9898\u672a\u5f00\u542f", null);
        }
        if (state == 2) {
            return LocaleStrings.localize(1926, "di_\u6807\u9898\u5df2\u5b8c\u6210", null);
        }
        return LocaleStrings.localize(1925, "di_\u6807\u9898\u672a\u5b8c\u6210", null);
    }

    // ---- replies that carry a result and a message

    /**
     * Hides the waiting dialog, and shows the reply's message when there is one.
     */
    private static void showText(String text) {
        TipPanel.setTipVisible(false);
        if (!text.equals("")) {
            TipPanel.showSureDialog(text);
        }
    }

    private static void showResult(String key) {
        DataReader.readByte2(key);
        showText(DataReader.readUTF2(key));
    }

    public static void onPacket8902(String key) {
        showResult(key);
    }

    public static void onPacket8906(String key) {
        showResult(key);
    }

    public static void onPacket8908(String key) {
        showResult(key);
    }

    public static void onPacket890A(String key) {
        showResult(key);
    }

    public static void onPacket890C(String key) {
        showResult(key);
    }

    public static void onPacket890E(String key) {
        showResult(key);
    }

    public static void onPacket8910(String key) {
        showResult(key);
    }

    public static void onPacket8912(String key) {
        showResult(key);
    }

    public static void onPacket8914(String key) {
        showResult(key);
    }
}
