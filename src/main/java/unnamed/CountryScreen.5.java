/*
 * Runs a two-level recruitment screen: a list of three recruit items (tickTool state 0) leads to a
 * list of troop types for the chosen item (state 1), and a confirmed choice is queued as a
 * PacketBatch payload. tickTool is called every tick and advances the armyFlag state machine.
 * layoutToolPanel and openArmyPanel rebuild the named menu and list ("requitool", "requiArmy"),
 * which drawToolPanel and drawArmyPanel then render. Focus within each level lives in armyMode2 or
 * armyStep (0 list, 1 button row), and armyIndex ties the chosen item to rows of armyTypes and
 * armyCounts. layoutToolPanel must run before the tool list is first ticked or drawn.
 */
package unnamed;

/**
 * All state is static, so the screen state is shared by every caller.
 */
public final class CountryScreen {
    /**
     * Recomputed in layoutToolPanel, so the value from class initialization holds only until the
     * first layout.
     */
    private static int panelWidth = TipPanel.panelWidth - 10;
    /**
     * Height of the text window above the tool list; only layoutToolPanel sets it, so it stays 0
     * until that runs.
     */
    private static int panelHeight;
    /**
     * Height reserved for the button row; both menus place their buttons at panelY + panelHeight -
     * 5 - rowHeight.
     */
    private static int rowHeight = TipPanel.getFrameHeight(8);
    private static int buttonWidth = 40 + 2 * cellWidth;
    private static int wideButtonWidth = 60 + 2 * cellWidth;
    private static int lineHeight = UiDraw.getFontHeight();
    static int mode;
    /**
     * Current state of tickTool; every return to state 0 goes through layoutToolPanel, which
     * rebuilds the tool list.
     */
    private static byte armyFlag;
    /**
     * Focus on the tool screen: 0 the item list, 1 the button row; drawToolPanel also uses it to
     * decide what to highlight.
     */
    private static byte armyMode2;
    /**
     * Row i of the tool list shows itemIds[i], but the army index chosen for row i is 2 - i, so
     * code that starts from armyIndex maps back through {2,1,0}.
     */
    private static int[] itemIds = new int[]{115, 114, 113};
    /**
     * Focus on the army screen, with the same meaning as armyMode2.
     */
    private static byte armyStep;
    /**
     * Army index (0..2) the army list was opened for; it selects rows of armyTypes and armyCounts
     * and, through the {2,1,0} map, the itemIds entry.
     */
    private static byte armyIndex;
    static short[][] armyStats;
    static String captionText;
    static String corpAlias;
    static String armyKey;
    static int corpScore;
    static int corpRank;
    /**
     * armyTypes[armyIndex][i] and armyCounts[armyIndex][i] describe row i of the army list; the
     * list is sized from armyTypes, so armyCounts must be at least as long.
     */
    private static short[][] armyTypes;
    private static short[][] armyCounts;

    // States: 0 tool list, 1 army list, 2 help dialog, 3 waiting for confirmation
    private static int tickTool() {
        // Returns 0 only when the tool list's return button is activated; every other path returns
        // -1 so the caller keeps ticking.
        int n;
        String string;
        String string2;
        int n2;
        byte by;
        if (armyFlag == 0) {
            string2 = "requitool";
            n2 = 0;
            // Input is read only while getActionState is 0; a state of 2 activates the current
            // choice, just like an activation from the menu or list.
            if ((n = TipPanel.getActionState()) == 0) {
                // Key code 1 while the button row has focus at slot 0 moves focus back to the
                // list; resetting key states keeps the same press from reaching the list this
                // tick.
                if (armyMode2 == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(string2) == 0) {
                    armyMode2 = 0;
                    WindowRegistry.clearInput();
                }
                // Key code 262144 jumps to the last filled menu slot, which here is the only
                // button, return.
                if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, MenuManager.firstFreeSlot(string2) - 1);
                    WindowRegistry.clearInput();
                }
                // A poll result ending in "2" activates the selected button; one ending in "1"
                // gives focus to the button row and ends the tick early.
                string = MenuManager.pollSelection(string2, armyMode2 == 1 ? 3 : 2);
                if (string.endsWith("2")) {
                    n2 = 1;
                } else if (string.endsWith("1")) {
                    armyMode2 = 1;
                    return -1;
                }
                // handleInput results: exactly the item count means the cursor moved past the last
                // row, so focus drops to the buttons; -100 or less returns focus to the list;
                // 10000 or more activates the selected row.
                int n3 = ListManager.handleInput(string2, armyMode2 == 0 ? 3 : 2);
                // With an empty list and list focus, the result is ignored.
                if (ListManager.getItemCount(string2) > 0 || armyMode2 != 0) {
                    if (n3 == ListManager.getItemCount(string2) && armyMode2 == 0) {
                        armyMode2 = 1;
                        WindowRegistry.clearInput();
                    } else if (n3 <= -100) {
                        armyMode2 = 0;
                    } else if (n3 >= 10000) {
                        armyMode2 = 0;
                        n2 = 1;
                    }
                }
            }
            if (n == 2 || n2 != 0) {
                if (armyMode2 == 0) {
                    // Without a positive round index no conversion is allowed, and the state stays
                    // at 0.
                    if (SessionConfig.getRoundIndex() <= 0) {
                        TipPanel.showSureDialog(LocaleStrings.localize(341, "di_\u63d0\u793a\u4e0d\u80fd\u5f81\u8c03", null));
                    } else {
                        int n3;
                        // Rows map to army indexes in reverse: row 0 opens index 2 and row 2 opens
                        // index 0.
                        n3 = ListManager.getSelected(string2);
                        if (n3 == 0) {
                            CountryScreen.requestConvertSoldiers(2);
                            CountryScreen.openArmyPanel(2);
                        } else if (n3 == 1) {
                            CountryScreen.requestConvertSoldiers(1);
                            CountryScreen.openArmyPanel(1);
                        } else if (n3 == 2) {
                            CountryScreen.requestConvertSoldiers(0);
                            CountryScreen.openArmyPanel(0);
                        }
                        armyFlag = 1;
                    }
                } else if (armyMode2 == 1 && (by = MenuManager.getSelected(string2)) == 0) {
                    MenuManager.removeMenu(string2, true);
                    return 0;
                }
            }
        } else if (armyFlag == 1) {
            string2 = "requiArmy";
            n2 = 0;
            int result = -1;
            if ((n = TipPanel.getActionState()) == 0) {
                if (armyStep == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)) && MenuManager.getSelected(string2) == 0) {
                    armyStep = 0;
                    WindowRegistry.clearInput();
                }
                // Key 131072 selects slot 0 (help) and key 262144 selects the last slot (return).
                if (WindowRegistry.isKeyPressed(131072)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, 0);
                    WindowRegistry.clearInput();
                } else if (WindowRegistry.isKeyPressed(262144)) {
                    TipPanel.markActionTime();
                    MenuManager.setSelected(string2, MenuManager.firstFreeSlot(string2) - 1);
                    WindowRegistry.clearInput();
                }
                string = MenuManager.pollSelection(string2, armyStep == 1 ? 3 : 2);
                if (string.endsWith("2")) {
                    n2 = 1;
                } else if (string.endsWith("1")) {
                    armyStep = 1;
                    return -1;
                }
                int n3 = ListManager.handleInput(string2, armyStep == 0 ? 3 : 2);
                if (ListManager.getItemCount(string2) > 0 || armyStep != 0) {
                    if (n3 == ListManager.getItemCount(string2) && armyStep == 0) {
                        armyStep = 1;
                        WindowRegistry.clearInput();
                    } else if (n3 <= -100) {
                        armyStep = 0;
                    } else if (n3 >= 10000) {
                        armyStep = 0;
                        n2 = 1;
                    }
                }
            }
            if (n == 2 || n2 != 0) {
                if (armyStep == 0) {
                    // n now holds the selected row and indexes armyCounts and armyTypes for the
                    // chosen item; sArray maps armyIndex back to the itemIds position, e.g.
                    // armyIndex 2 (opened from row 0) names itemIds[0].
                    n = ListManager.getSelected(string2);
                    short[] sArray = new short[]{2, 1, 0};
                    TipPanel.showDialog(LocaleStrings.localize(345, "re_\u5f81\u8c03\u6d88\u8017", new String[][]{{"\u9053\u5177\u540d", ItemDatabase.getItemName(itemIds[sArray[armyIndex]])}, {"\u6570\u91cf", new StringBuffer().append(armyCounts[armyIndex][n]).append("").toString()}, {"\u5175\u79cd\u540d", DataTable.getName(armyTypes[armyIndex][n])}}), 0);
                    // State 3 waits for this dialog, with slot 1 of its button list preselected.
                    armyFlag = 3;
                    MenuManager.setSelected(TipPanel.listId, 1);
                } else if (armyStep == 1) {
                    by = MenuManager.getSelected(string2);
                    // Button 0 is help, handled in state 2 until it closes; button 1 is return.
                    if (by == 0) {
                        CountryScreen.showDialog(LocaleStrings.localize(346, "di_\u8bf4\u660e\u5f81\u8c03\u5175\u9a6c", null));
                        armyFlag = 2;
                    } else if (by == 1) {
                        MenuManager.removeMenu(string2, true);
                        result = 0;
                    }
                }
            }
            // Leaving the army list returns to the tool list
            if (result == 0) {
                armyFlag = 0;
                CountryScreen.layoutToolPanel();
            }
        } else if (armyFlag == 2) {
            // updateIllu returning 0 ends the help dialog and resumes the army list without
            // calling openArmyPanel.
            if (CountryScreen.updateIllu() == 0) {
                armyFlag = 1;
            }
        } else if (armyFlag == 3) {
            // checkTipResult 0 confirms and 1 goes back to the army list; any other value keeps
            // waiting in state 3.
            n = TipPanel.checkTipResult();
            if (n == 0) {
                // The row is read again from the list instead of being kept from state 1, so the
                // list must not change while the dialog is open.
                n = ListManager.getSelected("requiArmy");
                int n4 = armyIndex;
                short s = armyTypes[armyIndex][n];
                byte by2 = (byte)n4;
                string = "reqCountryCreateUseItemConverArmy";
                // Payload layout: one byte army index, then one short troop type, queued as
                // message 5204; the stream is closed after its bytes are taken.
                DataReader.createOutput("reqCountryCreateUseItemConverArmy");
                DataReader.writeByte(string, (byte)by2);
                DataReader.writeShort(string, (short)s);
                byte[] byArray = DataReader.toByteArray(string);
                DataReader.closeOutput(string);
                PacketBatch.addPayload((short)5204, byArray);
                TipPanel.showInfoDialog(LocaleStrings.localize(340, "di_\u8054\u7f51\u5f81\u8c03\u5175\u9a6c", null));
                // After sending, the screen returns to the tool list, not the army list.
                armyFlag = 0;
                CountryScreen.layoutToolPanel();
            } else if (n == 1) {
                armyFlag = 1;
            }
        }
        return -1;
    }

    /**
     * Removes and re-adds the "requitool" menu and list on every call; it runs again whenever
     * state 1 or 3 returns to state 0.
     */
    private static void layoutToolPanel() {
        panelWidth = TipPanel.panelWidth - 10;
        // The text window takes the height left after the 171-high list and the button row; with
        // footerY 400 and rowHeight 30 it is 400-20-30-165-6 = 179.
        panelHeight = TipPanel.footerY - 20 - rowHeight - 165 - 6;
        String string = "requitool";
        String[] stringArray = new String[]{"requitool_return"};
        MenuManager.removeMenu(string, true);
        CommandQueue.addPositionedCommand(stringArray[0], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when getBounds reports 0 for the new menu; the return button
        // sits bottom-right.
        if (MenuManager.getBounds(string) == 0) {
            int n = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(string, stringArray[0], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, n);
        }
        ListManager.removeList(string);
        // The list starts below the text window at contentY + 10 + panelHeight and is 171 high;
        // rows are added only when addList returns 0.
        int n = ListManager.addList(string, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + panelHeight), (short)panelWidth, 171});
        if (n == 0) {
            // One setItemSize call of 55 per itemIds entry, matching the rows drawToolPanel draws
            // from itemIds.
            for (int i = 0; i < itemIds.length; ++i) {
                ListManager.setItemSize(string, 55);
            }
        }
        armyMode2 = 0;
    }

    /**
     * Reads panelHeight and the list bounds, both set by layoutToolPanel.
     */
    private static void drawToolPanel() {
        GameScreen.showMessageId((short)2913);
        int n = TipPanel.panelX + 5;
        int n2 = TipPanel.contentY + 5;
        TipPanel.drawWindow(5, n, n2, panelWidth, panelHeight);
        String string = LocaleStrings.localize(342, "re_\u5f81\u8c03\u6b21\u6570", new String[][]{{"\u6570\u91cf", new StringBuffer().append(SessionConfig.getRoundIndex()).append("").toString()}});
        UiDraw.setColor(3381657);
        UiDraw.getWrappedTextBottom(string, n + 5, n2 + 5, n + 5, n2 + 5, panelWidth - 10, panelHeight - 10);
        MenuManager.renderMenu("requitool", armyMode2 == 1, true);
        // List record: indexes 0..3 give x, y, width and height of the visible area, and 4 the
        // scroll offset.
        short n3 = ListManager.getList("requitool")[0];
        short n4 = ListManager.getList("requitool")[1];
        short n5 = ListManager.getList("requitool")[2];
        short n6 = ListManager.getList("requitool")[3];
        // An empty list gets a hint and returns before the clip is changed, so nothing needs
        // restoring.
        if (ListManager.getItemCount("requitool") <= 0) {
            TipPanel.drawWindow(5, n3, n4, n5, n6);
            TipPanel.drawOutlinedText(LocaleStrings.localize(343, "di_\u63d0\u793a\u5f81\u8c03\u9053\u5177", null), n3 + 5, n4 + 10, 8321219, 0, 0);
            return;
        }
        // Row height is index 5 divided by the item count, minus 3; e.g. 165 over 3 rows gives 52.
        int n7 = ListManager.getList("requitool")[5] / ListManager.getItemCount("requitool") - 3;
        short s = ListManager.getList("requitool")[4];
        int[] nArray = UiDraw.getClip();
        // Clip to the list area, starting 3 pixels higher to fit the selection frame, and restore
        // the caller's clip afterwards.
        UiDraw.setClip(n3, n4 - 3, n5, n6);
        for (int i = 0; i < ListManager.getItemCount("requitool"); ++i) {
            int n8;
            // Skip rows scrolled out of the visible area
            if ((n8 = ListManager.getItemOffset("requitool", i)) + n7 - s <= 0 || n8 - s > n6) continue;
            // Only the selected row, and only while the list has focus, gets the outer highlight
            // frame.
            byte by = ListManager.getSelected("requitool") == i && armyMode2 == 0 ? (byte)1 : 0;
            TipPanel.drawWindow(5, n3, n4 + n8 - s, n5, n7);
            int n12 = n4 - s + n8;
            // The icon frame is picked from the item's value and centered vertically in the row;
            // the text starts right of the icon's width.
            short n9 = TipPanel.pickFrame(ItemDatabase.getItemValue(itemIds[i]), 0);
            int n10 = GameScreen2.getTileX(n9, 0);
            int n11 = GameScreen2.getTileY(n9, 0);
            GameScreen2.drawImage(n9, n3 + 3, n12 + (n7 - n11) / 2, 0);
            // The shown count is the sum over all records for this item id.
            string = LocaleStrings.localize(344, "re_\u9053\u5177\u4e2a\u6570", new String[][]{{"\u9053\u5177\u540d", ItemDatabase.getItemName(itemIds[i])}, {"\u6570\u91cf", new StringBuffer().append(RecordDatabase.sumCountsForId(itemIds[i])).append("").toString()}});
            UiDraw.drawText(string, n3 + 10 + n10, n12 + (n7 - lineHeight) / 2, 0, 13421772);
            if (by == 0) continue;
            TipPanel.drawWindow(3, n3 - 2, n4 + n8 - 3 - s, n5 + 4, n7 + 6);
        }
        UiDraw.setClip(nArray[0], nArray[1], nArray[2], nArray[3]);
        // A text panel is drawn along the list's bottom edge.
        TipPanel.drawTextPanel(n3, n4 + n6, 10, n5, "", false);
    }

    /**
     * Builds the army list for army index n; n is reused afterwards for the addList result.
     */
    private static void openArmyPanel(int n) {
        armyIndex = (byte)n;
        String string = "requiArmy";
        String[] stringArray = new String[]{"requiArmy_illu", "requiArmy_return"};
        MenuManager.removeMenu(string, true);
        // Help button bottom-left, return button bottom-right, so slot 0 is help and slot 1 is
        // return, matching the checks in tickTool state 1.
        CommandQueue.addPositionedCommand(stringArray[0], 8, 2914, 2914, "\u5f81\u8c03\u8bf4\u660e", wideButtonWidth);
        CommandQueue.addPositionedCommand(stringArray[1], 8, 2547, 2547, "", buttonWidth);
        if (MenuManager.getBounds(string) == 0) {
            int n2 = TipPanel.panelY + TipPanel.panelHeight - 5 - rowHeight;
            MenuManager.addItemAt(string, stringArray[0], TipPanel.panelX + 5, n2);
            MenuManager.addItemAt(string, stringArray[1], TipPanel.panelX + TipPanel.panelWidth - 5 - buttonWidth, n2);
        }
        ListManager.removeList(string);
        // The list sits below a header strip one text line high and ends above the button row.
        n = ListManager.addList(string, new short[]{(short)(TipPanel.panelX + 5), (short)(TipPanel.contentY + 10 + lineHeight), (short)(panelWidth - 5), (short)(TipPanel.footerY - 25 - rowHeight - lineHeight)});
        // With no armyTypes data for this index the list stays empty, and drawArmyPanel shows its
        // empty-list hint.
        if (n == 0 && armyTypes != null && armyTypes[armyIndex] != null) {
            for (int i = 0; i < armyTypes[armyIndex].length; ++i) {
                ListManager.setItemSize(string, 25);
            }
        }
        // Focus starts on the list.
        armyStep = 0;
    }

    /**
     * Each row reads armyTypes and armyCounts at the same index, which relies on openArmyPanel
     * having built one row per armyTypes entry.
     */
    private static void drawArmyPanel() {
        GameScreen.showMessageId((short)2913);
        GameScreen2.drawImage(2550, TipPanel.panelX + 5, TipPanel.contentY + 5, 0);
        String string = "requiArmy";
        MenuManager.renderMenu("requiArmy", armyStep == 1, true);
        short n = ListManager.getList("requiArmy")[0];
        short n2 = ListManager.getList("requiArmy")[1];
        short n3 = ListManager.getList("requiArmy")[2];
        short n4 = ListManager.getList("requiArmy")[3];
        if (ListManager.getItemCount("requiArmy") <= 0) {
            TipPanel.drawWindow(5, n, n2, n3, n4);
            TipPanel.drawOutlinedText(LocaleStrings.localize(347, "di_\u63d0\u793a\u6ca1\u6709\u5175\u9a6c", null), n + 5, n2 + 10, 8321219, 0, 0);
            return;
        }
        TipPanel.drawWindow(5, n, n2 - 5, n3 + 5, n4 + 10);
        ListManager.drawList(string, n + n3 - 3, n2, n4);
        // Row height is derived as in drawToolPanel; if index 5 holds 100 for 4 rows, rows are 22
        // high.
        int n5 = ListManager.getList("requiArmy")[5] / ListManager.getItemCount("requiArmy") - 3;
        short s = ListManager.getList("requiArmy")[4];
        int[] nArray = UiDraw.getClip();
        UiDraw.setClip(n, n2 - 3, n3, n4);
        for (int i = 0; i < ListManager.getItemCount("requiArmy"); ++i) {
            int n6;
            // Skip rows scrolled out of the visible area
            if ((n6 = ListManager.getItemOffset("requiArmy", i)) + n5 - s <= 0 || n6 - s > n4) continue;
            byte by = ListManager.getSelected(string) == i && armyStep == 0 ? (byte)1 : 0;
            // A text panel strip is drawn at each row's bottom edge.
            TipPanel.drawTextPanel(n + 5, n2 + n6 - s + n5, 10, panelWidth - 15, "", false);
            int n12 = n2 - s + n6;
            short n7 = armyTypes[armyIndex][i];
            // The icon frame is chosen from the troop type's defense value, using pickFrame mode
            // 1.
            short n8 = TipPanel.pickFrame(DataTable.getDefense(n7), 1);
            int n9 = GameScreen2.getTileX(n8, 0);
            int n10 = GameScreen2.getTileY(n8, 0);
            GameScreen2.drawImage(n8, n + 5, n12 + (n5 - n10) / 2, 0);
            int n11 = by != 0 ? 8321219 : 3381657;
            UiDraw.drawText(new StringBuffer().append(DataTable.getName(n7)).append(" x ").append(armyCounts[armyIndex][i]).toString(), n + 10 + n9, n12 + (n5 - lineHeight) / 2, 0, n11);
            if (by == 0) continue;
            TipPanel.drawWindow(3, n, n2 + n6 - 3 - s, n3, n5 + 6);
        }
        UiDraw.setClip(nArray[0], nArray[1], nArray[2], nArray[3]);
    }
}
