/*
 * Builds, lays out and draws three login-flow panels: a registration page, a real-name form with
 * two text fields, and a role-creation screen with avatar arrows, gender toggles, a name field and
 * buttons. All state is static and shared: the centred panel origin and sizes, the typed strings,
 * the menu keys used with MenuManager, and a blink counter that both cursor-drawing methods
 * advance. initRealNameForm must run before runRealNameInput and drawRealNameForm, because it
 * builds fcmBounds and the menu group they read. initRoleScreen computes panelBounds, nameRect and
 * avatarRect before calling layoutRoleButtons, which places its menu items from them;
 * updateRoleScreen then handles input each frame. Text typed into WindowRegistry input windows is
 * copied back into these fields only when it is non-empty.
 */
package unnamed;

public final class LoginScreen {
    public static byte state;
    private static byte lastAction = -1;
    private static boolean countryQueried = false;
    private static boolean busy = false;
    private static boolean contentLoaded;
    private static byte pendingState;
    private static byte iosBonusFlag;
    private static int lineHeight;
    private static int rowGap;
    static int panelWidth = 360;
    static int panelHeight2 = 240;
    /**
     * The panel is centred once, when the class initialises, from the screen size and the 360x240
     * defaults; for example, a width of 800 gives (800-360)/2 = 220.
     */
    static int originX = (ThreadUtil.getScreenWidth() - LoginScreen.panelWidth) / 2;
    static int originY = (ThreadUtil.getScreenHeight() - LoginScreen.panelHeight2) / 2;
    private static String infoPanelKey = "infopanelbegin";
    static int footerHeight;
    private static int buttonHeight;
    private static int buttonHeight2;
    private static int buttonWidth;
    private static int buttonWidth2;
    private static int buttonWidth3;
    static int padding;
    /**
     * This one counter drives the cursor blink on both the registration page and the real-name
     * form, so drawing both in the same frame advances it twice.
     */
    private static int blinkTick;
    public static String accountName2 = "";
    private static String password = "";
    private static String hintText = "";
    private static long lastUpdateTime;
    private static int actionCode;
    private static String accountLengthText = "";
    private static int regRowGap;
    private static String regeditKey = "comlistregedit";
    private static String accountText = "";
    private static String defaultKey = "";
    private static String confirmText = "";
    private static boolean showHint = true;
    private static String fcmListKey = "commonlistFCMMain";
    private static short[] fcmBounds;
    private static String realNameTitle = "";
    private static int fcmFieldWidth;
    /**
     * Index 0 holds the name and index 1 holds the ID number; drawRealNameForm fills both from
     * their input windows.
     */
    public static String[] fcmInputs = {"", ""};
    private static byte resultCode;
    private static int panelWidth2;
    private static int panelHeight;
    /**
     * Exactly one entry is true. Entry 0 limits buttonIndex to 4..7 in updateRoleScreen, and entry
     * 1 limits it to 0..3.
     */
    private static boolean[] genderChoices = {true, false};
    private static byte nextState2;
    private static boolean hasCredentials = false;
    private static int[] panelBounds;
    private static int rowSpacing2;
    private static String createRoleKey = "comlistcreaterole";
    private static short[] nameRect;
    private static short[] avatarRect;
    private static String roleName = "";
    private static int indent;
    private static int maxNameWidth;
    /**
     * This indexes both buttonIds and buttonIdsLarge, so it must stay within 0..7.
     */
    private static int buttonIndex;
    /**
     * These two tables run in parallel. The large table is used when CopyerList.getMode() is 1 and
     * the screen is at least 800x480.
     */
    private static short[] buttonIds = {128, 129, 130, 131, 132, 717, 718, 719};
    private static short[] buttonIdsLarge = {5724, 5725, 5726, 5727, 5832, 5833, 5834, 5835};
    private static String countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
    private static long countryId = 1L;
    private static int roleIndex;
    private static String roleListKey = "createrolelist";
    private static long deadline;
    private static short[] listBounds2;
    private static int hintY;
    /**
     * updateRoleScreen compares this with its initial localized value to tell whether a selection
     * has been made yet.
     */
    private static String countryPrompt = LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null);
    private static byte loginMode;
    private static byte countryState2;
    static String[][] serverIds;
    /**
     * Draws the registration panel each frame: the menu, the three row icons, the scrolling length
     * hint, the wrapped info text, the three input values with a blinking cursor, and the
     * agreement checkbox line.
     */
    private static void drawRegisterPage(){
    	TipPanel.drawWindow(13, originX, originY, panelWidth, panelHeight2);
		String[] regeditItemIds={"regeditAccountInput","regeditpasswordInput","regeditpasswordagain","regeditchoosebox","regediting","regeditreturn","regeditGuest","regeditIntrodution"};
		MenuManager.renderMenu(regeditKey, true, false);
		// The icons are centred using the width of image 4420 plus rowGap: x = originX +
		// (panelWidth - w - rowGap)/2.
		int w=GameScreen2.getTileX(4420, 0);
		
		GameScreen2.drawImage(4420, originX+(panelWidth-w-rowGap)/2, MenuManager.getItemY(regeditKey, regeditItemIds[0])+3, 0);
		GameScreen2.drawImage(4416, originX+(panelWidth-w-rowGap)/2, MenuManager.getItemY(regeditKey, regeditItemIds[1])+3, 0);
		GameScreen2.drawImage(4421, originX+(panelWidth-w-rowGap)/2, MenuManager.getItemY(regeditKey, regeditItemIds[2])+3, 0);
		
		// Scrolling is turned on only when the hint is wider than the text area less 8 pixels,
		// that is, panelWidth - 28.
		ScrollTextManager.showScrollText("regeditStrTip", accountLengthText, originX+10, originY+regRowGap+3, panelWidth-20, UiDraw.stringWidth(accountLengthText) > panelWidth-20-8, 0xdeb887);
	    UiDraw.setColor(GameScreen.palette[0]);
		// When the timer reports state 3, lastUpdateTime is moved to now, which restarts the
		// two-unit interval measured from it.
		int state=ImageCache.updateTimer(infoPanelKey, 2L, lastUpdateTime);
		if(state == 3){
			lastUpdateTime = GameStateMachine.getElapsed();
		}
		short[] infoPanel=ImageCache.getEntry(infoPanelKey);
		// Entry 5 of the info panel is its height. The wrapped hint is given a range that ends
		// footerHeight + regRowGap below the return button's top and starts that height above it.
		int infoPanelH=infoPanel[5];
		UiDraw.getWrappedTextBottom(hintText, originX+(panelWidth-buttonWidth2)/2, MenuManager.getItemY(regeditKey, regeditItemIds[5])+footerHeight+regRowGap-infoPanelH, originX+(panelWidth-buttonWidth2)/2, MenuManager.getItemY(regeditKey, regeditItemIds[5])+footerHeight+regRowGap, buttonWidth2, 4*GameScreen.fontHeight);	
		
		String accountTextTemp=accountText;
		// A non-empty password always shows six asterisks whatever its length, and an empty one
		// shows as empty. The cursor is therefore placed after the mask, not after the real text.
		String pwTextTemp		=defaultKey.length()>0?"******":defaultKey;
		String pwTextAgainTemp	=confirmText.length()>0?"******":confirmText;
		
		// blinking text cursor in the focused input field
		blinkTick++;
		// The cursor shows only while one of items 0 to 3 is selected and blinkTick % 40 < 20,
		// which gives 20 frames on and 20 off. The reset check runs only in the on phase, so the
		// first reset to 0 happens at 320, because 301 to 319 fall in the off phase.
		if((MenuManager.getSelected(regeditKey) == 0 || MenuManager.getSelected(regeditKey) == 1 || MenuManager.getSelected(regeditKey) == 2 || MenuManager.getSelected(regeditKey) == 3) && blinkTick % 40 < 20) {
			if(blinkTick > 300) {
				blinkTick = 0;
			}
			// Item 3, the checkbox, keeps w1 = 0, so its cursor sits 5 pixels from the item's left
			// edge.
			for(int i1 = 0;i1< 4;i1++){
				if(i1 == MenuManager.getSelected(regeditKey)){			
					int w1=0;
					if(i1 == 1){
						w1 = UiDraw.stringWidth(pwTextTemp);
					}else if(i1 == 2){
						w1 = UiDraw.stringWidth(pwTextAgainTemp);
					}else if(i1 == 0){
						w1 = UiDraw.stringWidth(accountTextTemp);
					}							
					// The cursor is centred vertically in the height of tile 4434, the same tile
					// initRoleScreen uses to set lineHeight.
					UiDraw.drawText("|", MenuManager.getItemX(regeditKey, regeditItemIds[i1])+5+w1, MenuManager.getItemY(regeditKey, regeditItemIds[i1])+(GameScreen2.getTileY(4434,0)-UiDraw.getFontHeight())/2, 0);	
				}
			}
		}
		// The values are centred vertically using lineHeight, which only initRoleScreen sets in
		// this class.
		UiDraw.drawText(accountTextTemp, MenuManager.getItemX(regeditKey, regeditItemIds[0])+5, MenuManager.getItemY(regeditKey, regeditItemIds[0])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		UiDraw.drawText(pwTextTemp,	   MenuManager.getItemX(regeditKey, regeditItemIds[1])+5, MenuManager.getItemY(regeditKey, regeditItemIds[1])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		UiDraw.drawText(pwTextAgainTemp, MenuManager.getItemX(regeditKey, regeditItemIds[2])+5, MenuManager.getItemY(regeditKey, regeditItemIds[2])+(lineHeight-GameScreen.fontHeight)/2, 0, GameScreen.palette[0]);
		GameScreen2.drawImage(4466, MenuManager.getItemX(regeditKey, regeditItemIds[3]), MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0);
		final String s=LocaleStrings.localize(1376, "di_\u540c\u610f", null);
		String s2=LocaleStrings.localize(1374, "di_\u7528\u6237\u534f\u8bae", null);
		UiDraw.drawText(s, MenuManager.getItemX(regeditKey, regeditItemIds[3])+GameScreen2.getTileX(4466, 0)+5, MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0, 0xff7f50);
		// The agreement link turns red while item 4 is selected. The underline below is drawn in
		// the same colour, starting after the width of s and spanning the width of s2.
		UiDraw.drawText(s2, MenuManager.getItemX(regeditKey, regeditItemIds[3])+UiDraw.stringWidth(s)+GameScreen2.getTileX(4466, 0)+5, MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0, MenuManager.getSelected(regeditKey) == 4?0xff0000:GameScreen.palette[0]);
		
		int xTemp=MenuManager.getItemX(regeditKey, regeditItemIds[3])+GameScreen2.getTileX(4466, 0)+5;
		int yTemp=MenuManager.getItemY(regeditKey, regeditItemIds[3]);
		if(MenuManager.getSelected(regeditKey)==4){
			UiDraw.setColor(0xff0000);
		}else{
			UiDraw.setColor(GameScreen.palette[0]);
		}
		UiDraw.drawLine(xTemp+UiDraw.stringWidth(s), yTemp+GameScreen.fontHeight, xTemp+UiDraw.stringWidth(s)+UiDraw.stringWidth(s2), yTemp+GameScreen.fontHeight);	
		// When showHint is true, image 4465 is drawn over the checkbox image at the same spot.
		if(showHint){
			GameScreen2.drawImage(4465, MenuManager.getItemX(regeditKey, regeditItemIds[3]), MenuManager.getItemY(regeditKey, regeditItemIds[3]), 0);
		}
	
	}
	public static void setResultCode(final byte resultCode) {
        LoginScreen.resultCode = 1;
    }
	/**
	 * Returns the stored result code, which is 0 until setResultCode runs.
	 */
	public static byte getResultCode(){
		return LoginScreen.resultCode;
	}
	/**
	 * Builds the real-name form. It centres a box half the screen wide and six font lines plus
	 * extraHeight tall; with an 800x480 screen, fontHeight 16 and extraHeight 20, that gives a
	 * 400x116 box at (200, 182) and a 200-pixel field width. It then rebuilds the fcmListKey menu
	 * with two fields and two buttons. Removing the menu before adding the group lets repeated
	 * calls replace the items instead of adding to them.
	 */
	public static void initRealNameForm() {
        LoginScreen.realNameTitle = LocaleStrings.localize(1573, "di_\u771f\u5b9e\u59d3\u540d", null) + "\uff1a";
        final int height = GameScreen.fontHeight * 6 + GameScreen.margin;
        final int width2 = GameScreen.screenWidth / 2;
        final short x2 = (short)((GameScreen.screenWidth - width2) / 2);
        final short x3 = (short)((GameScreen.screenHeight - height) / 2);
        final int width3 = width2;
        final int height2 = height;
        LoginScreen.fcmBounds = new short[] { x2, x3, (short)width3, (short)height2 };
        LoginScreen.fcmFieldWidth = LoginScreen.fcmBounds[2] / 2;
        final String s = LocaleStrings.localize(2043, "di_\u6807\u9898\u65e0", null);
        final int w1 = UiDraw.stringWidth(s);
        final int height4 = TipPanel.measureText(LoginScreen.realNameTitle, LoginScreen.fcmBounds[2] - 10);
        MenuManager.removeMenu(LoginScreen.fcmListKey, true);
        MenuManager.addGroup(LoginScreen.fcmListKey);
        final String[] array = { "FCMName", "FCMId", "sureFCM", "returnFCM" };
        final short[] array2 = { -1, -1, -1, -1 };
        final String[] array3 = { "\u59d3\u540d", "\u8eab\u4efd\u8bc1\u53f7\u7801", "\u63d0\u4ea4", "\u8fd4\u56de" };
        CommandQueue.addSimpleCommand(array[0], LoginScreen.fcmFieldWidth, GameScreen.fontHeight);
        CommandQueue.addSimpleCommand(array[1], LoginScreen.fcmFieldWidth, GameScreen.fontHeight);
        CommandQueue.addPositionedCommand(array[2], 8, array2[2], array2[2], array3[2], GameScreen.buttonWidth);
        CommandQueue.addPositionedCommand(array[3], 8, array2[3], array2[3], array3[3], GameScreen.buttonWidth);
        // The first field starts below the wrapped title's height plus one and a half font lines.
        // The second field is fontHeight + 10 lower, and both buttons sit two font lines less 4
        // pixels below that.
        int n2 = LoginScreen.fcmBounds[1] + height4 + GameScreen.fontHeight + GameScreen.fontHeight / 2;
        // The name field is pushed right by the width of its label plus the width of string 2043.
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[0], LoginScreen.fcmBounds[0] + 5 + UiDraw.stringWidth(LocaleStrings.localize(1575, "di_\u59d3\u540d", null) + "\uff1a") + w1, n2);
        n2 += (GameScreen.fontHeight + 10);
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[1], LoginScreen.fcmBounds[0] + 5 + UiDraw.stringWidth(LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null) + "\uff1a"), n2);
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[2], LoginScreen.fcmBounds[0] + 2, n2 + (GameScreen.fontHeight * 2 - 4));
        // The return button is right-aligned, 2 pixels inside the box edge, and the submit button
        // is 2 pixels inside the left edge.
        MenuManager.addItemAt(LoginScreen.fcmListKey, array[3], LoginScreen.fcmBounds[0] + LoginScreen.fcmBounds[2] - 2 - GameScreen.buttonWidth, n2 + (GameScreen.fontHeight * 2 - 4));
    }

    /**
     * Handles one frame of form input. It returns the selected index when a button item is
     * confirmed; otherwise it returns -1, including when a field's input window was opened.
     */
    public static int runRealNameInput() {
        int actionState;
        String s;
        // When no action is pending, a polled menu id ending in "2" is treated as a confirm
        // (action state 2).
        if ((actionState = TipPanel.getActionState()) == 0 && !(s = MenuManager.pollSelection(LoginScreen.fcmListKey, 3)).endsWith("1") && s.endsWith("2")) {
            actionState = 2;
        }
        if (actionState == 2) {
            // Confirming field 0 or field 1 opens a text-input window seeded with that field's
            // current value, and does not return the index.
            if (MenuManager.getSelected(LoginScreen.fcmListKey) == 0) {
                WindowRegistry.addWindowOfType(0, "FCMNameinput", LocaleStrings.localize(1575, "di_\u59d3\u540d", null), LoginScreen.fcmInputs[0], 0, 1, 20, 0, false);
            }
            else {
                if (MenuManager.getSelected(LoginScreen.fcmListKey) != 1) {
                    return MenuManager.getSelected(LoginScreen.fcmListKey);
                }
                WindowRegistry.addWindowOfType(0, "FCMIdinput", LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null), LoginScreen.fcmInputs[1], 0, 18, 18, 3, false);
            }
        }
        return -1;
    }

    /**
     * Draws the real-name form each frame and first copies back any input-window text. Empty
     * window text leaves the stored value as it is, so a field cannot be cleared this way.
     */
    public static void drawRealNameForm() {
        final String windowText = WindowRegistry.getWindowText("FCMNameinput");
        if (!windowText.equals("")) {
            LoginScreen.fcmInputs[0] = windowText;
        }
        final String windowText2 = WindowRegistry.getWindowText("FCMIdinput");
        if (!windowText2.equals("")) {
            LoginScreen.fcmInputs[1] = windowText2;
        }
        final String[] array = { "FCMName", "FCMId", "sureFCM", "returnFCM" };
        TipPanel.drawWindow(4, LoginScreen.fcmBounds[0], LoginScreen.fcmBounds[1], LoginScreen.fcmBounds[2], LoginScreen.fcmBounds[3]);
        // The inner window is inset by 2 pixels on each side and shortened by extraHeight, which
        // leaves room at the bottom for the buttons.
        TipPanel.drawWindow(5, LoginScreen.fcmBounds[0] + 2, LoginScreen.fcmBounds[1] + 2, LoginScreen.fcmBounds[2] - 4, LoginScreen.fcmBounds[3] - 4 - GameScreen.margin);
        UiDraw.getWrappedTextBottom(LoginScreen.realNameTitle, LoginScreen.fcmBounds[0] + 10, LoginScreen.fcmBounds[1] + GameScreen.fontHeight, LoginScreen.fcmBounds[0] + 10, LoginScreen.fcmBounds[1] + GameScreen.fontHeight, LoginScreen.fcmBounds[2] - 10, LoginScreen.fcmBounds[3]);
        MenuManager.renderMenu(LoginScreen.fcmListKey, true, false);
        final String s = LocaleStrings.localize(1574, "di_\u59d3", null);
        final String s2 = LocaleStrings.localize(1584, "di_\u540d", null) + "\uff1a";
        final String s3 = LocaleStrings.localize(1578, "di_\u8eab\u4efd\u8bc1", null) + "\uff1a";
        // The name label is drawn in two pieces: s at the left margin, then s2 offset by the width
        // of string 1575.
        UiDraw.drawText(s, LoginScreen.fcmBounds[0] + 10, MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(s2, LoginScreen.fcmBounds[0] + 10 + UiDraw.stringWidth(LocaleStrings.localize(1575, "di_\u59d3\u540d", null)), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(s3, LoginScreen.fcmBounds[0] + 10, MenuManager.getItemY(LoginScreen.fcmListKey, array[1]), 0, GameScreen.palette[0]);
        // Each field gets an underline fcmFieldWidth long, fontHeight - 2 pixels below the item's
        // top.
        UiDraw.drawLine(MenuManager.getItemX(LoginScreen.fcmListKey, array[0]), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]) + GameScreen.fontHeight - 2, MenuManager.getItemX(LoginScreen.fcmListKey, array[0]) + LoginScreen.fcmFieldWidth, MenuManager.getItemY(LoginScreen.fcmListKey, array[0]) + GameScreen.fontHeight - 2);
        UiDraw.drawLine(MenuManager.getItemX(LoginScreen.fcmListKey, array[1]), MenuManager.getItemY(LoginScreen.fcmListKey, array[1]) + GameScreen.fontHeight - 2, MenuManager.getItemX(LoginScreen.fcmListKey, array[1]) + LoginScreen.fcmFieldWidth, MenuManager.getItemY(LoginScreen.fcmListKey, array[1]) + GameScreen.fontHeight - 2);
        ++LoginScreen.blinkTick;
        // The blink uses the same 20-on/20-off rule and reset as the registration page, and the
        // same blinkTick.
        if ((MenuManager.getSelected(LoginScreen.fcmListKey) == 0 || MenuManager.getSelected(LoginScreen.fcmListKey) == 1) && LoginScreen.blinkTick % 40 < 20) {
            if (LoginScreen.blinkTick > 300) {
                LoginScreen.blinkTick = 0;
            }
            final byte selected = MenuManager.getSelected(LoginScreen.fcmListKey);
            // The selected index, 0 or 1 here, picks both the item id and the text whose width
            // places the cursor.
            UiDraw.drawText("|", MenuManager.getItemX(LoginScreen.fcmListKey, array[selected]) + UiDraw.stringWidth(LoginScreen.fcmInputs[selected]), MenuManager.getItemY(LoginScreen.fcmListKey, array[selected]), 0);
        }
        UiDraw.drawText(LoginScreen.fcmInputs[0], MenuManager.getItemX(LoginScreen.fcmListKey, array[0]), MenuManager.getItemY(LoginScreen.fcmListKey, array[0]), 0, GameScreen.palette[0]);
        UiDraw.drawText(LoginScreen.fcmInputs[1], MenuManager.getItemX(LoginScreen.fcmListKey, array[1]), MenuManager.getItemY(LoginScreen.fcmListKey, array[1]), 0, GameScreen.palette[0]);
    }
    /**
     * Registers the "treaty" viewport in ImageCache. Its content width is panelWidth2 - 25 and its
     * content height is the text's measured wrapped height; the text itself is only measured here.
     * The old entry is removed first, so calling this again replaces it.
     */
    private static void showTreatyDialog(final String s) {
        final String s2 = "treaty";
        ImageCache.removeEntry("treaty");
        ImageCache.addEntry(s2, new short[] { (short)(LoginScreen.originX + LoginScreen.padding + 5), (short)(LoginScreen.originY + 10 + 5), (short)(LoginScreen.panelWidth2 - 5), (short)(LoginScreen.panelHeight - 20 - LoginScreen.buttonHeight2 - 5) });
        final int measureText = TipPanel.measureText(s, LoginScreen.panelWidth2 - 25);
        ImageCache.setSize(s2, LoginScreen.panelWidth2 - 25, measureText);
    }

    /**
     * Restores the role-creation defaults. The empty loop keeps calling MathUtil.absolute(7) until
     * the result is at least 4, which leaves buttonIndex in the range tied to genderChoices[0],
     * set true below.
     */
    private static void resetRoleState() {
        LoginScreen.roleName = "";
        LoginScreen.countryName = LocaleStrings.localize(1958, "di_\u56fd\u6c49", null);
        for (LoginScreen.buttonIndex = MathUtil.absolute(7); LoginScreen.buttonIndex < 4; LoginScreen.buttonIndex = MathUtil.absolute(7)) {}
        LoginScreen.countryId = 1L;
        LoginScreen.genderChoices[0] = true;
        LoginScreen.genderChoices[1] = false;
    }

    /**
     * Lays out the role-creation screen and must run before updateRoleScreen. When hasCredentials
     * is set, password must have at least two characters, because substring(0, 2) throws
     * otherwise.
     */
    private static void initRoleScreen() {
        String format = "";
        if (LoginScreen.hasCredentials) {
            format = LocaleStrings.localize(1579, "re_\u5bc6\u4fdd\u8d44\u6599", new String[][]{{"\u541b\u4e3b\u540d", LoginScreen.accountName2}, { "\u5bc6\u7801", LoginScreen.password.substring(0, 2) + "***" }});
        }
        final int measureText = TipPanel.measureText(format, LoginScreen.panelWidth - 2 * LoginScreen.padding);
        setPanelSize(LoginScreen.panelWidth + 55, 240 + measureText);
        LoginScreen.indent = LoginScreen.panelWidth / 24;
        LoginScreen.blinkTick = 0;
        GameScreen2.getTileY(4464, 0);
        int n;
        // In the large-screen mode, the avatar area height n is the large button tile's height
        // plus two font lines, and the panel grows by how much that exceeds the default. Otherwise
        // n is 3/8 of panelHeight2, for example 90 for 240.
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            final int b = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            n = b + 2 * GameScreen.fontHeight;
            setPanelSize(LoginScreen.panelWidth + 40, LoginScreen.panelHeight2 + (n - 3 * LoginScreen.panelHeight2 / 8));
        }
        else {
            n = 3 * LoginScreen.panelHeight2 / 8;
        }
        // The leftover height is split into four gaps. For example, with panelHeight2 240, n 90,
        // fontHeight 16, buttonHeight 30 and footerHeight 20, the gap is (240-90-80-30-20)/4 = 5.
        LoginScreen.rowSpacing2 = (LoginScreen.panelHeight2 - n - 5 * GameScreen.fontHeight - LoginScreen.buttonHeight - LoginScreen.footerHeight) / 4;
        final int[] panelBounds = new int[4];
        panelBounds[0] = LoginScreen.originX + LoginScreen.padding + 10;
        // The avatar area is placed up from the panel bottom by three gaps, the button and footer
        // heights, and its own height n. It is inset padding + 10 on both sides.
        panelBounds[1] = LoginScreen.originY + LoginScreen.panelHeight2 - 3 * LoginScreen.rowSpacing2 - LoginScreen.buttonHeight - LoginScreen.footerHeight - n;
        panelBounds[2] = LoginScreen.panelWidth - 2 * (LoginScreen.padding + 10);
        panelBounds[3] = n;
        LoginScreen.panelBounds = panelBounds;

        LoginScreen.lineHeight = GameScreen2.getTileY(4434, 0);

        int buttonH = GameScreen2.getTileY(LoginScreen.buttonIds[0], 0);
        int avatarW = GameScreen2.getTileX(LoginScreen.buttonIds[0], 0);
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            buttonH = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            avatarW = GameScreen2.getTileX(LoginScreen.buttonIdsLarge[0], 0);
        }
        final int b2 = GameScreen2.getTileY(4468, 0);
        final int b3 = GameScreen2.getTileX(4468, 0);
        // The two rectangles share a y that centres the arrow image (tile 4468) against the
        // avatar. (panelBounds[3] - buttonH - fontHeight)/2 gives the top of the
        // avatar-plus-caption block, and (buttonH - b2)/2 centres within it.
        final short[] nameRect = new short[4];
        nameRect[0] = (short)(LoginScreen.panelBounds[0] + 10);
        nameRect[1] = (short)(LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - buttonH - GameScreen.fontHeight) / 2 + (buttonH - b2) / 2);
        nameRect[2] = (short)b3;
        nameRect[3] = (short)b2;
        LoginScreen.nameRect = nameRect;
        final short[] avatarRect = new short[4];
        // The second rectangle starts after the first arrow and one avatar width, so the two
        // arrows flank the avatar image.
        avatarRect[0] = (short)(LoginScreen.panelBounds[0] + 10 + avatarW + b3);
        avatarRect[1] = (short)(LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - buttonH - GameScreen.fontHeight) / 2 + (buttonH - b2) / 2);
        avatarRect[2] = (short)b3;
        avatarRect[3] = (short)b2;
        LoginScreen.avatarRect = avatarRect;
        // layoutRoleButtons reads panelBounds, nameRect, avatarRect and indent, so it has to run
        // after they are assigned above.
        layoutRoleButtons();
        ListManager.removeList(LoginScreen.roleListKey);
        // The role list occupies the top of the panel, five font lines plus 3 pixels tall, one gap
        // below originY.
        LoginScreen.listBounds2 = new short[] { (short)(LoginScreen.originX + LoginScreen.padding), (short)(LoginScreen.originY + LoginScreen.rowSpacing2), (short)(LoginScreen.panelWidth - 2 * LoginScreen.padding - 10), (short)(5 * GameScreen.fontHeight + 3) };
        final int n2 = GameScreen.fontHeight - 2;
        ListManager.addList(LoginScreen.roleListKey, LoginScreen.listBounds2);
        ListManager.setItemSize(LoginScreen.roleListKey, n2);
        if (LoginScreen.hasCredentials) {
            ListManager.setItemSize(LoginScreen.roleListKey, n2);
        }
        // hintY is the wrapped height of the role prompt at the avatar area's width.
        LoginScreen.hintY = TipPanel.measureText(LocaleStrings.localize(1581, "di_\u8bf7\u8bbe\u89d2\u8272", null), LoginScreen.panelBounds[2]);
        ListManager.setItemSize(LoginScreen.roleListKey, LoginScreen.hintY);
        // This restores the menu selection remembered in roleIndex by updateRoleScreen.
        MenuManager.setSelected(LoginScreen.createRoleKey, LoginScreen.roleIndex);
        LoginScreen.deadline = GameStateMachine.getElapsed() + 5000L;
        // Setting this to 1 turns on the input-handling branch of updateRoleScreen.
        LoginScreen.nextState2 = 1;
    }

    /**
     * Runs one frame of role-creation input. While a tip is visible it only waits for that
     * dialog's result. In state 1 it handles the arrows, keys and menu; in state 5 it resends the
     * country request. It returns the menu index for choices 2 to 7 other than 2, 3 and 4, such as
     * entering the game, and returns -1 otherwise.
     */
    private static int updateRoleScreen() {
        if (TipPanel.tipVisible) {
            if (TipPanel.pollDialogResult() >= 0) {
                TipPanel.setTipVisible(false);
            }
        }
        else if (LoginScreen.nextState2 == 1) {
            final String windowText2;
            // Non-empty text from the name input window replaces roleName, which includes a name
            // produced by randomRoleName.
            if (!(windowText2 = WindowRegistry.getWindowText("RoleNameInput")).equals("")) {
                LoginScreen.roleName = windowText2;
            }

            byte choice;
            // A hit on either arrow sets choice to -1 and leaves the block, so key and menu
            // handling are skipped for that frame.
            selection: {
                int n;
                if ((n = TipPanel.getActionState()) == 0) {
                    // left arrow: previous avatar within the chosen gender's range
                    if (WindowRegistry.fillRect(1, LoginScreen.nameRect[0], LoginScreen.nameRect[1], LoginScreen.nameRect[2], LoginScreen.nameRect[3])) {
                        if (LoginScreen.genderChoices[0]) {
                            // With genderChoices[0] the index stays in 4..7, and with
                            // genderChoices[1] in 0..3. For example, 5 goes to 4 on the first left
                            // press and stays 4 on the next.
                            if (LoginScreen.buttonIndex > 4) {
                                --LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex > 0) {
                            --LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                        choice = -1;
                        break selection;
                    }
                    // right arrow: next avatar within the chosen gender's range
                    if (WindowRegistry.fillRect(1, LoginScreen.avatarRect[0], LoginScreen.avatarRect[1], LoginScreen.avatarRect[2], LoginScreen.avatarRect[3])) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex < LoginScreen.buttonIds.length - 1) {
                                ++LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex < 3) {
                            ++LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                        choice = -1;
                        break selection;
                    }
                    // Keys 8 and 4 repeat the right-arrow and left-arrow steps with the same
                    // bounds, but they do not skip the menu poll that follows.
                    if (WindowRegistry.isKeyPressed(8)) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex < LoginScreen.buttonIds.length - 1) {
                                ++LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex < 3) {
                            ++LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                    }
                    else if (WindowRegistry.isKeyPressed(4)) {
                        if (LoginScreen.genderChoices[0]) {
                            if (LoginScreen.buttonIndex > 4) {
                                --LoginScreen.buttonIndex;
                            }
                        }
                        else if (LoginScreen.genderChoices[1] && LoginScreen.buttonIndex > 0) {
                            --LoginScreen.buttonIndex;
                        }
                        WindowRegistry.clearInput();
                    }
                    final String id = MenuManager.pollSelection(LoginScreen.createRoleKey, 3);
                    LoginScreen.roleIndex = MenuManager.getSelected(LoginScreen.createRoleKey);
                    if (id.endsWith("2")) {
                        n = 2;
                    }
                }
                // Item 2 is the name field. Confirming it opens the input window seeded with
                // roleName instead of returning an index.
                if (n == 2) {
                    if (MenuManager.getSelected(LoginScreen.createRoleKey) != 2) {
                        choice = MenuManager.getSelected(LoginScreen.createRoleKey);
                    }
                    else {
                        WindowRegistry.addWindowOfType(0, "RoleNameInput", LocaleStrings.localize(1603, "di_\u89d2\u8272\u540d", null), LoginScreen.roleName, 0, 2, 10, 3, false);
                        choice = -1;
                    }
                }
                else {
                    choice = -1;
                }
            }
            if (choice == 0) {
                LoginScreen.genderChoices[0] = true;
                LoginScreen.genderChoices[1] = false;
                // Choice 0 selects gender entry 0. The empty loop redraws MathUtil.absolute(8)
                // until it is at least 4, matching that entry's 4..7 range.
                for (LoginScreen.buttonIndex = MathUtil.absolute(8); LoginScreen.buttonIndex < 4; LoginScreen.buttonIndex = MathUtil.absolute(8)) {}
            }
            else if (choice == 1) {
                LoginScreen.genderChoices[0] = false;
                LoginScreen.genderChoices[1] = true;
                // Choice 1 selects gender entry 1 and takes buttonIndex straight from
                // MathUtil.absolute(4).
                LoginScreen.buttonIndex = MathUtil.absolute(4);
            }
            else if (choice == 3) {
                randomRoleName();
            }
            else {
                if (choice != 4) {
                    return choice;
                }
                // If the prompt still equals its initial text, a type-0 notice is shown and
                // nothing is sent. Otherwise a type-1 dialog is shown, countryState2 is reset, and
                // the country data request is made.
                if (LoginScreen.countryPrompt.equals(LocaleStrings.localize(1580, "di_\u8bf7\u9009\u62e9", null))) {
                    TipPanel.showTypedDialog((byte)0, LocaleStrings.localize(1627, "di_\u63d0\u793a\u5148\u9009\u533a\u670d", null), (byte)0);
                }
                else {
                    TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1594, "di_\u56fd\u5bb6\u6570\u636e", null), (byte)0);
                    LoginScreen.countryState2 = 0;
                    requestCountryData(1, 3);
                }
            }
        }
        else if (LoginScreen.nextState2 == 5 && TipPanel.checkTipResult() == 0) {
            LoginScreen.loginMode = 0;
            sendCountryInfoRequest(PassportSession.getAccountPassword(), PassportSession.getAccountName(), AppConfig.getChannelNum());
            TipPanel.showTypedDialog((byte)1, LocaleStrings.localize(1611, "di_\u8054\u7f51\u52a0\u56fd\u5931\u8d25", null), (byte)0);
        }
        return -1;
    }

    // builds a random role name from up to three word parts
    private static void randomRoleName() {
        final String[] type1Items = StringTable.getType1Items();
        final String[] type2Items = StringTable.getType2Items();
        final String[] type3Items = StringTable.getType3Items();
        final String[] type4Items = StringTable.getType4Items();
        final String[] array3 = new String[3];
        // The first part always comes from the type-1 list. Each index comes from
        // MathUtil.absolute on that list's count, so it must stay below the array's length.
        array3[0] = type1Items[MathUtil.absolute(StringTable.countOfType((byte)1))];
        // Avatars 4 and up draw the second part from type 2 or type 4, and lower avatars from type
        // 3 or type 4, with one MathUtil.absolute(2) draw deciding between them.
        if (LoginScreen.buttonIndex >= 4) {
            if (MathUtil.absolute(2) == 0) {
                array3[1] = type2Items[MathUtil.absolute(StringTable.countOfType((byte)2))];
            }
            else {
                array3[1] = type4Items[MathUtil.absolute(StringTable.countOfType((byte)4))];
            }
        }
        else if (LoginScreen.buttonIndex < 4) {
            if (MathUtil.absolute(2) == 0) {
                array3[1] = type3Items[MathUtil.absolute(StringTable.countOfType((byte)3))];
            }
            else {
                array3[1] = type4Items[MathUtil.absolute(StringTable.countOfType((byte)4))];
            }
        }
        // The third part is added only when MathUtil.absolute(5) is at most 3, using the same
        // pools as the second part; otherwise it is empty.
        if (MathUtil.absolute(5) <= 3) {
            if (LoginScreen.buttonIndex >= 4) {
                if (MathUtil.absolute(2) == 0) {
                    array3[2] = type2Items[MathUtil.absolute(StringTable.countOfType((byte)2))];
                }
                else {
                    array3[2] = type4Items[MathUtil.absolute(StringTable.countOfType((byte)4))];
                }
            }
            else if (LoginScreen.buttonIndex < 4) {
                if (MathUtil.absolute(2) == 0) {
                    array3[2] = type3Items[MathUtil.absolute(StringTable.countOfType((byte)3))];
                }
                else {
                    array3[2] = type4Items[MathUtil.absolute(StringTable.countOfType((byte)4))];
                }
            }
        }
        else {
            array3[2] = "";
        }
        LoginScreen.roleName = array3[0] + array3[1] + array3[2];
        // This removal is paired with the copy in updateRoleScreen, which overwrites roleName only
        // when that window yields non-empty text.
        WindowRegistry.removeWindow("RoleNameInput");
    }

    /**
     * Sets countryName and countryId together; resetRoleState restores both to their defaults.
     */
    private static void setCountry(final String countryName, final long countryId) {
        LoginScreen.countryName = countryName;
        LoginScreen.countryId = countryId;
    }

    /**
     * Rebuilds the createRoleKey menu. The item order matters because updateRoleScreen treats
     * indices 0 and 1 as gender toggles, 2 as the name field, 3 as random name and 4 as the
     * country step, and returns the others. The two image-id arrays are identical.
     */
    private static void layoutRoleButtons() {
        final String[] array = { "choosewoman", "chooseman", "RoleNameInput", "ramonRoleName", "changeServiceCreate", "ChangeCountry", "createReturn", "EneterGame" };
        final String[] array2 = { "\u5973", "\u7537", "", "\u968f\u673a", "\u5207\u6362", "\u9009\u62e9\u670d\u52a1\u5668", "\u5207\u6362\u8d26\u53f7", "\u8fdb\u5165\u6e38\u620f" };
        final short[] array3 = { -1, -1, -1, 4408, 4404, 4409, 4405, 4399 };
        final short[] array4 = { -1, -1, -1, 4408, 4404, 4409, 4405, 4399 };
        MenuManager.removeMenu(LoginScreen.createRoleKey, true);
        MenuManager.addGroup(LoginScreen.createRoleKey);
        // The vertical gap n is the avatar area height less three footer heights, divided by four.
        final int n = (LoginScreen.panelBounds[3] - 3 * LoginScreen.footerHeight) / 4;
        int n2 = LoginScreen.panelBounds[1] + n;
        final String localize = LocaleStrings.localize(1604, "di_\u541b\u4e3b\u540d", null);
        final int n3 = LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] + LoginScreen.indent + UiDraw.stringWidth(localize) + 5;
        final int nameWidth;
        // maxNameWidth is the avatar area width minus the field's offset inside it (arrow
        // rectangle, indent, label and 5 pixels), then minus buttonWidth3 and two 5-pixel gaps.
        // This keeps the name field and one button on the same row.
        LoginScreen.maxNameWidth = nameWidth = LoginScreen.panelBounds[2] - (LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] + LoginScreen.indent + UiDraw.stringWidth(localize) + 5 - LoginScreen.panelBounds[0]) - 5 - LoginScreen.buttonWidth3 - 5;
        int n4 = n3;
        final int w = GameScreen2.getTileX(4466, 0);
        final int h = GameScreen2.getTileY(4466, 0);
        int h2 = GameScreen2.getTileY(LoginScreen.buttonIds[0], 0);
        // The gender toggles end 7 pixels before the right arrow's right edge, leaving room for
        // two labels and two checkboxes. In the large mode they instead start 3 pixels after the
        // left arrow. Their y, n6, is just below the avatar image.
        int n5 = LoginScreen.nameRect[0] + (LoginScreen.avatarRect[0] + LoginScreen.avatarRect[2] - LoginScreen.nameRect[0] - w * 2 - 5 - 2 * UiDraw.stringWidth(LocaleStrings.localize(221, "di_\u7537", null))) - 7;
        int n6 = LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - h2 - GameScreen.fontHeight) / 2 + h2;
        if (CopyerList.getMode() == 1 && GameScreen.screenWidth >= 800 && GameScreen.screenHeight >= 480) {
            h2 = GameScreen2.getTileY(LoginScreen.buttonIdsLarge[0], 0);
            n5 = LoginScreen.nameRect[0] + LoginScreen.nameRect[2] + 3;
            n6 = LoginScreen.panelBounds[1] + (LoginScreen.panelBounds[3] - h2 - GameScreen.fontHeight) / 2 + h2;
        }
        for (int i = 0; i < array2.length; ++i) {
            if (i < 2) {
                CommandQueue.addSimpleCommand(array[i], w, h);
                // Each checkbox follows its own label: x = n5 + (i+1)*labelWidth + i*(w+5).
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n5 + (i + 1) * UiDraw.stringWidth(LocaleStrings.localize(221, "di_\u7537", null)) + i * (w + 5), n6);
            }
            else if (i == 2) {
                CommandQueue.addPositionedCommand(array[i], 31, array3[i], array4[i], array2[i], nameWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n3, n2);
                // n4 moves past the name field, so items 3 and 4 share its x.
                n4 += nameWidth + 5;
            }
            else if (i >= 3 && i < 5) {
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth3);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], n4, n2);
                // Item 3 sits on the name field's row. After it, n2 drops one gap plus
                // buttonHeight2, so item 4 lands directly below it.
                n2 += n + LoginScreen.buttonHeight2;
            }
            else if (i == 5) {
                // Items 5 and 6 share one row, one gap below the avatar area, offset left and
                // right by half of buttonWidth2 from centre. For example, with panelWidth 360,
                // buttonWidth 100 and buttonWidth2 120, they sit at originX+70 and originX+190.
                n2 = LoginScreen.panelBounds[1] + LoginScreen.panelBounds[3] + LoginScreen.rowSpacing2;
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth) / 2 - LoginScreen.buttonWidth2 / 2, n2);
            }
            else if (i == 6) {
                CommandQueue.addPositionedCommand(array[i], 28, array3[i], array4[i], array2[i], LoginScreen.buttonWidth);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth) / 2 + LoginScreen.buttonWidth2 / 2, n2);
                n2 += LoginScreen.rowSpacing2 + LoginScreen.footerHeight;
            }
            else {
                // The last item is centred alone one gap plus footerHeight below the 5/6 row,
                // using buttonWidth2 as its width.
                CommandQueue.addPositionedCommand(array[i], 29, array3[i], array4[i], array2[i], LoginScreen.buttonWidth2);
                MenuManager.addItemAt(LoginScreen.createRoleKey, array[i], LoginScreen.originX + (LoginScreen.panelWidth - LoginScreen.buttonWidth2) / 2, n2);
            }
        }
    }

}
