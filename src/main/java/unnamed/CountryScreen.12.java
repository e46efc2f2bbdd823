/*
 * Runs one frame of the army (corp) screens as a state machine keyed on armyState2, returning 0
 * when the flow ends or leaves and -1 to stay on it. Each state reads input through
 * TipPanel.getActionState and Input, drives MenuManager, ListManager, TabStrip and Form widgets that are looked up by
 * string keys, and sends server requests through Packet and PacketBatch or the send helper methods. Static
 * fields carry the state between frames: which widget has focus, cached member and applicant
 * arrays, and dirty flags that block a repeat request while one is outstanding. States hand off to
 * each other by assigning armyState2, so the next call resumes in the new state.
 */
package unnamed;

public final class CountryScreen
{
	static String captionText;

    private static int rowHeight = TipPanel.getFrameHeight(8);

    private static int btnWidth = 60+2*CountryScreen.cellWidth;

    private static int lineHeight = UiDraw.getFontHeight();

    static int viewState;

    private static String deputyHeaderCom = "deputyheadercom", deputyHeaderList = "deputyheaderlist";
    /**
     * deputyState is 0 while the deputy list has focus and 1 while its menu has focus; listIndex
     * caches the list selection read at the start of each frame in state 14.
     */
    private static int deputyState=0, listIndex = 0;
    /**
     * While set, state 14 draws the loading indicator; once deputyNames is filled, the list is
     * laid out a single time and the flag is cleared.
     */
    private static boolean deputyOffline = false;
    /**
     * deputyNames and deputyIds are parallel and are indexed by the selected row of the "point"
     * list or by listIndex.
     */
    private static String[] deputyNames;
    private static long[] deputyIds;

    private static String armyName;
    private static long[] applicantIds;
    /**
     * Each flag is set when a list request is sent, and while it is set the code sends no second
     * request for the same list.
     */
    private static boolean recruitListDirty = false,corpMemDirty = false,armyMemDirty = false;
    /**
     * armyState2 selects the state handled by updateArmyMenu; armyToggle is the member tab shown
     * last frame, compared with the current tab to detect a switch.
     */
    private static byte detailMode,armyState2, layoutMode, armyToggle;
    /**
     * recruitMode, memberMenu and pointIndex follow the focus convention used throughout: 0 means
     * the list has focus and 1 means the menu has focus; armyCreateState is 0 for the name field,
     * 1 for the form and 2 for the menu.
     */
    private static byte recruitMode, memberMenu, tabIndex = 1, armyCreateState, pointIndex;
	static byte mode;
	private static boolean corpInfoDirty = false;
	private static byte chooseState, armyConfirmState;
	/**
	 * armyIndex2 holds the selected tab of "armymembermana"; armyIndex3 picks the row of
	 * armyPosTable2 used when joining.
	 */
	private static byte armyIndex3, armyIndex2;
	private static long corpId;
	private static byte memberState2;
	private static String[] recruitNames2;
	/**
	 * rankLimits[0] is the page count and rankLimits[1] the current page of the applicant list, so
	 * paging stays within 1..rankLimits[0].
	 */
	private static short[] panelBounds2, rankLimits;
	private static short[] armyBounds2;
	private static boolean armyLoaded, armyBusy;

    static short[][] armyStats;

    static byte[][] armyFlags;

    static short[][] allyCityCounts;

	/**
	 * armyPosTable[tab][0] is the page count and armyPosTable[tab][1] the current page of that
	 * member tab.
	 */
	private static short[][] armyPosTable, armyPosTable2;

    private static long[][] armyIds;

	/**
	 * memberNames3, armyIdTable and armyFlagsE are indexed [tab][row], with row being the
	 * "armymember" list selection.
	 */
	private static String[][] memberNames3;

	private static long[][] armyIdTable;

	private static byte[][] armyFlagsE;

	static long[][] allyStamps;

	/**
	 * Called once per frame; each branch handles one value of armyState2 and either changes it,
	 * returns 0 to end the flow, or falls through to return -1.
	 */
	private static int updateArmyMenu()
	{
		// State 0 creates an army from a name field, a "createarmy" form and an "army" menu.
		if(armyState2 == 0)
		{
			// The text is re-read every frame so that the empty-name check below sees the latest
			// edit.
			armyName = WindowRegistry.getWindowText("army");
			// A result of 0 lets the widgets process input this frame; 2 acts on whichever part
			// currently has focus.
			int key = TipPanel.getActionState();
			if(key == 0)
			{
				// A pointer press inside armyBounds2 moves focus back to the name field.
				if(WindowRegistry.fillRect(1,armyBounds2[0],armyBounds2[1],armyBounds2[2],armyBounds2[3]))
				{
					armyCreateState = 0;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
				else if(WindowRegistry.isKeyPressed(131072))
				{
					armyCreateState = 2;
					TipPanel.markActionTime();
					MenuManager.setSelected("army",0);
					WindowRegistry.clearInput();
				}
				else if(WindowRegistry.isKeyPressed(262144))
				{
					armyCreateState = 2;
					TipPanel.markActionTime();
					MenuManager.setSelected("army",MenuManager.countItems("army")-1);
					WindowRegistry.clearInput();
				}
				else
				{
					if(armyCreateState == 0)
					{
						if(WindowRegistry.isKeyPressed(2))
						{
							armyCreateState = 1;
							// When form value 7 is below value 3, the form is skipped and focus
							// goes straight to the menu; for example [3]=5 and [7]=2 gives state
							// 2.
							if(Form.getValues("createarmy")[7] < Form.getValues("createarmy")[3])
								armyCreateState = 2;
							WindowRegistry.clearInput();
						}
						else if(WindowRegistry.isKeyPressed(65536))
						{
							// Setting key to 2 makes the action block below open the text input in
							// this same frame.
							key = 2;
							WindowRegistry.clearInput();
						}
					}
					else if(armyCreateState == 2 && MenuManager.getSelected("army") == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
					{
						armyCreateState = 1;
						if(Form.getValues("createarmy")[7] < Form.getValues("createarmy")[3])
							armyCreateState = 0;
						WindowRegistry.clearInput();
					}
					// MenuManager.pollSelection gets focus level 3 when focused and 2 otherwise; a result ending
					// in "1" means the menu took focus and one ending in "2" means an item was
					// activated.
					String s11 = MenuManager.pollSelection("army",armyCreateState == 2 ? 3 : 2);
					if(s11.endsWith("1"))
						armyCreateState = 2;
					else if(s11.endsWith("2"))
						key = 2;
					// A form result of 1 moves focus up to the name field and 2 moves it down to
					// the menu.
					int k = Form.update("createarmy",armyCreateState == 1 ? 3 : 2);
					if(k == 1)
						armyCreateState = 0;
					else
						if(k == 2)
						armyCreateState = 2;
				}
			}
			if(key == 2)
			{
				if(armyCreateState == 0)
				{
					WindowRegistry.addWindow("army", LocaleStrings.localize(486, "di_\u6807\u9898\u519b\u56e2\u540d\u79f0",null),armyName, 0, 3, 16, 0, false);
				}
				else if(armyCreateState == 2)
				{
					if(MenuManager.getSelected("army") == 0)
					{
						// An empty name only shows a tip, and no request is sent.
						if(armyName.equals(""))
							TipPanel.showSureDialog(LocaleStrings.localize(487, "di_\u63d0\u793a\u519b\u56e2\u65e0\u540d",null));
						else
						{
							// The packet is built, converted to bytes and released before the
							// send, so the named buffer never outlives this step.
							DataReader.createOutput("reqCountryCorpCreate");
							DataReader.writeUTF("reqCountryCorpCreate",armyName);
							byte abyte1[] = DataReader.toByteArray("reqCountryCorpCreate");
							DataReader.closeOutput("reqCountryCorpCreate");
							PacketBatch.addPayload((short)5170,abyte1);
							TipPanel.showInfoDialog(LocaleStrings.localize(488,"di_\u8054\u7f51\u521b\u5efa\u519b\u56e2",null));
						}
					}
                    // Every menu action returns 0, whichever item was chosen and even when only
                    // the empty-name tip was shown.
                    return 0;
				}
			}
		}
		else if(armyState2 == 1)
		{
			// State 1 is the join popup: item 0 sends the join request and item 1 closes it.
			String pop = MenuManager.pollSelection("addPop",3);
			if(pop.endsWith("2"))
			{
				byte sel = MenuManager.getSelected("addPop");
				if(sel == 0)
				{
					TipPanel.showInfoDialog(LocaleStrings.localize(484,"di_\u8054\u7f51\u52a0\u5165\u519b\u56e2",null));
					// The join request uses the army id of the selected "tabarmy" row and column 0
					// of armyPosTable2 row armyIndex3.
					sendCorpMemCtrlRequest(armyIds[0][ListManager.getSelected("tabarmy")],0,-1L,-1L,armyPosTable2[armyIndex3][0],1,1);
                    return 0;
				}
                if(sel == 1)
				{
					return 0;
                }
			}
		}
		else if(Corp.getId() < 0L)
		{
			TipPanel.showSureDialog(LocaleStrings.localize(589, "di_\u63d0\u793a\u519b\u56e2\u4e0d\u5728",null));
            return 0;
		}
		else if(armyState2 == 2)
		{
			// State 2 shows the member list of the selected tab, with a menu below it.
			boolean flag1 = false;
			String key1 = "armymember";
			int k = TipPanel.getActionState();
			TabStrip.handleKey(key1,3);
			int j1 = TabStrip.getSelectedIndex(key1);
			if(k == 0)
			{
				// When the tab is unchanged the list and menu are updated; when it has changed,
				// the member list for the new tab is fetched instead.
				if(armyToggle == j1)
				{
					// ListManager.handleInput returns the row count when focus moves past the last row (5
					// rows returns 5, and the menu takes focus), -100 or less to take focus back,
					// and 10000 or more when a row is activated.
					int l1 = ListManager.handleInput(key1, memberMenu == 0 ? 3 : 2);
					if(ListManager.getItemCount(key1) == 0 && memberMenu == 0)
					{
						memberMenu = 1;
					}
					else if(l1 == ListManager.getItemCount(key1) && memberMenu == 0)
					{
						memberMenu = 1;
					}
					else if(l1 <= -100)
					{
						memberMenu = 0;
                    }
					else if(l1 >= 10000)
					{
						flag1 = true;
						memberMenu = 0;
                    }
					// The key is polled again because the list update may have consumed or
					// produced a key this frame.
					k = TipPanel.getActionState();
					if(k == 0)
					{
						if(WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))
						{
							if(MenuManager.getSelected(key1) == 0 && memberMenu == 1)
							{
								memberMenu = 0;
								WindowRegistry.clearInput();
                            }
                        }
						if(WindowRegistry.isKeyPressed(262144))
						{
							memberMenu = 1;
							TipPanel.markActionTime();
							MenuManager.setSelected(key1,MenuManager.countItems(key1)-1);
							WindowRegistry.clearInput();
                        }
						String pop = MenuManager.pollSelection(key1,memberMenu == 1 ? 3 : 2);
						if(pop.endsWith("2"))
						{
							flag1 = true;
							memberMenu = 1;
						}
                        else if(pop.endsWith("1"))
						{
							memberMenu = 1;
							WindowRegistry.clearInput();
                        }
                    }
				}
                else if(armyToggle != j1)
				{
					armyToggle = (byte)j1;
					boolean flag = j1 == 0 ? corpMemDirty : armyMemDirty;
					// If the new tab is already loading, nothing is re-requested or re-laid out.
					if(!flag)
					{
						ListManager.setOffset(key1, 0);
						memberMenu = 1;
						if(armyToggle == 0)
							corpMemDirty = true;
                        else
                            armyMemDirty = true;
						if(layoutMode == 0 )
						{
							int i = 1;
							// The request keeps the tab's current page when it is known, and page
							// 1 otherwise.
							if(armyPosTable != null && armyPosTable[armyToggle][1] > 0)
								i = armyPosTable[armyToggle][1];
							sendCorpRoleListRequest(armyToggle, i);
						}
                        else if(layoutMode == 1)
						{
							// The row height is 2*(lineHeight+3), raised to at least 50; for
							// example, lineHeight 20 gives 46, which becomes 50.
							int l = 2*(lineHeight+3);
							if(l < 50)
								l = 50;
							ListManager.removeList("armymember");
							// The list keeps the panel's position and width, and its height is
							// reduced by 10+2*rowHeight to leave room below it.
							ListManager.addList("armymember",new short[]{panelBounds2[0], panelBounds2[1], panelBounds2[2], (short)(panelBounds2[3]-10-2*rowHeight)});
							for(int i1=0;i1<4;i1++)
								ListManager.setItemSize("armymember", l);
                        }
                    }
                }
            }
			if(k == 2 || flag1)
			{
				if(layoutMode == 0)
				{
					String mdata = "armymember";
					int l, x;
					l = TabStrip.getSelectedIndex("armymember");
					if(memberMenu == 0)
					{
						// Any non-zero role always gets popup variant 0; role 0 chooses a variant
						// from the member's flag, where 0 maps to 0, 1 to 2 and 2 to 1.
						if((x = Corp.getRole()) != 0)
						{
							showMemberPop(0);
						}
                        else
                        {
							byte byte0;
                            if((byte0 = armyFlagsE[armyToggle][ListManager.getSelected(mdata)]) == 0)
								showMemberPop(0);
                            else if(byte0 == 1)
								showMemberPop(2);
                            else if(byte0 == 2)
								showMemberPop(1);
                        }
                        armyState2 = 3;
                    }
                    else if(memberMenu == 1)
					{
						byte sel = MenuManager.getSelected(mdata);
						if(sel == 0)
						{
							// The confirm text appends the current member limit, and state 11
							// handles the answer.
							TipPanel.showDialog((new StringBuffer()).append(LocaleStrings.localize(481,"di_\u6210\u5458\u4e0a\u9650",null)).append(Corp.getMemberLimit()).append("\n").append(LocaleStrings.localize(482,"di_\u63d0\u5347\u82b1\u8d39",null))
                                    .toString(), 0);
							armyState2 = 11;
						}
                        else if(sel == 1)
						{
							CorpPanel.manageOpen = true;
							openArmyManage();
							armyState2 = 5;
						}
                        else if(sel == 2)
						{
							boolean flag2 = false;
							// l is the current tab, and it picks which dirty flag guards the page
							// request.
							flag2 = l == 0 ? corpMemDirty : armyMemDirty;
							// The previous page is requested only above page 1 and when no load is
							// pending; on page 3 of 5 it requests page 2.
							if(armyPosTable[armyToggle][1] > 1 && !flag2)
							{
								sendCorpRoleListRequest(armyToggle, armyPosTable[armyToggle][1] - 1);
								if(l == 0)
								{
									corpMemDirty = true;
								}
                                else
                                {
									armyMemDirty = true;
                                }
                                ListManager.setOffset(mdata, 0);
							}
                        }
                        else if(sel == 3)
						{
						}
                        else if(sel == 4)
						{
							boolean flag3 = false;
							flag3 = l == 0 ? corpMemDirty : armyMemDirty;
							// The next page is requested only below the page count; on page 5 of 5
							// nothing is sent.
							if(armyPosTable[armyToggle][1] < armyPosTable[armyToggle][0] && !flag3)
							{
								sendCorpRoleListRequest(armyToggle, armyPosTable[armyToggle][1] + 1);
								if(l == 0)
								{
									corpMemDirty = true;
								}
                                else
                                {
									armyMemDirty = true;
                                }
                                ListManager.setOffset(mdata, 0);
							}
                        }
                        else if(sel == 5)
						{
							// Exiting clears the cached names and both widgets before returning 0.
							memberNames3 = null;
							clearMemberList();
							MenuManager.removeMenu(mdata, true);
							ListManager.removeList(mdata);
                            return 0;
                        }
                    }
                }
                else if(layoutMode == 1)
				{
					if(memberMenu == 0)
					{
						
					}
					else if(memberMenu == 1)
					{
						if(MenuManager.getSelected("armymember") == 0)
						{
                            return 0;
                        }
                    }
                }
            }
        }
		else if(armyState2 == 3)
		{
			// State 3 handles the member popup; the trailing "2" is stripped so the item id can be
			// compared.
			String pop = MenuManager.pollSelection("memberPop",3);
			if(pop.endsWith("2"))
			{
                pop = pop.substring(0, pop.length()-1);
                String mdata[] = {"memberpop_check","memberpop_remove","memberpop_pointvice","memberpop_kick","popmember_return"};
                if(pop.equals(mdata[0]))
				{
					// The player's own entry opens screen 42 with back target 6 instead of
					// querying the server.
					if(memberNames3[armyToggle][ListManager.getSelected("armymember")].equals(Player.getName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
						GameStateMachine.setPrevState(6);
					}
                    else
                    {
						// detailMode 1 makes state 4 return to state 2 when the query view closes.
						detailMode = 1;
						PlayerQuery.request(-1L,memberNames3[armyToggle][ListManager.getSelected("armymember")]);
						PlayerQuery.setOrigin(0);
						TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
						armyState2 = 4;
                    }
                }
                else if(pop.equals(mdata[1]))
				{
					armyState2 = 2;
					// The member-control requests here also pass the page counts of both tabs,
					// armyPosTable[0][0] and armyPosTable[1][0].
					sendCorpMemCtrlRequest(corpId,6,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(479,"di_\u8054\u7f51\u64a4\u9664\u526f\u56e2",null));
                }
                else if(pop.equals(mdata[2]))
				{
					sendCorpMemCtrlRequest(corpId,5,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					ListManager.getSelected("armymember");
					TipPanel.showInfoDialog(LocaleStrings.localize(474,"di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",null));
					armyState2 = 2;
                }
                else if(pop.equals(mdata[3]))
				{
					sendCorpMemCtrlRequest(corpId,2,-1L,armyIdTable[armyToggle][ListManager.getSelected("armymember")],1,armyPosTable[0][0],armyPosTable[1][0]);
					TipPanel.showInfoDialog(LocaleStrings.localize(480,"di_\u8054\u7f51\u5254\u9664",null));
					armyState2 = 2;
                }
                else if(pop.equals(mdata[4]))
                    armyState2 = 2;
            }
        }
		else if(armyState2 == 4)
		{
			// When the query view reports 0, detailMode picks where to go: 0 leaves the flow, 1
			// returns to state 2 and 2 returns to state 5.
			int k = PlayerQuery.update();
			if(k == 0)
			{
				if(detailMode == 0)
                    return 0;
                if(detailMode == 1)
					armyState2 = 2;
				else if(detailMode == 2)
					armyState2 = 5;
            }
        }
		else if(armyState2 == 11)
		{
			// A confirm result of 0 runs the checks below and 1 returns to the member list.
			int k = TipPanel.checkTipResult();
			if(k == 0)
			{
				// The expansion is refused at 100 members or more, or with less than 300000
				// copper.
				if(Corp.getMemberLimit() >= 100)
				{
					TipPanel.showSureDialog(LocaleStrings.localize(471,"di_\u63d0\u793a\u4eba\u6570\u4e0a\u9650",null));
					armyState2 = 2;
				}
                else if(Player.getCopper() < 300000)
				{
					TipPanel.showSureDialog(LocaleStrings.localize(201,"di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3",null));
					armyState2 = 2;
                }
                else
                {
					// The expansion request has a single zero byte as its payload.
					byte abyte0[] = new byte[1];
					abyte0[0] = 0;
					PacketBatch.addPayload((short)5183,abyte0);
					TipPanel.showInfoDialog(LocaleStrings.localize(472,"di_\u8054\u7f51\u8bf7\u6c42\u6269\u56e2",null));
					armyState2 = 2;
                }
            }
            else if(k == 1)
                armyState2 = 2;
        }
		else if(armyState2 == 5)
		{
			// armyIndex keeps last frame's tab so that a tab switch can be told apart from normal
			// input.
			byte armyIndex = armyIndex2;
			TabStrip.handleKey("armymembermana",3);
			armyIndex2 = (byte)TabStrip.getSelectedIndex("armymembermana");
			int key;
			if(armyIndex == armyIndex2)
			{
				// key stays -1 unless a return item sets it to 0, which sends the flow back to
				// state 2.
				key = -1;
				if(armyIndex == 0)
				{
					boolean flag = false;
					String recruitLoc = "recruit";
					int recruitMenu = TipPanel.getActionState();
					if(recruitMenu == 0)
					{
						int l1 = ListManager.handleInput(recruitLoc, recruitMode == 0 ? 3 : 2);
						if(ListManager.getItemCount(recruitLoc) == 0 && recruitMode == 0)
						{
							recruitMode = 1;
						}
						else
							if(l1 == ListManager.getItemCount(recruitLoc) && recruitMode == 0)
						{
							recruitMode = 1;
							WindowRegistry.clearInput();
						}
						else if(l1 <= -100)
						{
							recruitMode = 0;
                        }
                        else if(l1 >= 10000)
						{
							flag = true;
							recruitMode = 0;
                        }
						recruitMenu = TipPanel.getActionState();
						if(recruitMenu == 0)
						{
							if(MenuManager.getSelected(recruitLoc) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
							{
								recruitMode = 0;
								WindowRegistry.clearInput();
							}
							if(WindowRegistry.isKeyPressed(262144))
							{
								recruitMode = 1;
								TipPanel.markActionTime();
								MenuManager.setSelected(recruitLoc,MenuManager.countItems(recruitLoc)-1);
								WindowRegistry.clearInput();
							}
							String s13 = MenuManager.pollSelection(recruitLoc,recruitMode == 1 ? 3 : 2);
							if(s13.endsWith("2"))
								flag = true;
							else if(s13.endsWith("1"))
								recruitMode = 1;
						}
					}
					if(recruitMenu == 2 || flag)
					{
						// An activated row opens the applicant popup in state 7; otherwise the
						// selected menu item is acted on.
						if(recruitMode == 0)
						{
							showPopMenu(0);
							armyState2 = 7;
						}
                        else if(recruitMode == 1)
						{
							byte sel = MenuManager.getSelected(recruitLoc);
							if(sel == 0)
							{
								// Operations 8 and 9 pass -1 as the member id because they apply
								// to every applicant.
								sendCorpMemCtrlRequest(corpId,8,-1L,-1L,1,1,1);
								TipPanel.showInfoDialog(LocaleStrings.localize(411,"di_\u8054\u7f51\u5168\u90e8\u6279\u51c6",null));
                            }
                            else if(sel == 1)
							{
								sendCorpMemCtrlRequest(corpId,9,-1L,-1L,1,1,1);
								TipPanel.showInfoDialog(LocaleStrings.localize(412,"di_\u8054\u7f51\u5168\u90e8\u5220\u9664",null));
							}
                            else if(sel == 2)
							{
								armyState2 = 6;
								showJoinModeMenu();
							}
                            else if(sel == 3)
							{
								// The applicant list is paged within 1..rankLimits[0], and at most
								// one request is pending at a time.
								if(rankLimits[1] > 1 && !recruitListDirty)
								{
									sendApplyListRequest(rankLimits[1]- 1);
									recruitListDirty = true;
                                }
                            }
                            else if(sel == 4)
							{
                            }
                            else if(sel == 5)
							{
								if(rankLimits[1] < rankLimits[0] && !recruitListDirty)
								{
									sendApplyListRequest(rankLimits[1] + 1);
									recruitListDirty = true;
                                }
                            }
                            else if(sel == 6)
							{
								// Nulling the caches makes the next visit to either tab fetch them
								// again, because a fetch is only sent when they are null.
								deputyNames = null;
								recruitNames2 = null;
                                key = 0;
                            }
                        }
                    }
					// leaving the page skips the loading redraw
					if(key != 0 && recruitListDirty)
					{
						TipPanel.enableGlass();
                    }
                }
                else
                    if(armyIndex == 1)
				{
					boolean flag1 = false;
					String s13 = "point";
					int j = TipPanel.getActionState();
					if(j == 0)
					{
						int i1 = ListManager.handleInput(s13,pointIndex == 0 ? 3 : 2);
						if(ListManager.getItemCount(s13) == 0 && pointIndex == 0)
						{
							pointIndex = 1;
						}
                        else
                            if(i1 == ListManager.getItemCount(s13) && pointIndex == 0)
						{
							pointIndex = 1;
						}
                        else
                            if(i1 <= -100)
							pointIndex = 0;
                        else if(i1 >= 10000)
						{
							pointIndex = 0;
							flag1 = true;
						}
						j = TipPanel.getActionState();
						if(j == 0)
						{
							if(MenuManager.getSelected(s13) == 0 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1)))
							{
								pointIndex = 0;
								WindowRegistry.clearInput();
							}
							if(WindowRegistry.isKeyPressed(262144))
							{
								TipPanel.markActionTime();
								MenuManager.setSelected(s13,MenuManager.countItems(s13)-1);
								WindowRegistry.clearInput();
							}
							String s6 = MenuManager.pollSelection(s13,pointIndex == 1 ? 3 : 2);
							if(s6.endsWith("2"))
							{
								flag1 = true;
								WindowRegistry.clearInput();
							}
                            else if(s6.endsWith("1"))
							{
								pointIndex = 1;
								WindowRegistry.clearInput();
							}
                        }
                    }
					if(j == 2 || flag1)
					{
						if(pointIndex == 0)
                        {
                        }
                        else if(pointIndex == 1)
						{
							recruitNames2 = null;
							deputyNames = null;
                            key = 0;
                        }
                    }
                }
            }
            else
            {
				// The point list is chosen only when the new tab is 1 and the old tab is not -1;
				// every other case lays out the recruit list.
				if(armyIndex2 != 0 && armyIndex != -1){
					if(armyIndex2 == 1){
						layoutPointList();
						if(deputyNames == null && !corpInfoDirty)
						{
							sendCountryCorpInfoRequest(corpId);
							corpInfoDirty = true;
						}
                    }
				} else {
					layoutRecruitList();
					if(recruitNames2 == null && !recruitListDirty)
					{
						sendApplyListRequest(1);
						recruitListDirty = true;
					}
                }
                // A switch frame never returns to state 2, even if key was set earlier.
                key = -1;
            }
            if(key == 0)
				armyState2 = 2;
        }
		else
			if(armyState2 == 6)
		{
			// -100 cancels back to state 5; choices 0, 1 and 2 map in reverse to join modes 2, 1
			// and 0, so choice 0 sends 2.
			int k = pollRecruitSet();
			if(k == -100)
				armyState2 = 5;
			else if(k >= 0)
			{
				String s9 = "";
				if(k == 0)
				{
					sendJoinModeRequest(corpId,2);
					s9 = LocaleStrings.localize(416,"di_\u8054\u7f51\u81ea\u7531\u52a0\u5165",null);
				}
				else if(k == 1)
				{
					sendJoinModeRequest(corpId,1);
					s9 = LocaleStrings.localize(417,"di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165",null);
				}
				else if(k == 2)
				{
					sendJoinModeRequest(corpId,0);
					s9 = LocaleStrings.localize(418,"di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165",null);
				}
				TipPanel.showInfoDialog(s9);
            }
        }
		else
			if(armyState2 == 7)
		{
			// State 7 handles the applicant and deputy popups, matching item ids by prefix.
			String s7 = MenuManager.pollSelection("armymana_pop",3);
			if(s7.endsWith("2"))
			{
				s7 = s7.substring(0, s7.length()-1);
				if(s7.startsWith("checkapply"))
				{
					detailMode = 2;
					PlayerQuery.request(-1L,recruitNames2[ListManager.getSelected("recruit")]);
					PlayerQuery.setOrigin(0);
					TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
					armyState2 = 4;
				}
                else if(s7.startsWith("agree"))
				{
					armyState2 = 5;
					// Operation 1 approves and operation 4 removes the selected applicant; both
					// pass rankLimits[0].
					sendCorpMemCtrlRequest(corpId,1,-1L,applicantIds[ListManager.getSelected("recruit")],rankLimits[0],1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(1152,"di_\u52a0\u5165",null));
				}
                else if(s7.startsWith("remove_apply"))
				{
					armyState2 = 5;
					sendCorpMemCtrlRequest(corpId,4,-1L,applicantIds[ListManager.getSelected("recruit")],rankLimits[0],1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(1152,"di_\u52a0\u5165",null));
				}
                else if(s7.startsWith("checkvice"))
				{
					// The player's own name opens screen 42 instead of sending a server query.
					if(deputyNames[ListManager.getSelected("point")].equals(Player.getName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
						GameStateMachine.setPrevState(6);
					}
                    else
                    {
						detailMode = 2;
						PlayerQuery.request(-1L,deputyNames[ListManager.getSelected("point")]);
						PlayerQuery.setOrigin(0);
						TipPanel.showInfoDialog(LocaleStrings.localize(53,"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",null));
                    }
                }
                else if(s7.startsWith("recharge"))
				{
                } else if(s7.startsWith("remove"))
				{
					armyState2 = 5;
					// Operation 6 removes the deputy selected in the "point" list.
					sendCorpMemCtrlRequest(corpId,6,-1L,deputyIds[ListManager.getSelected("point")],1,1,1);
					TipPanel.showInfoDialog(LocaleStrings.localize(479,"di_\u8054\u7f51\u64a4\u9664\u526f\u56e2",null));
				}
                else if(s7.startsWith("point"))
                {
                } else if(s7.startsWith("pop_return"))
                    armyState2 = 5;
            }
        }
		else
			if(armyState2 == 8)
		{
			// State 8 chooses a member, with chooseState 0 for list focus and 1 for menu focus.
			int j = TipPanel.getActionState();
			int l1 = 0;
			if(j == 0)
			{
				// the bounds array for this list is null
				if(WindowRegistry.fillRect(1,((short[]) null)[0],((short[]) null)[1],((short[]) null)[2],((short[]) null)[3]))
				{
					chooseState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
                else if(WindowRegistry.isKeyPressed(262144))
				{
					chooseState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
				}
                else
                {
					if(chooseState == 1)
					{
						if(WindowRegistry.isKeyPressed(1))
						{
							chooseState = 0;
							WindowRegistry.clearInput();
						}
						else if(WindowRegistry.isKeyPressed(65536))
						{
							l1 = 1;
							WindowRegistry.clearInput();
						}
                    }
					// The list is updated after the focus keys, using the same return codes as the
					// other lists.
					int l = ListManager.handleInput("choosemember", chooseState == 0 ? 3 : 2);
					if(ListManager.getItemCount("choosemember") == 0 && chooseState == 0)
						chooseState = 1;
                    else
                        if(l == ListManager.getItemCount("choosemember") && chooseState == 0)
						chooseState = 1;
                    else
                        if(l <= -100)
						chooseState = 0;
                    else if(l >= 10000)
					{
						chooseState = 0;
						l1 = 1;
                    }
                }
            }
			// Activating with list focus gives 1, which opens the confirm; with menu focus it
			// gives 0, which goes back to state 5.
			int i2 = -1;
			if(l1 != 0 || j == 2)
			{
				if(chooseState == 0)
					i2 = 1;
                else if(chooseState == 1)
					i2 = 0;
            }
            if(i2 == 0)
				armyState2 = 5;
            else if(i2 == 1)
			{
				// The confirm text inserts the chosen member's name, taken from memberNames3[0].
				TipPanel.showDialog(LocaleStrings.localize(473, "re_\u63d0\u793a\u786e\u5b9a\u4efb\u547d",
                        new String[][]{{ "\u541b\u4e3b\u540d", memberNames3[0][ListManager.getSelected("choosemember")]}}), 0);
				armyState2 = 9;
            }
        }
		else
			if(armyState2 == 9)
		{
			// In this confirm, 0 goes back to choosing and 1 sends the appointment.
			int k = TipPanel.checkTipResult();
			if(k == 0)
				armyState2 = 8;
            else if(k == 1)
			{
				// Operation 7 passes the selected deputy's id and the chosen member's id together.
				sendCorpMemCtrlRequest(corpId,7,deputyIds[ListManager.getSelected("point")],armyIdTable[0][ListManager.getSelected("choosemember")],1,armyPosTable[0][0],armyPosTable[1][0]);
				TipPanel.showInfoDialog(LocaleStrings.localize(474,"di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",null));
				armyState2 = 5;
            }
        }
		else if(armyState2 == 10)
		{
			// Notice.update returns 0 to leave, 1 to request an edit and 2 to submit the edited
			// text.
			int k = Notice.update();
			if(k == 0)
				return 0;
            if(k == 1)
			{
				// Role 2 gets a tip instead of the editor, and the notice view resets to page 0.
				if(Corp.getRole() != 2)
				{
					WindowRegistry.addWindow("announce", (new StringBuffer()).append(LocaleStrings.localize(475,"di_\u4fee\u6539",null)).append(
                            armyConfirmState == 0 ? LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null) : LocaleStrings.localize(
                            1900, "di_\u6807\u9898\u5ba3\u8a00", null)).toString(), Notice.text, 0, 0, 50, 0, false);
				}
                else
                {
					Notice.state = 0;
					Notice.setPage(0);
					TipPanel.showSureDialog((new StringBuffer()).append(LocaleStrings.localize(476,"di_\u56e2\u957f\u4fee\u6539",null)).append(
                            armyConfirmState == 0 ? LocaleStrings.localize(1899, "di_\u6807\u9898\u516c\u544a", null) : LocaleStrings.localize(
                            1900, "di_\u6807\u9898\u5ba3\u8a00", null)).toString());
                }
            }
            else if(k == 2)
			{
				// armyConfirmState is sent as the type byte, and it also selects which title text
				// is shown.
				byte byte2 = armyConfirmState;
				String s = Notice.text;
				byte byte0 = byte2;
				DataReader.createOutput("reqCountryCorpNoticeModify");
				DataReader.writeByte("reqCountryCorpNoticeModify",(byte)byte0);
				DataReader.writeUTF("reqCountryCorpNoticeModify",s);
				byte abyte0[] = DataReader.toByteArray("reqCountryCorpNoticeModify");
				DataReader.closeOutput("reqCountryCorpNoticeModify");
				PacketBatch.addPayload((short)5182,abyte0);
				TipPanel.showInfoDialog((new StringBuffer()).append(LocaleStrings.localize(475,"di_\u4fee\u6539",null)).append(armyConfirmState == 0 ? LocaleStrings.localize(1899,
                        "di_\u6807\u9898\u516c\u544a",null) : LocaleStrings.localize(1900,"di_\u6807\u9898\u5ba3\u8a00",null)).toString());
				return 0;
            }
        }
		else if(armyState2 == 12)
		{
			// State 12 confirms leaving: 0 sends operation 3 for the current corp, 1 cancels, and
			// both return 0.
			int k = TipPanel.checkTipResult();
			if(k == 0)
			{
				sendCorpMemCtrlRequest(Corp.getId(),3,-1L,-1L,0,0,0);
				TipPanel.showInfoDialog(LocaleStrings.localize(477,"di_\u8054\u7f51\u79bb\u5f00\u519b\u56e2",null));
                return 0;
            }
            if(k == 1)
                return 0;
        }
		else if(armyState2 == 13)
		{
			// State 13 stays until the info dialog reports 0.
			if(RankScreen.update() == 0)
                return 0;
        }
		else if(armyState2 == 14)
		{
			// State 14 shows the deputy list, laying it out once the names have arrived.
			if(deputyNames != null && deputyOffline)
			{
				layoutDeputyList();
				deputyOffline = false;
            }
            boolean pointmenu = false;
			int key = TipPanel.getActionState();
			if(key == 0)
			{
				listIndex = ListManager.getSelected(deputyHeaderList);
				if(deputyState == 1 && WindowRegistry.isKeyPressed(1))
				{
					deputyState = 0;
					WindowRegistry.clearInput();
				}
                else if(WindowRegistry.isKeyPressed(262144))
				{
					deputyState = 1;
					TipPanel.markActionTime();
					WindowRegistry.clearInput();
                }
				// Unlike the other lists, the menu is updated before the list here, so a menu
				// activation is seen first.
				String menu = MenuManager.pollSelection(deputyHeaderCom, deputyState == 1 ? 3 : 2);
				if(menu.endsWith("2"))
				{
					pointmenu = true;
					deputyState = 1;
				}
                else if(menu.endsWith("1"))
				{
					deputyState = 1;
					WindowRegistry.clearInput();
                }
                int i2 = ListManager.handleInput(deputyHeaderList,deputyState == 0 ? 3 : 2);
				if(ListManager.getItemCount(deputyHeaderList) == 0 && deputyState == 0)
                {
                    deputyState = 1;
                }
                else if(i2 == ListManager.getItemCount(deputyHeaderList) && deputyState == 0)
				{
					deputyState = 1;
                } else if(i2 <= -100)
				{
					deputyState = 0;
                } else if(i2 >= 10000)
				{
					deputyState = 0;
					pointmenu = true;
                }
            }
			if(key == 2 || pointmenu)
			{
				if(deputyState == 0)
				{
					// The player's own entry opens screen 42, while any other deputy is queried by
					// id and name in state 15.
					if(deputyNames[listIndex].equals(Player.getName()))
					{
						CityInfoPanel.initLayout();
						GameStateMachine.setState(42);
                    }
                    else
                    {
						armyState2 = 15;
						PlayerQuery.request(deputyIds[listIndex], deputyNames[listIndex]);
						TipPanel.showInfoDialog(LocaleStrings.localize(1902, "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",
                                null));
                    }
                }
                else if(deputyState == 1)
                    return 0;
            }
            if(deputyOffline)
				TipPanel.enableGlass();
        }
		else if(armyState2 == 15)
		{
			// A poll result of 0 returns to the list, -1 closes the query, and 1 keeps the view
			// open until its update reports 0.
			int confirm = PlayerQuery.pollResult();
			if(confirm == 0)
				armyState2 = 14;
            else if(confirm == -1)
            	PlayerQuery.close();
			else if(confirm == 1 && PlayerQuery.update() == 0)
				armyState2 = 14;
        }
		// -1 tells the caller to stay on this screen for the next frame.
		return -1;
	}

}
