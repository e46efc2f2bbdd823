/*
 * Shows one system mail, with title, scrollable body, timestamp and delete and return buttons, or
 * a RechargeMenu prompt in its place. open fills the static fields and builds the menu group and
 * scroll entry; update and draw then branch on state, 0 for the mail view and 2 for the prompt set
 * up by showError.
 */
package unnamed;

public final class SystemMailPage {
	private static int fontHeight = UiDraw.getFontHeight();
	private static int state;
	private static long mailId;
	private static String mailTitle;
	private static String mailContent;
	private static long mailTime;
	private static int pageWidth;
	private static int pageHeight;

	private static String infoKey = "info";
	private static String systemMailKey = "systemMail";
	private static int mailIndex;

	public static void update() {
		int r;
		// While a tip is up, input goes only to it; it is hidden once checkTipResult gives a
		// non-negative result.
		if (TipPanel.tipVisible) {
			if ((r = TipPanel.checkTipResult()) >= 0) {
				TipPanel.tipVisible = false;
			}
			return;
		}
		String s;
		byte id;
		if (state == 0) {
			// A poll result ending in "2" marks a finished choice; selected index 0 is treated as
			// delete, and either choice returns to the previous game state.
			if ((s = MenuManager.pollSelection(systemMailKey, 3)).endsWith("2")) {
				if ((id = MenuManager.getSelected(systemMailKey)) == 0) {
					MailScreen.requestDelete(0, -1, mailId);
				}
				GameStateMachine.setState(GameStateMachine.getPrevState());
				WindowRegistry.clearInput();
			}
		} else if (state == 2 && RechargeMenu.update() == 0) {
			GameStateMachine.setState(mailIndex);
		}
	}

	public static void draw() {
		String content;
		if (state == 0) {
			GameScreen.showMessage(LocaleStrings.localize(1881, "di_标题系统公告", null));
			// Three stacked boxes 5 px apart: the title box is fontHeight + 6 high, then the body
			// box of pageHeight, then the time box.
			int x = TipPanel.panelX + 5;
			int y = TipPanel.contentY + 5;
			TipPanel.drawWindow(5, x, y, pageWidth, fontHeight + 6);
			UiDraw.drawText(LocaleStrings.localize(1661, "di_标题", null) + "：" + mailTitle, x + 5, y + 3, 0, 13421772);
			y += fontHeight + 6 + 5;
			TipPanel.drawWindow(5, x, y, pageWidth, pageHeight);
			ImageCache.drawEntry(infoKey, x + pageWidth - 7, y + 5, pageHeight - 10);
			String text = LocaleStrings.localize(1406, "di_内容取失败", null);
			// The body is drawn shifted up by element 5 of the scroll entry, and falls back to a
			// localized failure text when no content was given.
			short keyHeight = ImageCache.getEntry(infoKey)[5];
			if (mailContent != null) {
				text = mailContent;
			}
			UiDraw.getWrappedTextBottom(text, x + 5, y + 5 - keyHeight, x + 5, y + 5, pageWidth - 10, pageHeight - 10);
			y += pageHeight + 5;
			TipPanel.drawWindow(5, x, y, pageWidth, fontHeight + 6);
			long dt = mailTime;
			UiDraw.drawText(content = TipPanel.formatDateTime(dt), x + 5, y + 3, 0, 13421772);
			MenuManager.renderMenu(systemMailKey, true, true);
		} else if (state == 2) {
			RechargeMenu.render();
		}
		if (TipPanel.isTipShowing()) {
			TipPanel.drawTip();
		}
	}

	public static void open(long id, String title, String content, long time) {
		state = 0;
		mailId = id;
		mailTitle = title;
		mailContent = content;
		mailTime = time;
		int margin = TipPanel.getFrameHeight(8);
		pageWidth = TipPanel.panelWidth - 10;
		// Leaves room for the button margins, 30 px and the title and time boxes; for example
		// footerY 300, margin 10 and fontHeight 14 give 300 - 20 - 30 - 40 = 210.
		pageHeight = TipPanel.footerY - margin * 2 - 30 - 2 * (fontHeight + 6);
		// The scroll entry is rebuilt on each open so an earlier mail's size does not carry over;
		// its size is set only when content is non-null.
		ImageCache.removeEntry(infoKey);
		short[] frame = new short[] { (short) (TipPanel.panelX + 5), (short) (TipPanel.contentY + 10 + (fontHeight + 6)), (short) pageWidth, (short) (pageHeight - 10) };
		ImageCache.addEntry(infoKey, frame);
		if (content != null) {
			int th;
			th = TipPanel.measureText(content, pageWidth - 30);
			ImageCache.setSize(infoKey, pageWidth - 10, th);
		}
		MenuManager.addGroup(systemMailKey);
		String delKey = "del";
		String backKey = "return";
		CommandQueue.addPositionedCommand(delKey, 8, 2643, 2643, "删除", 80);
		CommandQueue.addPositionedCommand(backKey, 8, 2547, 2547, "返回", 80);
		// Delete sits at the left edge and return at the right, both 80 px wide on the footer
		// line.
		MenuManager.addItemAt(systemMailKey, delKey, TipPanel.panelX + 10, TipPanel.panelY + TipPanel.footerY - margin);
		MenuManager.addItemAt(systemMailKey, backKey, TipPanel.panelX + TipPanel.panelWidth - 80 - 10, TipPanel.panelY + TipPanel.footerY - margin);
	}

	public static void showError(int returnState, String message) {
		// Switches the game to state 56 and remembers returnState so update can go back once the
		// prompt closes.
		GameStateMachine.setState(56);
		mailIndex = returnState;
		state = 2;
		RechargeMenu.showPrompt(message);
	}
}
