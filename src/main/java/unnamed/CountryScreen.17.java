/*
 * Draws and steers the country screens that one static state picks: screenState chooses the
 * country list (0), the founding form (2), the change dialog (4) or the preparation views (6), and
 * prepareMode picks the sub-view inside 6. Every field is static and shared. renderScreen and the
 * other render methods only read that state. updateChangeDialog moves changeState forward based on
 * dialog results, and beginChange resets it. Lists and menus are looked up by string name
 * ("changecountry", "prepareMem", "preparetool"), so setMemberType and layoutToolList must build
 * them before the render methods read their geometry arrays. In those arrays, [0..3] are x, y,
 * width and height, [4] is the scroll offset and [5] is the total content height.
 */
package unnamed;

// Country change, country founding, country preparation and tool list screens: their layout,
// their drawing and the dialog state that drives them.
public final class CountryScreen {
/**
 * Computed once when the class initialises, so it does not follow later changes to TipPanel.panelWidth.
 * It is 10 narrower to leave a 5-pixel margin on each side.
 */
private static int panelWidth = TipPanel.panelWidth - 10;
/**
 * Height of the declaration box in the preparation summary and of the note area in the founding
 * form. A negative value suppresses the box.
 */
private static int panelHeight;
private static int bodyHeight;
/**
 * Height of the bottom button row. It is subtracted when the member and tool lists are sized so
 * that they end above the buttons.
 */
private static int rowHeight = TipPanel.getFrameHeight(8);
/**
 * Width shared by the four bottom buttons. It also sets the gap between them: the panel width
 * minus 10 and minus four button widths, divided by 3.
 */
private static int buttonWidth = 40 + 2 * cellWidth;
/**
 * Height of one text line. It is used to centre text in fixed-height rows and to size list rows.
 */
private static int lineHeight = UiDraw.getFontHeight();
static int mode;
static byte mode3;
private static short[] panelBounds2;
private static byte memberIndex;
private static byte memberSubMode;
private static byte flagBits = 0;
private static short[] menuRect;
private static byte screenState;
private static byte countrySelectState;
private static boolean changeCountryActive;
private static boolean builderListed;
/**
 * This value and countryMaxLabel are drawn side by side in the country list header, separated by
 * digit glyph 11.
 */
private static short countryMinLabel;
private static short countryMaxLabel;
/**
 * 0 makes each country row show its city count (from countryColors). Any other value shows the
 * builder name instead. It also picks which flag controls the empty-list text.
 */
private static byte countryKind;
/**
 * countryNames, builderNames, countryCodes and countryColors are parallel arrays indexed by list
 * row. Each must have at least as many entries as the "changecountry" list has items.
 */
private static String[] countryNames;
private static String[] builderNames;
private static String[] countryCodes;
private static short[] countryColors;
/**
 * Step of the change dialog, as listed above updateChangeDialog.
 */
private static byte changeState;
/**
 * Country chosen in beginChange. Its city data is loaded in step 4, and it is the country
 * requested once step 3 is accepted.
 */
private static long pendingCountry;
/**
 * Founding form sub-step: 0 draws the form, 3 delegates to FiefScreen, and 1 and 4 show the
 * pending tip dialog.
 */
private static byte registStep;
/**
 * Vertical step between the rows of the founding form.
 */
private static short lineSpacing;
/**
 * 0 gives focus to the "regist" menu, so it is rendered as active.
 */
private static byte registCursor;
private static String registName = "";
private static String registFlag = "";
private static String registCapitalText = "";
private static String registAnnounce = "";
/**
 * Preparation sub-view: 0 summary, 1 member list, 2 tip, 3 tool list, 4 apply menu, 5 sub-screen.
 */
private static byte prepareMode;
/**
 * 0 means the member list has focus and draws its selection frame. 1 means the button menu has
 * focus.
 */
private static byte memberToggle;
/**
 * Set by setMemberType. 0 shows applyNames2 and applyTypes, and 1 shows memberRoleNamesAlt and
 * memberRoleLevelsAlt.
 */
private static byte applyState;
private static String[] memberNames;
private static byte[] memberLevels;
/**
 * memberIndex2 and memberCount form the "index/count" page label. They are copied from element [1]
 * and element [0] of the chosen limits array.
 */
private static short memberIndex2;
private static short memberCount;
/**
 * While true, the member list is not drawn and only a message is shown.
 */
private static boolean applyPending;
private static byte toolStep;
/**
 * Row of the ownItem arrays shown by the tool list. A negative value leaves the list without rows
 * and skips the page label.
 */
private static byte toolIndex;
/**
 * While true, the tool rows are hidden and message 539 is shown instead.
 */
private static boolean hasTools;
static short[][] armyStats;
static String[][] allyNames;
static String[][] allianceNames;
static short corpMembers;
static short corpTier;
private static int changeCost;
private static String countryName;
private static String leaderName;
private static short locationX;
private static short level;
private static long deadline;
private static String creatorName;
private static int participantCount;
private static int applicantCount;
private static String declarationText;
/**
 * Four rows, each drawn as element [1] "/" element [0] in the summary's counter block. Each row
 * therefore needs at least two entries.
 */
private static short[][] cityPos;
private static short[] applyLimits;
private static String[] applyNames2;
private static byte[] applyTypes;
private static short[] applyLimits2;
private static String[] memberRoleNamesAlt;
private static byte[] memberRoleLevelsAlt;
private static short[][] ownItemIds;
private static String[][] ownItemNames;
private static short[][] ownItemCounts;
  /**
   * Draws whichever screen screenState and its sub-state select. It does not change state, so it
   * can be called every frame.
   */
  public static void renderScreen() {
    if (screenState == 0) {
      String menuName_changecountry = "changecountry";
      TipPanel.drawWindow(
          6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 50);
      TipPanel.drawIconPanel(
          TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 2872, false);
      TabStrip.paintTab(menuName_changecountry);
      MenuManager.renderMenu(
          menuName_changecountry, countrySelectState == 1, false);
      // X of the button slot to the right of the down button: its x plus one inter-button gap plus
      // one button width. For example, with panelWidth 240 and buttonWidth 50 the gap is (240 - 10
      // - 200) / 3 = 10, so the numbers start 60 pixels right of the down button.
      int i =
          MenuManager.getItemX(
                  menuName_changecountry, "changecountry_down")
              + (TipPanel.panelWidth - 10 - 4 * buttonWidth)
                  / 3
              + buttonWidth;
      int k =
          MenuManager.getItemY(
              menuName_changecountry, "changecountry_up");
      // Each drawing call returns the width it used. That width is added to x so that the second
      // number follows the glyph without overlap.
      int drawNumberField =
          TipPanel.drawNumber(
              1, countryMinLabel, -1, i, k + 3, true);
      int i4 = TipPanel.drawDigit(11, 1, i + drawNumberField, k + 3);
      TipPanel.drawNumber(
          1, countryMaxLabel, -1, i + drawNumberField + i4, k + 3, true);
      short x = ListManager.getList(menuName_changecountry)[0];
      short c2 = ListManager.getList(menuName_changecountry)[1];
      short c3 = ListManager.getList(menuName_changecountry)[2];
      short c4 = ListManager.getList(menuName_changecountry)[3];
      if (ListManager.getItemCount(menuName_changecountry) > 0) {
        // The panel starts at c2 + c4, the bottom edge of the list area, so it sits directly below
        // the list.
        TipPanel.drawTextPanel(
            x - 2, c2 + c4, 10, c3 + 13, "", false);
        // Drawn at the list's right edge, using the same height as the list.
        ListManager.drawList(
            menuName_changecountry, x + c3 + 5, c2, c4);
        // Row height is the total content height divided by the row count, minus 3 for spacing.
        // For example, 300 across 5 rows gives 57.
        int i10 =
            ListManager.getList(menuName_changecountry)[5]
                / ListManager.getItemCount(menuName_changecountry)
                - 3;
        short s = ListManager.getList(menuName_changecountry)[4];
        // The previous clip is saved so that it can be restored after the rows. Without the
        // restore, everything drawn later would stay confined to the list area.
        int[] countryId = UiDraw.getClip();
        UiDraw.setClip(x, c2 - 3, c3, c4);
        for (int i3 = 0;
            i3 < ListManager.getItemCount(menuName_changecountry);
            i3++) {
          int itemOffset;
          // A row is drawn only if some part of it lies inside the visible window. Its bottom
          // (offset + height - scroll) must be below the top, and its top (offset - scroll) must
          // be no lower than the list height. For example, with scroll 40, offset 30 and height
          // 57: 47 > 0 and -10 <= c4, so the row is drawn partly clipped.
          if ((itemOffset =
                      ListManager.getItemOffset(menuName_changecountry, i3))
                      + i10
                      - s
                  > 0
              && (itemOffset - s <= c4)) {
            // The selected row is highlighted only while the list, not the menu, has focus.
            boolean z =
                ListManager.getSelected(menuName_changecountry)
                        == i3
                    && countrySelectState == 0;
            TipPanel.drawWindow(5, x, c2 + itemOffset - s, c3, i10);
            int i9 = c2 - s + itemOffset;
            short countryId_ = CityMap.getCountryId(countryCodes[i3]);
            // Code 1360 is drawn with the icon of code 2126.
            if (countryId_ == 1360) {
              countryId_ = 2126;
            }
            short frameIdFromCountryId = TipPanel.pickFrame(countryId_, 0);
            int tileW = GameScreen2.getTileX(frameIdFromCountryId, 0);
            // Centres the icon vertically in the row: (row height - tile height) / 2.
            GameScreen2.drawImage(
                frameIdFromCountryId,
                x + 5,
                i9 + (i10 - GameScreen2.getTileY(frameIdFromCountryId, 0)) / 2,
                0);
            UiDraw.drawText(
                countryNames[i3]
                    + "("
                    + countryCodes[i3]
                    + ")",
                x + tileW + 10,
                i9 + 5,
                0,
                8321219);
            // countryColors holds the number shown after the city-count label.
            if (countryKind == 0) {
              UiDraw.drawText(
                  LocaleStrings.localize(1891, "di_标题城池数", null)
                      + ":"
                      + countryColors[i3],
                  x + tileW + 10,
                  i9 + i10 / 2,
                  0,
                  3381657);
            } else {
              UiDraw.drawText(
                  LocaleStrings.localize(499, "di_建国者", null)
                      + builderNames[i3],
                  x + tileW + 10,
                  i9 + i10 / 2,
                  0,
                  3381657);
            }
            // The selection frame is drawn after the row's content so it lies on top. It extends 2
            // to 3 pixels beyond the row on every side.
            if (z) {
              TipPanel.drawWindow(
                  3, x - 2, i9 - 3, c3 + 4, i10 + 6);
            }
          }
        }
        UiDraw.setClip(
            countryId[0],
            countryId[1],
            countryId[2],
            countryId[3]);
      } else {
        TipPanel.drawWindow(5, x, c2, c3, c4);
        // Text 497 is shown when changeCountryActive is set with countryKind 0, or when
        // builderListed is set with countryKind 1. Otherwise text 498 is shown.
        TipPanel.drawOutlinedText(
            (!changeCountryActive || countryKind != 0)
                    && (!builderListed || countryKind != 1)
                ? LocaleStrings.localize(498, "di_没有国家", null)
                : LocaleStrings.localize(497, "di_国家列表", null),
            x + 5,
            c2 + 10,
            8321219,
            0,
            0);
      }
    } else if (screenState == 2) {
      if (registStep == 0) {
        GameScreen.showMessageId((short) 2866);
        TipPanel.drawWindow(
            5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, bodyHeight);
        String menuName_regist = "regist";
        MenuManager.renderMenu(
            menuName_regist, registCursor == 0, true);
        int key = TipPanel.panelX + 10;
        int c2 = TipPanel.contentY + 10;
        // The width of the longest label (510) serves as a shared label column, so every value
        // starts at the same x.
        int stringWidth =
            UiDraw.stringWidth(
                LocaleStrings.localize(510, "di_建国宣言", null));
        // The value returned for "regist_name" is used as the width of the panel drawn behind the
        // capital row.
        int arg = CommandQueue.getCooldown("regist_name");
        UiDraw.drawText(
            LocaleStrings.localize(518, "di_国名", null),
            key,
            c2,
            0,
            13421772);
        UiDraw.drawText(
            registName, key + stringWidth + 5, c2, 0, 16711680);
        int i3;
        // Each row's y is the previous row's y plus lineSpacing. It is assigned inline so the next
        // row can reuse it.
        UiDraw.drawText(
            LocaleStrings.localize(519, "di_国号", null),
            key,
            i3 = c2 + lineSpacing,
            0,
            13421772);
        UiDraw.drawText(
            registFlag,
            key + stringWidth + 5,
            i3,
            0,
            16711680);
        int i4;
        UiDraw.drawText(
            LocaleStrings.localize(329, "di_国都", null),
            key,
            i4 = i3 + lineSpacing,
            0,
            13421772);
        // The panel is centred vertically in the row: (lineSpacing - frame height 11) / 2.
        TipPanel.drawTextPanel(
            key + stringWidth,
            i4 + (lineSpacing - TipPanel.getFrameHeight(11)) / 2,
            11,
            arg,
            "",
            false);
        UiDraw.drawText(
            registCapitalText,
            key + stringWidth + 5,
            i4,
            0,
            16711680);
        int i5;
        UiDraw.drawText(
            LocaleStrings.localize(510, "di_建国宣言", null),
            key,
            i5 = i4 + lineSpacing,
            0,
            13421772);
        // The declaration is clipped to the width returned for "regist_annoice", minus 10.
        TipPanel.drawClippedText(
            registAnnounce,
            key + stringWidth + 5,
            i5,
            CommandQueue.getCooldown("regist_annoice") - 10,
            16711680);
        int i6;
        UiDraw.drawText(
            LocaleStrings.localize(520, "di_建国资金", null),
            key,
            i6 = i5 + lineSpacing,
            0,
            13421772);
        int i7;
        // The text panel is placed one row below the funds label, and the note text starts 5
        // pixels inside it.
        TipPanel.drawTextPanel(
            key, i7 = i6 + lineSpacing, 10, panelWidth - 10, "", false);
        int i8 = i7 + 5;
        // Element [5] of the "regist" layout entry is subtracted from the note's y, which shifts
        // the wrapped text up by that amount.
        short i6_ = ImageCache.getEntry(menuName_regist)[5];
        UiDraw.setColor(3328089);
        UiDraw.getWrappedTextBottom(
            LocaleStrings.localize(521, "di_建国备注", null),
            key,
            i8 - i6_,
            key,
            i8,
            panelWidth,
            panelHeight);
      } else if (registStep == 3) {
        FiefScreen.draw2();
      } else if (registStep == 1) {
        TipPanel.drawTip();
      } else if (registStep == 4) {
        TipPanel.drawTip();
      }
    } else if (screenState == 4) {
      renderChangeDialog();
    } else if (screenState == 6) {
      if (prepareMode == 0) {
        renderPrepareSummary();
      } else if (prepareMode == 1) {
        renderMemberList();
      } else if (prepareMode == 2) {
        TipPanel.drawTip();
      } else if (prepareMode == 3) {
        renderToolList();
      } else if (prepareMode == 4) {
        TipPanel.drawWindow(
            4,
            MenuManager.getBounds("prepareapply")[0] - 5,
            MenuManager.getBounds("prepareapply")[1] - 5,
            MenuManager.getBounds("prepareapply")[2] + 10,
            MenuManager.getBounds("prepareapply")[3] + 10);
        MenuManager.renderMenu("prepareapply", true, false);
      } else if (prepareMode == 5) {
        SubScreen.drawCurrentScreen();
      }
    }
  }
  /**
   * Records the country before the detail view opens, so later steps request or map that same
   * country. It also restarts the dialog at step 0.
   */
  private static void beginChange(long countryId) {
    pendingCountry = countryId;
    LoginScreen2.initCountryDetail();
    changeState = 0;
  }
  // Steps: 0 detail view, 1 apply prompt, 2 gold prompt, 3 confirm, 4 force map.
  public static int updateChangeDialog() {
    if (changeState == 0) {
      int countryDetailAction;
      if ((countryDetailAction = LoginScreen2.updateCountryDetail())
          == 0) {
        return 0;
      }
      // Action 1 asks to change countries. A cost of zero or less skips the gold prompt and goes
      // straight to the apply prompt (step 1). Action 2 loads the country's cities and switches to
      // the force map.
      if (countryDetailAction == 1) {
        if (changeCost <= 0) {
          changeState = 1;
          String string3 =
              LocaleStrings.localize(500, "di_提示申请换国", null);
          TipPanel.showDialog(string3, 0);
        } else {
          changeState = 2;
          String string2 =
              LocaleStrings.localize(
                  501,
                  "re_提示换国需金",
                  new String[][] {{"数量", changeCost + ""}});
          TipPanel.showDialog(string2, 0);
        }
      } else if (countryDetailAction == 2) {
        CityMap.loadCityData(pendingCountry);
        changeState = 4;
      }
    } else if (changeState == 1) {
      int checkTipResult;
      // checkTipResult returns 0 for accept and 1 for cancel. Any other value means no answer yet,
      // so the step is kept.
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        changeState = 3;
        TipPanel.showDialog(
            LocaleStrings.localize(502, "di_确定换国", null), 0);
      } else if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 2) {
      int checkTipResult;
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        // After the gold prompt is accepted, the apply prompt follows only if
        // Player.getLastUpdateTime() is at least 10. Otherwise a notice is shown and the dialog
        // falls back to the detail view.
        if (Player.getLastUpdateTime() >= 10L) {
          changeState = 1;
          TipPanel.showDialog(
              LocaleStrings.localize(500, "di_提示申请换国", null), 0);
        } else {
          changeState = 0;
          TipPanel.showSureDialog(
              LocaleStrings.localize(215, "di_提示没有黄金", null));
        }
      } else if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 3) {
      int checkTipResult;
      if ((checkTipResult = TipPanel.checkTipResult()) == 0) {
        // The request is sent only after the final confirmation. The caller sees the return value
        // 1 in the same frame as the info dialog.
        requestChooseCountry(pendingCountry);
        TipPanel.showInfoDialog(
            LocaleStrings.localize(503, "di_联网加入国家", null));
        return 1;
      }
      if (checkTipResult == 1) {
        changeState = 0;
      }
    } else if (changeState == 4) {
      // In step 4, each call updates the force map.
      if (CityMap.updateForceCountry() == 0) changeState = 0;
    }
    return -1;
  }
  /**
   * Draws the view for the current changeState. It mirrors the steps of updateChangeDialog, and
   * all three prompt steps share the same tip drawing.
   */
  public static void renderChangeDialog() {
    if (changeState == 0) {
      LoginScreen2.drawCountryDetail();
    } else if (changeState == 1) {
      TipPanel.drawTip();
    } else if (changeState == 2) {
      TipPanel.drawTip();
    } else if (changeState == 3) {
      TipPanel.drawTip();
    } else if (changeState == 4) {
      CityMap.drawForceMap();
    }
  }
  /**
   * Draws the preparation summary in three parts: six label/value rows, a block of four counters,
   * and the declaration box.
   */
  private static void renderPrepareSummary() {
    GameScreen.showMessageId((short) 2879);
    MenuManager.renderMenu("prepare", true, true);
    int aX_ = TipPanel.panelX + 5;
    int aY = TipPanel.contentY + 5;
    String[] itemNameList = {
      LocaleStrings.localize(518, "di_国名", null),
      LocaleStrings.localize(329, "di_国都", null),
      LocaleStrings.localize(1805, "di_标题剩余时间", null),
      LocaleStrings.localize(499, "di_建国者", null),
      LocaleStrings.localize(525, "di_参与人数", null),
      LocaleStrings.localize(526, "di_申请人数", null)
    };
    String[] prepareSummaryTextList = new String[6];
    prepareSummaryTextList[0] = countryName;
    // The second row combines leaderName with locationX and level in parentheses.
    prepareSummaryTextList[1] =
        leaderName
            + "("
            + locationX
            + ","
            + level
            + ")";
    long l_;
    // The remaining time is clamped at zero and converted from milliseconds to seconds. For
    // example, a difference of -500 gives 0, and 90500 gives 90.
    if ((l_ = deadline - GameStateMachine.getElapsed()) < 0L) {
      l_ = 0L;
    }
    prepareSummaryTextList[2] =
        TipPanel.formatTime(l_ / 1000L);
    prepareSummaryTextList[3] = creatorName;
    prepareSummaryTextList[4] =
        participantCount + "";
    prepareSummaryTextList[5] = applicantCount + "";
    String[] strArr = prepareSummaryTextList;
    // Each row is 25 pixels high with a 1-pixel gap (step 26). The value starts 5 pixels after its
    // own label's width.
    for (int i = 0; i < itemNameList.length; i++) {
      TipPanel.drawWindow(5, aX_, aY, panelWidth, 25);
      UiDraw.drawText(
          itemNameList[i],
          aX_ + 5,
          aY + (25 - lineHeight) / 2,
          0,
          6280918);
      UiDraw.drawText(
          strArr[i],
          aX_
              + UiDraw.stringWidth(itemNameList[i])
              + 5,
          aY + (25 - lineHeight) / 2,
          0,
          13421772);
      aY += 26;
    }
    // The counter block is 60 pixels high, split into three 20-pixel bands. The first two counters
    // share the top band, one at the left and one at mid-width. The third and fourth take the
    // lower two bands.
    TipPanel.drawWindow(5, aX_, aY, panelWidth, 60);
    UiDraw.drawText(
        LocaleStrings.localize(527, "di_玉玺", null)
            + cityPos[0][1]
            + "/"
            + cityPos[0][0],
        aX_ + 5,
        aY + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(528, "di_虎符", null)
            + cityPos[1][1]
            + "/"
            + cityPos[1][0],
        aX_ + panelWidth / 2,
        aY + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(529, "di_印绶", null)
            + cityPos[2][1]
            + "/"
            + cityPos[2][0],
        aX_ + 5,
        aY + 20 + (20 - lineHeight) / 2,
        0,
        6280918);
    UiDraw.drawText(
        LocaleStrings.localize(530, "di_令牌", null)
            + cityPos[3][1]
            + "/"
            + cityPos[3][0],
        aX_ + 5,
        aY + 40 + (20 - lineHeight) / 2,
        0,
        6280918);
    aY += 61;
    if (panelHeight >= 0) {
      TipPanel.drawWindow(
          5, aX_, aY, TipPanel.panelWidth - 10, panelHeight);
    }
    // The height selects the layout. Between one and two lines gives a single clipped line,
    // centred vertically. Two or more lines gives wrapped text with 6 pixels of slack. Less than
    // one line leaves the box empty.
    if (panelHeight >= lineHeight
        && panelHeight < 2 * lineHeight) {
      TipPanel.drawClippedText(
          LocaleStrings.localize(510, "di_建国宣言", null)
              + declarationText,
          aX_ + 5,
          aY + (panelHeight - lineHeight) / 2,
          TipPanel.panelWidth - 20,
          3328089);
    } else if (panelHeight >= 2 * lineHeight) {
      UiDraw.setColor(3328089);
      UiDraw.getWrappedTextBottom(
          LocaleStrings.localize(510, "di_建国宣言", null)
              + declarationText,
          aX_ + 5,
          aY,
          aX_ + 5,
          aY,
          TipPanel.panelWidth - 20,
          panelHeight - 6);
    }
  }
  /**
   * Chooses which member data the "prepareMem" view shows, then rebuilds its buttons and list. The
   * menu is removed and rebuilt on every call. A type other than 0 or 1 still rebuilds everything
   * but keeps the previous member arrays.
   */
  private static void setMemberType(int type) {
    if ((applyState = (byte) type) == 0) {
      memberNames = applyNames2;
      memberLevels = applyTypes;
      // A null limits array yields a "0/0" page label instead of a failure.
      if (applyLimits != null) {
        memberIndex2 = applyLimits[1];
        memberCount = applyLimits[0];
      } else {
        memberIndex2 = 0;
        memberCount = 0;
      }
    } else if (applyState == 1) {
      memberNames = memberRoleNamesAlt;
      memberLevels = memberRoleLevelsAlt;
      if (applyLimits2 != null) {
        memberIndex2 = applyLimits2[1];
        memberCount = applyLimits2[0];
      } else {
        memberIndex2 = 0;
        memberCount = 0;
      }
    }
    String string = "prepareMem";
    String[] strArr =
        new String[] {
          "prepareMem_up",
          "prepareMem_page",
          "prepareMem_down",
          "prepareMem_return"
        };
    MenuManager.removeMenu(string, true);
    CommandQueue.addPositionedCommand(
        strArr[0],
        8,
        2612,
        2612,
        "上一页",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[1],
        8,
        -1,
        -1,
        "0/0",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[2],
        8,
        2617,
        2617,
        "下一页",
        buttonWidth);
    CommandQueue.addPositionedCommand(
        strArr[3],
        8,
        2547,
        2547,
        "",
        buttonWidth);
    // Items are positioned only when addGroup returns 0. The buttons are spaced evenly from panelX
    // + 5. For example, with panelWidth 240 and buttonWidth 50 the gap is 10, so the buttons start
    // at offsets 5, 65, 125 and 185, and the last one ends 5 pixels short of the right edge.
    if (MenuManager.addGroup(string) == 0) {
      // The button row sits rowHeight above a 5-pixel bottom margin.
      int y =
          TipPanel.panelY
              + TipPanel.panelHeight
              - 5
              - rowHeight;
      int i2 = TipPanel.panelX + 5;
      int buttonWidth_3 =
          (TipPanel.panelWidth - 4 * buttonWidth - 10) / 3;
      MenuManager.addItemAt(string, strArr[0], i2, y);
      MenuManager.addItemAt(
          string,
          strArr[1],
          i2 + buttonWidth + buttonWidth_3,
          y);
      MenuManager.addItemAt(
          string,
          strArr[2],
          i2 + 2 * (buttonWidth + buttonWidth_3),
          y);
      MenuManager.addItemAt(
          string,
          strArr[3],
          i2 + 3 * (buttonWidth + buttonWidth_3),
          y);
    }
    ListManager.removeList(string);
    // The list's height field is footerY - 15 - rowHeight, which keeps it above the button row.
    // Rows are added only when the list is new and names are present.
    if (ListManager.addList(
                string,
                new short[] {
                  (short) (TipPanel.panelX + 5),
                  (short) (TipPanel.contentY + 5),
                  (short) (TipPanel.panelWidth - 15),
                  (short)
                      (TipPanel.footerY
                          - 15
                          - rowHeight)
                })
            == 0
        && memberNames != null) {
      // setItemSize is called once per name. Rendering indexes memberNames and memberLevels by
      // list row, so the list must never have more rows than names.
      for (int i = 0; i < memberNames.length; i++) {
        ListManager.setItemSize(string, lineHeight + 6);
      }
    }
    // Focus returns to the list each time the member type changes.
    memberToggle = 0;
  }
  /**
   * Draws the "prepareMem" list using the same visibility, clipping and highlight rules as the
   * country list. Each row shows its 1-based number, the member name and the level text taken from
   * memberLevels.
   */
  private static void renderMemberList() {
    if (applyState == 0) {
      GameScreen.showMessageId((short) 3291);
    } else if (applyState == 1) {
      GameScreen.showMessageId((short) 2829);
    }
    String menuName_prepareMember = "prepareMem";
    // The page label is refreshed every frame from memberIndex2 and memberCount, written as
    // "index/count".
    CommandQueue.setLabel(
        "prepareMem_page",
        memberIndex2 + "/" + memberCount);
    MenuManager.renderMenu(
        menuName_prepareMember, memberToggle == 1, false);
    short aX = ListManager.getList(menuName_prepareMember)[0];
    short c3 = ListManager.getList(menuName_prepareMember)[1];
    short c4 = ListManager.getList(menuName_prepareMember)[2];
    short c5 = ListManager.getList(menuName_prepareMember)[3];
    if (ListManager.getItemCount(menuName_prepareMember) > 0
        && !applyPending) {
      ListManager.drawList(
          menuName_prepareMember, aX + c4, c3, c5);
      int i8 =
          ListManager.getList(menuName_prepareMember)[5]
              / ListManager.getItemCount(menuName_prepareMember)
              - 3;
      short s = ListManager.getList(menuName_prepareMember)[4];
      int[] id = UiDraw.getClip();
      UiDraw.setClip(aX, c3 - 3, c4, c5);
      for (int i = 0;
          i < ListManager.getItemCount(menuName_prepareMember);
          i++) {
        int itemOffset;
        if ((itemOffset =
                    ListManager.getItemOffset(
                        menuName_prepareMember, i))
                    + i8
                    - s
                > 0
            && (itemOffset - s <= c5)) {
          int countryId =
              ListManager.getSelected(menuName_prepareMember) == i
                      && memberToggle == 0
                  ? 1
                  : 0;
          TipPanel.drawWindow(
              5, aX, c3 + itemOffset - s, c4, i8);
          int i5 =
              c3 - s + itemOffset;
          UiDraw.drawText(
              (i + 1)
                  + "."
                  + memberNames[i]
                  + "("
                  + LocaleStrings.localize(
                      32,
                      "res_将领等级",
                      new String[][] {
                        {"等级", memberLevels[i] + ""}
                      })
                  + ")",
              aX + 5,
              i5 + 3,
              0,
              countryId != 0 ? 13421772 : 3381657);
          if (countryId != 0) {
            TipPanel.drawWindow(
                3,
                aX - 2,
                i5 - 3,
                c4 + 4,
                i8 + 6);
          }
        }
      }
      UiDraw.setClip(id[0], id[1], id[2], id[3]);
      TipPanel.drawTextPanel(
          aX, c3 + c5, 10, c4, "", false);
    } else {
      TipPanel.drawWindow(5, aX, c3, c4, c5);
      // The empty-state text depends on applyState, and applyPending chooses between the two texts
      // for that state.
      if (applyState == 0) {
        TipPanel.drawOutlinedText(
            applyPending
                ? LocaleStrings.localize(534, "di_建国成员", null)
                : LocaleStrings.localize(535, "di_没建成员", null),
            aX + 5,
            c3 + 10,
            8321219,
            0,
            0);
      } else if (applyState == 1) {
        TipPanel.drawOutlinedText(
            applyPending
                ? LocaleStrings.localize(536, "di_申请列表", null)
                : LocaleStrings.localize(537, "di_没建申请", null),
            aX + 5,
            c3 + 10,
            8321219,
            0,
            0);
      }
    }
  }
  /**
   * Rebuilds the "preparetool" list. It starts one text line plus 3 pixels below panelBounds2[1],
   * which leaves room for the heading drawn there. Its height is the rest of panelBounds2 minus
   * that line, a 5-pixel margin and the button row.
   */
  private static void layoutToolList() {
    String menuName_preParetool = "preparetool";
    ListManager.removeList("preparetool");
    int i = lineHeight + 3;
    ListManager.addList(
        menuName_preParetool,
        new short[] {
          (short) (TipPanel.panelX + 5),
          (short) (panelBounds2[1] + i),
          (short) (TipPanel.panelWidth - 15),
          (short)
              (panelBounds2[3] - i - 5 - rowHeight)
        });
    // With no tool selected, the list is created but given no rows.
    if (toolIndex < 0) {
      return;
    }
    // One row of lineHeight + 3 is set for each item name in the selected group.
    if (ownItemNames != null
        && ownItemNames[toolIndex] != null) {
      for (int i6 = 0;
          i6 < ownItemNames[toolIndex].length;
          i6++) {
        ListManager.setItemSize(
            menuName_preParetool, lineHeight + 3);
      }
    }
  }
  /**
   * Draws the tool tab with its page label, the item rows of group toolIndex, and a "total / power
   * of ten" figure near the top right of panelBounds2.
   */
  private static void renderToolList() {
    TipPanel.drawWindow(
        6, TipPanel.panelX + 1, TipPanel.panelY, TipPanel.panelWidth - 2, 60);
    TipPanel.drawIconPanel(
        TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3773, false);
    TabStrip.paintTab("preparetool");
    String menuName_preParetool = "preparetool";
    // The label is written as ownItemIds[toolIndex][1] "/" ownItemIds[toolIndex][0]. It is updated
    // only when a group is selected and has data.
    if (toolIndex >= 0
        && ownItemIds != null
        && ownItemIds[toolIndex] != null) {
      CommandQueue.setLabel(
          "preparetool_page",
          ownItemIds[toolIndex][1]
              + "/"
              + ownItemIds[toolIndex][0]);
    }
    MenuManager.renderMenu(
        menuName_preParetool, toolStep == 1, true);
    UiDraw.drawText(
        LocaleStrings.localize(538, "di_道具总量", null),
        panelBounds2[0],
        panelBounds2[1],
        0,
        16383799);
    short aX = ListManager.getList(menuName_preParetool)[0];
    short y = ListManager.getList(menuName_preParetool)[1];
    short c3 = ListManager.getList(menuName_preParetool)[2];
    short c4 = ListManager.getList(menuName_preParetool)[3];
    if (ListManager.getItemCount(menuName_preParetool) > 0
        && !hasTools) {
      int totalToolCount = 0;
      ListManager.drawList(
          menuName_preParetool, aX + c3, y, c4);
      int i10 =
          ListManager.getList(menuName_preParetool)[5]
              / ListManager.getItemCount(menuName_preParetool)
              - 3;
      short s = ListManager.getList(menuName_preParetool)[4];
      int[] id = UiDraw.getClip();
      UiDraw.setClip(aX, y - 3, c3, c4);
      for (int i5 = 0;
          i5 < ListManager.getItemCount(menuName_preParetool);
          i5++) {
        int itemOffset;
        if ((itemOffset =
                    ListManager.getItemOffset(
                        menuName_preParetool, i5))
                    + i10
                    - s
                > 0
            && (itemOffset - s <= c4)) {
          int countryId =
              ListManager.getSelected(menuName_preParetool) == i5
                      && toolStep == 0
                  ? 1
                  : 0;
          TipPanel.drawWindow(
              5, aX, y + itemOffset - s, c3, i10);
          UiDraw.drawText(
              (i5 + 1)
                  + "."
                  + ownItemNames[toolIndex][i5]
                  + LocaleStrings.localize(541, "di_道具数", null)
                  + ownItemCounts[toolIndex][i5],
              aX + 5,
              y - s + itemOffset + 3,
              0,
              countryId != 0 ? 13421772 : 3381657);
          if (countryId != 0) {
            TipPanel.drawWindow(
                3,
                aX - 2,
                y + itemOffset - 3 - s,
                c3 + 4,
                i10 + 6);
          }
          // Only rows that pass the visibility test add to the total, so it counts the items drawn
          // this frame.
          totalToolCount += ownItemCounts[toolIndex][i5];
        }
      }
      UiDraw.setClip(id[0], id[1], id[2], id[3]);
      // The figure starts 10 digit widths left of the right edge of panelBounds2, leaving room for
      // both numbers.
      int i5_ =
          panelBounds2[0]
              + panelBounds2[2]
              - 10 * TipPanel.getDigitUnit(1);
      int drawNumberField =
          TipPanel.drawNumber(
              1,
              totalToolCount,
              -1,
              i5_,
              panelBounds2[1] + 3,
              true);
      int i3 = TipPanel.drawDigit(
                  11,
                  1,
                  i5_ + drawNumberField,
                  panelBounds2[1] + 3);
      // The second number is 10 raised to (toolIndex + 1). For example, group 0 shows 10 and group
      // 1 shows 100.
      TipPanel.drawNumber(
          1,
          (int) MathUtil.power(10, toolIndex + 1),
          -1,
          i5_ + drawNumberField + i3,
          panelBounds2[1] + 3,
          true);
      TipPanel.drawTextPanel(
          aX, y + c4, 10, c3, "", false);
    } else {
      TipPanel.drawWindow(5, aX, y, c3, c4);
      TipPanel.drawOutlinedText(
          hasTools
              ? LocaleStrings.localize(539, "di_道具列表", null)
              : LocaleStrings.localize(540, "di_无该道具", null),
          aX + 5,
          y + 10,
          8321219,
          0,
          0);
    }
  }
}
