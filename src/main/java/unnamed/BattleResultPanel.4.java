/*
 * Drives a stage-chooser screen and the action panel that follows it, for the chapter row
 * chapterUnits[currentIndex]. layoutChooseCom builds a horizontal row of cells named "sel0",
 * "sel1", … together with an info panel. The scroll and advance methods move the focus and shift
 * the whole row by columnOffset. openItemInfo either sends a channel request for the focused entry
 * or opens the action menu through buildActionMenu, whose buttons and text depend on
 * actionMenuType. handleActionMenuInput is then polled and acts on the chosen button. All state is
 * static and shared, so layoutChooseCom must run before any scrolling, because it sets listSpace,
 * listWidth, firstItemX and both arrow bounds.
 */
package unnamed;

public final class BattleResultPanel {
    private static int screenWidth = ThreadUtil.getScreenWidth();
    private static int FONT_HEIGHT = UiDraw.getFontHeight();
    /**
     * Width of the standard buttons: 40 plus an inset on each side. Every positioned button uses
     * it except "chooseenter".
     */
    private static int buttonWidth2 = 40 + 2 * BattleResultPanel.buttonInset;
    /**
     * Width of the "chooseenter" button, 20 wider than buttonWidth2.
     */
    private static int wideButtonWidth = 60 + 2 * BattleResultPanel.buttonInset;
    /**
     * Gap kept above the canvas bottom by the button row and by both panels' bottom edges.
     */
    private static int bottomMargin = TipPanel.getMargin(8);
    private static int auxValue;
    private static int frameCounter = 0;
    private static int[] auxValues;
    private static boolean auxFlag;
    private static boolean enabledFlag = true;
    /**
     * Reset to 0 when a battle script is started from the result menu.
     */
    private static byte nextStage = 0;
    public static boolean active;
    /**
     * Set to 12 after a channel request, to 3 when the action menu opens, and to 7, 9, 4 or 19 by
     * the action dispatch.
     */
    static byte actionKind;
    /**
     * Set to 1, with boxSpacing set to the focused entry id, just before the solo confirmation
     * dialog is shown.
     */
    private static byte joinPhase;
    private static short boxSpacing;
    private static boolean chestOpened = false;
    private static int currentIndex;
    /**
     * Group keys for the chooser buttons, the cell row and the scrollable info panel.
     */
    private static String chooseComKey = "copyerchoosecom";
    private static String chooseSelKey = "copyerchoosesel";
    private static String infoPanelKey = "copyerinfopanel";
    private static int infoPanelOffset;
    /**
     * Vertical unit for the chooser: the row top lies one rowHeight below the header, and cells
     * are centred in two row heights.
     */
    private static int rowHeight = 30;
    /**
     * Index into chapterUnits[currentIndex] of the focused cell. layoutChooseCom and openItemInfo
     * read it; advanceSelection rewrites it.
     */
    private static int selectedIndex;
    /**
     * Width left between the two arrows (listWidth minus 10 and both arrow widths). The scroll
     * methods divide it by the cell pitch.
     */
    private static int listSpace;
    private static int listWidth;
    /**
     * x, y, width, height of the left arrow. Its x is the left limit in the scroll-left test.
     */
    private static short[] leftArrowBounds;
    /**
     * x, y, width, height of the right arrow. Its x is the right limit in the scroll-right and
     * advance tests.
     */
    private static short[] colCells;
    /**
     * Becomes true once the last cell has used its one allowed extra shift. Focus on any other
     * cell clears it.
     */
    private static boolean atRightEnd = false;
    /**
     * x of the cell at selectedIndex at layout time, minus 3, without columnOffset. The scroll
     * tests add columnOffset to it.
     */
    private static int firstItemX;
    private static int height;
    /**
     * Horizontal shift, in pixels, applied to every cell. It changes in steps of one cell pitch;
     * negative values move the row left.
     */
    private static int columnOffset;
    /**
     * Content height of the info panel: the measured text plus one line and 5 pixels.
     */
    private static int infoTextY;
    private static String actionWindowId = "ChooseSelCom";

    private static String actionPanelId = "chooseselinfopanel";

    /**
     * 1 lets the menu buttons take keys; 0 hands keys to the scrollable text panel. It chooses the
     * poll and drag modes.
     */
    private static int actionMenuEnabled = 0;

    private static int actionRowHeight = 30;
    /**
     * Index of the focused action button, read right after each poll and used by the dispatch.
     */
    private static int minX;
    /**
     * Content height of the action panel's text, compared with the panel height to decide whether
     * the text scrolls.
     */
    private static int actionTextY;


    private static String actionDescription = "";

    /**
     * 0 builds the three-button menu, 1 the four-button menu, 2 the single-button result menu.
     */
    private static byte actionMenuType;
    private static byte cellKind;
    private static int cacheSlot;
    /**
     * Values 3, 4 and 5 change the result text and what the result button does.
     */
    public static byte battleMode;
    private static byte lastCode;


    /**
     * Per-chapter arrays of entry ids; row currentIndex supplies one cell per id.
     */
    private static short[][] chapterUnits;

    /**
     * Filled by buildSlotList only for the four-button menu.
     */
    private static short[] copyerIds;
    static int storedIndex;

    /**
     * Prefix of every result-menu description.
     */
    private static String baseDescription = "";

    /**
     * Appended under a localized header to the result text only when firstClear is set and
     * battleMode is not 3.
     */
    private static String firstClearText = "";
    private static boolean firstClear;

    /**
     * Entry id used by the result menu: the retry lookup always uses it, and the caption uses it
     * when chapterUnits is null.
     */
    private static short currentItemId;

    // Lays out the chooser: enter/return buttons, the scrolling row of cells and the info panel.
    private static void layoutChooseCom() {

        // Start unshifted; the scroll and advance methods add to and subtract from this value.
        columnOffset = 0;


        MenuManager.removeMenu(chooseComKey, true);


        // Both buttons are registered on every call but added to the group only while it is empty,
        // so repeated layouts do not add duplicates.
        CommandQueue.addPositionedCommand("chooseenter", 8, 3736, 3736, "进入关卡", wideButtonWidth);
        CommandQueue.addPositionedCommand("choosereturn", 8, 2547, 2547, "", buttonWidth2);


        if (MenuManager.addGroup(chooseComKey) == 0) {
            MenuManager.addItemAt(chooseComKey, "chooseenter", TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            MenuManager.addItemAt(chooseComKey, "choosereturn", TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
        }


        // Cell names are "sel" plus the index. The scroll methods rebuild the same names, so the
        // two schemes must stay identical.
        String[] selNames = new String[chapterUnits[currentIndex].length];
        for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
            selNames[i] = new StringBuffer().append("sel").append(i).toString();
        }


        MenuManager.removeMenu(chooseSelKey, true);


        int left = TipPanel.panelX + 5;
        // Row top: 10 pixels below the canvas top, plus the header height from
        // GameScreen2.getTileY(2933, 0), one rowHeight and 10 more. The same formula recurs in every
        // method.
        int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight + 10;


        listWidth = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;

        // Cell size comes from the frame of the first entry only, and every cell is registered
        // with that size.
        short iconId = TipPanel.pickFrame(ItemData.getLevel(chapterUnits[currentIndex][0]), 0);
        int textHeight = GameScreen2.getTileY(iconId, 0);
        int iconWidth = GameScreen2.getTileX(iconId, 0);


        int marginX = GameScreen2.getTileX(1644, 2);
        int marginY = GameScreen2.getTileY(1644, 2);
        listSpace = listWidth - 10 - marginX * 2;
        // Number of whole cells of pitch iconWidth+6 that fit. Example: listSpace 200, iconWidth
        // 30 gives pitch 36, cols 5 and 20 pixels left over, so the row is centred by adding 10.
        int cols = listSpace / (iconWidth + 6);

        // Cell j sits at left+5+marginX+3 + j*pitch + leftover/2. With left 5, marginX 10, pitch
        // 36 and leftover 20, cell 0 is at 33 and cell 1 at 69; this stores that x for
        // selectedIndex, minus 3.
        firstItemX = left + 5 + marginX + 3 + selectedIndex * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 - 3;

        // y of the cells, which are centred in two row heights, minus 3.
        height = top + MathUtil.abs((2 * rowHeight - textHeight) / 2) - 3;

        // Arrows are centred in one row height, 3 pixels lower. The right arrow ends 5 pixels
        // inside the list's right edge.
        leftArrowBounds = new short[]{(short) (left + 5), (short) (top + MathUtil.abs(rowHeight - marginY) / 2 + 3), (short) marginX, (short) marginY};
        colCells = new short[]{(short) (left + listWidth - 5 - marginX), (short) (top + MathUtil.abs(rowHeight - marginY) / 2 + 3), (short) marginX, (short) marginY};
        // A cell counts as visible when its x is at least left+marginX+5 and x+iconWidth+3 is at
        // most left+listWidth-5-marginX.
        for (int j = 0; j < selNames.length; j++) {

            CommandQueue.addSimpleCommand(selNames[j], iconWidth, textHeight);

            // Cells that fall outside the visible row are pushed off screen.
            if (MenuManager.countItems(chooseSelKey) != 0 && (left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + columnOffset + (iconWidth + 3) > left + listWidth - 5 - marginX)) {
                // The visibility test is applied only while chooseSelKey already holds items. A
                // hidden cell keeps its y, and screenWidth is added to its x.
                MenuManager.addItemAt(chooseSelKey, selNames[j], left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2 + screenWidth, top + MathUtil.abs((2 * rowHeight - textHeight) / 2));
            } else {
                MenuManager.addItemAt(chooseSelKey, selNames[j], left + 5 + marginX + 3 + j * (iconWidth + 6) + (listSpace - cols * (iconWidth + 6)) / 2, top + MathUtil.abs((2 * rowHeight - textHeight) / 2));
            }
        }


        // The group highlight goes to the first cell; selectedIndex is not changed here.
        MenuManager.setSelected(chooseSelKey, 0);

        infoPanelOffset = 0;

        int panelLeft = TipPanel.panelX + 5;
        int panelTop = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight + 10;
        // Panel height runs from the row top down to 4+bottomMargin+5 pixels above the canvas
        // bottom.
        int panelHeight = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - panelTop;

        // The old entry is removed so the panel is re-registered with the new bounds.
        ImageCache.removeEntry(infoPanelKey);
        // The panel starts two row heights plus 8 pixels below the row top, is 15 pixels narrower
        // than the list, and is two row heights shorter than panelHeight.
        short[] panelBounds = new short[]{(short) panelLeft, (short) (panelTop + rowHeight * 2 + 3 + 5), (short) (listWidth - 15), (short) (panelHeight - rowHeight * 2)};


        ImageCache.addEntry(infoPanelKey, panelBounds);
        // Text is wrapped at the panel width minus 10. The result becomes the scrollable content
        // size.
        infoTextY = TipPanel.measureText(ItemData.getInfo(chapterUnits[currentIndex][selectedIndex]), panelBounds[2] - 10) + FONT_HEIGHT + 5;
        ImageCache.setSize(infoPanelKey, panelBounds[2] - 10, infoTextY);


    }

    /**
     * Acts on a click of the focused cell. It either sends a channel request and returns with
     * actionKind 12, or opens the action menu with actionKind 3.
     */
    private static void openItemInfo() {
        int found = 0;
        int foundIndex = 0;
        CopyerList.loadRecords();
        // Finds the first record whose column 0 equals the focused entry id; foundIndex keeps that
        // row.
        for (int i = 0; i < CopyerList.recordCount; i++) {
            if (CopyerList.records[i][0] == chapterUnits[currentIndex][selectedIndex]) {
                found = 1;
                foundIndex = i;
                break;
            } else
                found = 0;
        }

        // Unless the type number is "003" or the item's record has flag 1 set, its channel data is requested first.
        if (!AppConfig.getTypeNum().equals("003") && (found == 0 || CopyerList.records[foundIndex][1] != 1)) {


            // Builds a comma-joined list from the entry's non-empty extras, notes and sounds, in
            // that order, followed by one resolved name per related id. Example: extras "a", notes
            // "", sounds "b" and two related ids give four parts, "a,b,n1,n2".
            String info = "";
            short itemId = chapterUnits[currentIndex][selectedIndex];
            short lockSlot = itemId;
            short itemIdSnap = itemId;
            int idx = ItemData.indexOf(itemId);
            String[] parts = null;
            if (idx >= 0) {
                int count = 0;
                if (ItemData.extras[idx] != null && !ItemData.extras[idx].equals("")) count++;
                if (ItemData.notes[idx] != null && !ItemData.notes[idx].equals("")) count++;
                if (ItemData.sounds[idx] != null && !ItemData.sounds[idx].equals("")) count++;
                // count sizes parts exactly, so pos and the related-id loop fill it without gaps.
                if (ItemData.relatedIds[idx] != null) count += ItemData.relatedIds[idx].length;
                parts = new String[count];
                int pos = 0;
                if (ItemData.extras[idx] != null && !ItemData.extras[idx].equals("")) {
                    parts[pos++] = ItemData.extras[idx];
                }
                if (ItemData.notes[idx] != null && !ItemData.notes[idx].equals("")) {
                    parts[pos++] = ItemData.notes[idx];
                }
                if (ItemData.sounds[idx] != null && !ItemData.sounds[idx].equals("")) {
                    parts[pos++] = ItemData.sounds[idx];
                }
                if (ItemData.relatedIds[idx] != null) {
                    for (int j = 0; j < ItemData.relatedIds[idx].length; j++) {
                        // Related names are written from pos onward, right after the text fields.
                        parts[pos + j] = NameLookup.lookup(ItemData.relatedIds[idx][j]);
                    }
                }
            }
            String[] splits = parts;
            for (int k = 0; k < splits.length; k++) {
                info = new StringBuffer().append(info).append(splits[k]).toString();
                if (k != splits.length - 1) {
                    info = new StringBuffer().append(info).append(",").toString();
                }
            }
            // Holds the smallest scriptStamp read after each part is checked; -1 means none has
            // been read. With no parts it stays -1 and info stays empty.
            long minSeq = -1;
            for (int k = 0; k < splits.length; k++) {
                // A part is registered only when indexOfChannel does not already list it, so
                // repeated parts are added once.
                if (CopyerList.selectDynamicScript(splits[k]) == -1) {
                    CopyerList.addDynamicScript(splits[k]);
                }
                if (minSeq == -1) {
                    minSeq = CopyerList.scriptStamp;
                } else {
                    if (CopyerList.scriptStamp < minSeq)
                        minSeq = CopyerList.scriptStamp;
                }
            }
            // The action menu is not built on this path.
            actionKind = 12;
            CopyerList.startResourceDownload(info, minSeq, 1);
            TipPanel.tipPending = false;
            return;
        }


        int resetenable = 0;
        // Entries that ItemData.isAvailable rejects get the four-button menu (type 1); the rest
        // get type 0.
        if (!ItemData.isAvailable(chapterUnits[currentIndex][selectedIndex])) {
            resetenable = 1;
            actionMenuType = 1;
        } else {
            resetenable = 0;
            actionMenuType = 0;
        }


        // buildActionMenu reads actionMenuType, so the type must be set first.
        buildActionMenu();
        actionKind = 3;
    }

    /**
     * Moves the focus one cell left. If the cell to the left would pass the left arrow, the row is
     * first shifted right by one pitch.
     */
    private static void scrollSelectionLeft() {
        {
            int left = TipPanel.panelX + 5;
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight + 10;

            String[] names = new String[chapterUnits[currentIndex].length];
            for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
                names[i] = new StringBuffer().append("sel").append(i).toString();
            }

            // Sizes are read back from the registered "sel0" button. Here the pitch is selH+6 and
            // the vertical centring uses selW.
            int selW = CommandQueue.getCooldown("sel0");
            int selH = CommandQueue.getDuration("sel0");
            int marginX = GameScreen2.getTileX(1644, 2);
            // The value is discarded.
            GameScreen2.getTileY(1644, 2);

            int cols = listSpace / (selH + 6);


            // The selection would leave the row on the left: shift the row one cell to the right.
            if (firstItemX - selH + columnOffset < leftArrowBounds[0])

            {
                // On the first cell the offset returns to 0 and every cell is re-placed; the group
                // focus is left unchanged.
                if (selectedIndex == 0) {


                    columnOffset = 0;

                    for (int j = selectedIndex; j < names.length; j++) {

                        if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {

                            // Hidden cells all go to the same x, left+5+screenWidth, whatever
                            // their index.
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * rowHeight - selW) / 2);

                        } else
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                    }

                } else {
                    // Shift right by one pitch. Only cells from selectedIndex-1 onward are
                    // re-placed; earlier cells keep their positions.
                    columnOffset = columnOffset + selH + 6;
                    for (int j = selectedIndex - 1; j < names.length; j++) {
                        if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                        } else {
                            MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                            // Moves the group focus one cell left. It is set again for each
                            // visible cell, always to the same value.
                            MenuManager.setSelected(chooseSelKey, selectedIndex != 0 ? selectedIndex - 1 : selectedIndex);
                        }
                    }
                }
            } else {
                // No shift is needed, so only the focus moves. It stays put on the first cell.
                MenuManager.setSelected(chooseSelKey, selectedIndex != 0 ? selectedIndex - 1 : selectedIndex);
            }
        }
    }


    /**
     * Moves the focus one cell right. If the reference point passes the right arrow, the row is
     * shifted left by one pitch. firstItemX stays fixed, so each shift lowers columnOffset until
     * the test stops firing.
     */
    private static void scrollSelectionRight() {
        {
            int left = TipPanel.panelX + 5;
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight + 10;

            String[] names = new String[chapterUnits[currentIndex].length];
            for (int i = 0; i < chapterUnits[currentIndex].length; i++) {
                names[i] = new StringBuffer().append("sel").append(i).toString();
            }

            int selW = CommandQueue.getCooldown("sel0");
            int selH = CommandQueue.getDuration("sel0");
            int marginX = GameScreen2.getTileX(1644, 2);
            GameScreen2.getTileY(1644, 2);

            int cols = listSpace / (selH + 6);

            // The selection would leave the row on the right: shift the row one cell to the left.
            if (firstItemX + selH * 2 + columnOffset > colCells[0])

            {
                // On the last cell one more shift is allowed, and only once its own edge reaches
                // the right arrow. atRightEnd then blocks further shifts on repeated presses.
                if (selectedIndex == names.length - 1) {
                    if (!atRightEnd) {


                        if (firstItemX + selH + columnOffset >= colCells[0])

                        {
                            atRightEnd = true;
                            columnOffset = columnOffset - selH - 6;


                        }
                    }
                } else {
                    // Focus on any other cell clears the end marker and shifts the row left by one
                    // pitch.
                    atRightEnd = false;
                    columnOffset = columnOffset - selH - 6;
                }


                // Every cell is re-placed, using the same visibility bounds as layoutChooseCom.
                for (int j = 0; j < names.length; j++) {

                    if (left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                        MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + screenWidth, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                    } else {

                        MenuManager.setItemPosition(chooseSelKey, names[j], left + 5 + marginX + 3 + j * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                        // Advances the focus by one, stopping at the last cell.
                        MenuManager.setSelected(chooseSelKey, selectedIndex != names.length - 1 ? selectedIndex + 1 : selectedIndex);
                    }
                }
            } else {


                MenuManager.setSelected(chooseSelKey, selectedIndex != names.length - 1 ? selectedIndex + 1 : selectedIndex);
            }
        }
    }

    // Moves the selection from the first cell forward by count cells, scrolling the row as needed.
    private static void advanceSelection(int count) {
        {
            // Counts from the first cell, but columnOffset and atRightEnd carry over from earlier
            // scrolling. count 3 ends with selectedIndex 3; count 0 leaves it at 0 and never sets
            // the group focus.
            selectedIndex = 0;
            for (int step = 0; step < count; step++) {
                int left = TipPanel.panelX + 5;
                int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + rowHeight + 10;

                String[] names = new String[chapterUnits[currentIndex].length];
                for (int k = 0; k < chapterUnits[currentIndex].length; k++) {
                    names[k] = new StringBuffer().append("sel").append(k).toString();

                }

                int selW = CommandQueue.getCooldown("sel0");
                int selH = CommandQueue.getDuration("sel0");
                int marginX = GameScreen2.getTileX(1644, 2);
                GameScreen2.getTileY(1644, 2);

                int cols = listSpace / (selH + 6);

                // Each step applies the same shift test and rules as scrollSelectionRight.
                if (firstItemX + selH * 2 + columnOffset > colCells[0])


                {
                    if (selectedIndex == names.length - 1) {
                        if (!atRightEnd) {
                            if (firstItemX + selH + columnOffset >= colCells[0])

                            {
                                atRightEnd = true;
                                columnOffset = columnOffset - selH - 6;


                            }
                        }
                    } else {
                        atRightEnd = false;
                        columnOffset = columnOffset - selH - 6;
                    }


                    for (int idx = 0; idx < names.length; idx++) {

                        if (left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset < left + marginX + 5 || left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset + (selH + 3) > left + listWidth - 5 - marginX) {
                            MenuManager.setItemPosition(chooseSelKey, names[idx], left + 5 + screenWidth, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                        } else {

                            MenuManager.setItemPosition(chooseSelKey, names[idx], left + 5 + marginX + 3 + idx * (selH + 6) + (listSpace - cols * (selH + 6)) / 2 + columnOffset, top + MathUtil.abs(2 * rowHeight - selW) / 2);
                        }
                    }
                }
                selectedIndex++;

                // The group focus is set once, after the last step.
                if (step == count - 1) {

                    MenuManager.setSelected(chooseSelKey, selectedIndex);
                }

            }
        }
    }


    /**
     * Shows the action window and registers its buttons according to actionMenuType. It also sets
     * the panel text and sizes the scrollable panel below the buttons. Geometry matches
     * layoutChooseCom but uses actionRowHeight.
     */
    private static void buildActionMenu() {
        int left = TipPanel.panelX + 5;
        int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
        int width = ThreadUtil.getScreenWidth() - 10 - 2 * TipPanel.panelX;
        // Despite its name, this is the panel height: from top down to 4+bottomMargin+5 pixels
        // above the canvas bottom.
        int bottom = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;


        // Filled only for the result menu outside battleMode 3, and read only for the size
        // measurement at the end.
        String newText = "";

        MenuManager.removeMenu(actionWindowId, true);

        if (actionMenuType == 0) {

            String[] buttons = new String[]{"attaclk", "gonglei", "selectComReturn"};
            CommandQueue.addPositionedCommand(buttons[0], 8, 2546, 2546, "", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[1], 8, 3707, 3707, "攻略", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[2], 8, 2547, 2547, "", buttonWidth2);


            // Three buttons: flush left, centred (x+5+(width-buttonWidth2)/2), and flush right,
            // each placed only while the group is empty.
            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[1], TipPanel.panelX + 5 + (TipPanel.panelWidth - buttonWidth2) / 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[2], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
            actionDescription = ItemData.getTip(chapterUnits[currentIndex][selectedIndex]);
            actionMenuEnabled = 1;

        } else if (actionMenuType == 1) {

            String[] buttons = new String[]{"createGounpAttack", "singled", "gonglei", "selectComReturn"};
            CommandQueue.addPositionedCommand(buttons[0], 8, 2743, 2743, "组队", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[1], 8, 5978, 5978, "单挑", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[2], 8, 3707, 3707, "攻略", buttonWidth2);
            CommandQueue.addPositionedCommand(buttons[3], 8, 2547, 2547, "", buttonWidth2);


            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + 5, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                // Four buttons with equal gaps of (width-4*buttonWidth2-10)/3. Example: width 240,
                // button 50 gives a gap of 10 and x offsets 5, 65, 125 and 185.
                MenuManager.addItemAt(actionWindowId, buttons[1], TipPanel.panelX + 5 + buttonWidth2 + (TipPanel.panelWidth - buttonWidth2 * 4 - 10) / 3, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[2], TipPanel.panelX + 5 + (buttonWidth2 + (TipPanel.panelWidth - buttonWidth2 * 4 - 10) / 3) * 2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
                MenuManager.addItemAt(actionWindowId, buttons[3], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }
            actionDescription = ItemData.getTip(chapterUnits[currentIndex][selectedIndex]);
            copyerIds = buildSlotList(chapterUnits[currentIndex][selectedIndex]);

            actionMenuEnabled = 1;

        } else if (actionMenuType == 2) {

            String[] buttons = new String[]{"againChange", "fianlbattlereturn"};
            // Only the first name is registered and placed, at the right end.
            CommandQueue.addPositionedCommand(buttons[0], 8, 3523, 3523, "", buttonWidth2);


            if (MenuManager.addGroup(actionWindowId) == 0) {
                MenuManager.addItemAt(actionWindowId, buttons[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth2, TipPanel.panelY + TipPanel.panelHeight - 5 - bottomMargin);
            }

            if (actionMenuType == 2 && battleMode == 3) {
                // Mode 3: base text, a localized line and a newline, then the caption of the
                // entry; the caption is empty when the id is unknown.
                actionDescription = new StringBuffer().append(baseDescription).append(LocaleStrings.localize(1137, "di_提示请再接再厉", null)).append("\n").toString();
                short itemid = chapterUnits == null ? currentItemId : chapterUnits[currentIndex][selectedIndex];
                int id2 = ItemData.indexOf(itemid);
                String captionText = id2 >= 0 ? ItemData.captions[id2] : "";
                actionDescription = actionDescription + captionText;

            } else {

                actionDescription = baseDescription;
                // newText adds four localized pieces to the base text, plus the first-clear
                // section when firstClear is set and battleMode is not 3.
                newText = new StringBuffer().append(actionDescription).append(LocaleStrings.localize(1138, "di_己方损耗", null)).append(LocaleStrings.localize(1139, "di_敌方损耗", null)).append(LocaleStrings.localize(1140, "di_耗时", null)).append(LocaleStrings.localize(1141, "di_通关评价", null)).append("\n").append((firstClear && battleMode != 3 ? new StringBuffer().append(LocaleStrings.localize(1142, "di_首次通关", null)).append("：\n").append(firstClearText).toString() : "")).toString();
            }
            actionMenuEnabled = 1;
        }


        // The panel is rebuilt on every call, so its bounds follow the current layout.
        ImageCache.removeEntry(actionPanelId);
        short[] bounds = new short[]{(short) left, (short) (top + actionRowHeight * 2 + 3 + 5), (short) (width - 15), (short) bottom};


        ImageCache.addEntry(actionPanelId, bounds);

        // Result menus in modes 4 and 5 measure newText with three lines of padding; every other
        // case measures actionDescription with five.
        boolean beidongpower = actionMenuType == 2 && (battleMode == 4 || battleMode == 5);
        actionTextY = TipPanel.measureText(beidongpower ? newText : actionDescription, bounds[2] - 10) + (beidongpower ? 3 * FONT_HEIGHT : 5 * FONT_HEIGHT);
        ImageCache.setSize(actionPanelId, bounds[2] - 10, actionTextY);


    }

    /**
     * Polls the action menu once and returns 0 when a return button is chosen, otherwise -1. Input
     * is read only in action state 0. The dispatch runs in state 2, whether Canvas reports it or a
     * poll hit ending in "2" sets it.
     */
    private static int handleActionMenuInput() {
        int result = -1;
        int state = TipPanel.getActionState();
        if (state == 0) {
            int top = TipPanel.panelY + 10 + GameScreen2.getTileY(2933, 0) + actionRowHeight + 10;
            // Panel height, with the same formula as in buildActionMenu.
            int bottom = TipPanel.panelY + TipPanel.panelHeight - 4 - bottomMargin - 5 - top;

            // Key 1 on the first button hands control to the text panel, but only when the text is
            // taller than the panel minus one row. Key 2 on the last button is consumed and
            // nothing else happens.
            if (actionMenuEnabled == 1 && MenuManager.getSelected(actionWindowId) == 0 && WindowRegistry.isKeyPressed(1)) {
                if (actionTextY > bottom - actionRowHeight) actionMenuEnabled = 0;
                WindowRegistry.clearInput();
            } else if (actionMenuEnabled == 1 && MenuManager.getSelected(actionWindowId) == MenuManager.countItems(actionWindowId) - 1 && WindowRegistry.isKeyPressed(2)) {
                WindowRegistry.clearInput();
            }


            // Jump keys select the first or the last button.
            if (WindowRegistry.isKeyPressed(131072)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(actionWindowId, 0);
                WindowRegistry.clearInput();
            } else if (WindowRegistry.isKeyPressed(262144)) {
                TipPanel.markActionTime();
                MenuManager.setSelected(actionWindowId, MenuManager.countItems(actionWindowId) - 1);
                WindowRegistry.clearInput();
            }

            // The poll mode follows actionMenuEnabled: 3 while the buttons have control, 2
            // otherwise. A hit ending in "1" gives control back to the buttons and ends this call.
            String hit = MenuManager.pollSelection(actionWindowId, actionMenuEnabled == 1 ? 3 : 2);
            minX = MenuManager.getSelected(actionWindowId);
            if (hit.endsWith("2")) {
                state = 2;
            } else if (hit.endsWith("1")) {
                actionMenuEnabled = 1;
                return -1;
            }
            // The drag mode is the reverse of the poll mode. Scrollable text returns control to
            // the buttons when the drag reports 2 or entry[3] reaches entry[7].
            int dragResult = ImageCache.handleDrag(actionPanelId, actionMenuEnabled == 0 ? 3 : 2);
            if (actionTextY > bottom - actionRowHeight && (dragResult == 2 || ImageCache.getEntry(actionPanelId)[3] >= ImageCache.getEntry(actionPanelId)[7])) {
                actionMenuEnabled = 1;
                if (dragResult == 2) WindowRegistry.clearInput();
            }
        }


        if (state == 2) {
            // Three-button menu: 0 starts the stage, 1 opens the guide, 2 returns 0.
            if (actionMenuType == 0) {
                if (minX == 0) {

                    CityList.cityInfo = GameStateLoader.getCityInfo(0);
                    actionKind = 7;
                    boolean reset = false;
                    chestOpened = false;


                    // The entry id is packed with 4, 0 and -1L and passed to Navigator.open with
                    // mode 14. The title is a localized prefix plus the entry name in brackets.
                    long recEl = packValues(chapterUnits[currentIndex][selectedIndex], 4, 0, -1L);
                    {
                        Navigator.open(null, 14, recEl, new StringBuffer().append(LocaleStrings.localize(947, "di_副本", null)).append("《").append(ItemData.getName(chapterUnits[currentIndex][selectedIndex])).append("》").toString());
                    }

                } else if (minX == 1) {
                    {
                        actionKind = 9;


                        showGongluePanel();


                    }
                } else if (minX == 2) {
                    result = 0;
                }
            } else if (actionMenuType == 1) {
                // Four-button menu: 0 opens the create panel, 1 asks to confirm a solo run, 2
                // opens the guide, 3 returns 0.
                if (minX == 0) {

                    actionKind = 4;
                    initCreatePanel();

                } else if (minX == 1) {

                    actionKind = 19;
                    // The item name comes from the first link's [0][0], with a literal fallback
                    // when the name is empty. The amount comes from [0][1]. Both are substituted
                    // into the localized template as key/value pairs.
                    String humanitem = ItemDatabase.getItemName(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][0]).equals("") ? "道具" : ItemDatabase.getItemName(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][0]);
                    String pos = new StringBuffer().append(ItemData.getLinks(chapterUnits[currentIndex][selectedIndex])[0][1]).append("").toString();

                    String humanitempos = pos + "";
                    String key = LocaleStrings.localize(1143, "re_提示单挑消耗", new String[][]{{"数量", humanitem}, {"道具名", new StringBuffer().append(humanitempos).append("").toString()}});

                    short indexlock = chapterUnits[currentIndex][selectedIndex];
                    joinPhase = 1;
                    boxSpacing = indexlock;
                    TipPanel.showDialog(key, 0);

                } else if (minX == 2) {

                    actionKind = 9;


                    showGongluePanel();


                } else if (minX == 3) {

                    result = 0;

                }
            } else if (actionMenuType == 2) {

                // Only button 0 is handled for the result menu.
                if (minX == 0) {

                    lastCode = -1;

                    if (battleMode == 3) {


                        // Mode 3 always shows the info dialog and sends a leave instead of
                        // restarting.
                        TipPanel.showInfoDialog(LocaleStrings.localize(1144, "di_联网副本数据", null));
                        sendLeave();


                    } else {


                        boolean https = false;
                        int index = 0;
                        CopyerList.loadRecords();
                        // Searches for a record matching currentItemId. If none matches, index
                        // ends at recordCount, so the test below reads records[index] only when a
                        // match was found.
                        for (index = 0; index < CopyerList.recordCount; index++) {
                            if (CopyerList.records[index][0] == currentItemId) {
                                https = true;
                                break;
                            } else
                                https = false;
                        }

                        // Type number "003", or a matching record with column 3 equal to 1, takes the
                        // same path as mode 3.
                        if (AppConfig.getTypeNum().equals("003") || (!(https == false) && CopyerList.records[index][3] == 1)) {


                            TipPanel.showInfoDialog(LocaleStrings.localize(1144, "di_联网副本数据", null));
                            sendLeave();

                        } else {
                            // Restarts locally: it marks the HUD ready, loads the script named by
                            // the entry's sounds field (empty when the id is unknown), sets
                            // active, clears the menu choice and updates the records.
                            cellKind = 5;

                            MainMenu2.markReady(true);
                            nextStage = 0;


                            int idx = ItemData.indexOf(currentItemId);
                            String scriptId = idx >= 0 && ItemData.sounds != null ? ItemData.sounds[idx] : "";
                            SceneController.loadScript(scriptId);


                            active = true;
                            SceneController.setMenuChoice(-1);
                            CopyerList.updateRecords(currentItemId, CopyerList.records, 3, CopyerList.recordCount);
                            return -1;
                        }
                    }
                }

            }
        }

        return result;
    }

}
