/*
 * Draws a single building info panel from static state: a translucent framed box with text rows
 * and, for panel type 0, upgrade status rows below them. draw() takes its placement from
 * panelBounds and flags, its text rows from lines, and its status rows from statusFields with
 * buildingType. reset() hides the panel and drops its text and bounds, and draw returns at once
 * while isVisible is false. The key and pointer handlers never consume input.
 */
package unnamed;

public final class BuildingInfoPanel 
{
	/**
	 * Chooses what draw puts under the text rows: only 0 shows the status block, so the initial -1
	 * falls to the other branch.
	 */
	private static byte panelType = -1;

	private static int buildingId = -1;
	/**
	 * Passed with the parsed status value to GameStateLoader in draw, to get the level cap and the
	 * next-level values.
	 */
	private static int buildingType = -1;

	/**
	 * Text rows drawn top to bottom, with row 0 as the heading; must be non-null whenever the
	 * panel is visible, because draw reads its length.
	 */
	private static String[] lines = null;
	private static String title = null;

	/**
	 * Expected to hold at least three numeric strings: a tag choosing the status text, the current
	 * level, and a long value used for the level-cap lookup.
	 */
	private static String[] statusFields = null;

	/**
	 * Localized rows in two groups of 9 and 10 entries; each row is looked up by numeric key, with
	 * a fallback text for when the key is missing.
	 */
	private static String[][][] descriptions = 
		{ 
			{ 
				{
					LocaleStrings.localize(973, "di_\u5927\u5385", null),
					LocaleStrings.localize(974, "di_\u5c01\u5730\u5185\u653f\u6c34\u5e73\u6807\u5fd7", null),           
					LocaleStrings.localize(975, "di_\u63d0\u5347\u5927\u5385\u63d0\u9ad8\u94dc\u94b1", null),
					LocaleStrings.localize(976, "di_\u5927\u5385\u662f\u5efa\u7b51\u7b49\u7ea7\u524d\u63d0", null)
				}, 
				{
					LocaleStrings.localize(977, "di_\u63d0\u5347\u623f\u5c4b", null),
					LocaleStrings.localize(978, "di_\u63d0\u9ad8\u519b\u961f\u5bb9\u91cf", null),           
					LocaleStrings.localize(979, "di_\u63d0\u5347\u623f\u5c4b\u6269\u5927\u5175\u529b", null)
				}, 
				{
					LocaleStrings.localize(980, "di_\u519c\u573a", null),
					LocaleStrings.localize(981, "di_\u63d0\u9ad8\u7cae\u98df\u4ea7\u91cf", null),           
					LocaleStrings.localize(982, "di_\u63d0\u5347\u519c\u573a\u63d0\u9ad8\u4ea7\u91cf", null)
				}, 
				{
					LocaleStrings.localize(804, "di_\u4e66\u9662", null),
					LocaleStrings.localize(983, "di_\u5347\u7ea7\u79d1\u6280\u573a\u6240", null),           
					LocaleStrings.localize(984, "di_\u4e2a\u4eba\u79d1\u6280\u5f71\u54cd\u6218\u529b", null),
					LocaleStrings.localize(985, "di_\u4e0d\u8981\u5ffd\u89c6\u79d1\u6280\u91cd\u8981\u6027", null)
				}, 
				{
					LocaleStrings.localize(986, "di_\u6b65\u5175\u8425", null),
					LocaleStrings.localize(987, "di_\u62db\u52df\u6b65\u5175\u4ea7\u6240", null),           
					LocaleStrings.localize(988, "di_\u63d0\u5347\u6b65\u5175\u8425\u62db\u52df\u9ad8\u7ea7\u5175", null)
				}, 
				{
					LocaleStrings.localize(989, "di_\u5f13\u5175\u8425", null),
					LocaleStrings.localize(990, "di_\u62db\u52df\u5f13\u5175\u573a\u6240", null),
					LocaleStrings.localize(991, "di_\u63d0\u5347\u5f13\u5175\u8425\u62db\u52df\u9ad8\u7ea7\u5175", null)               
				}, 
				{
					LocaleStrings.localize(992, "di_\u6218\u8f66\u8425", null),
					LocaleStrings.localize(993, "di_\u6218\u8f66\u84251", null),
					LocaleStrings.localize(994, "di_\u6218\u8f66\u84252", null) 
				}, 
				{
					LocaleStrings.localize(995, "di_\u9a91\u5175\u8425", null),
					LocaleStrings.localize(996, "di_\u9a91\u5175\u84251", null),
					LocaleStrings.localize(997, "di_\u9a91\u5175\u84252", null) 
				},
				{
					LocaleStrings.localize(727, "di_\u57fa\u5730\u653e\u5f03", null),
					LocaleStrings.localize(998, "di_\u9a91\u5175\u84253", null),
					LocaleStrings.localize(999, "di_\u591a\u9020\u519c\u573a\u63d0\u5347\u7cae\u98df", null),
					LocaleStrings.localize(1000, "di_\u519c\u573a1", null),
					LocaleStrings.localize(1001, "di_\u519c\u573a2", null)
				} 
			},

			{ 
				{
					LocaleStrings.localize(1002, "di_\u94c1\u5320\u94fa", null),               
					LocaleStrings.localize(1003, "di_\u94c1\u5320\u94fa1", null)+","+LocaleStrings.localize(1004, "di_\u94c1\u5320\u94fa2", null),
					LocaleStrings.localize(1005, "di_\u94c1\u5320\u94fa3", null)
				}, 
				{
					LocaleStrings.localize(1972, "di_\u6807\u9898\u5e02\u573a", null),
					LocaleStrings.localize(1006, "di_\u5e02\u573a1", null),
					LocaleStrings.localize(1007, "di_\u5e02\u573a2", null)
				}, 
				{
					LocaleStrings.localize(1008, "di_\u9152\u9986", null),
					LocaleStrings.localize(1009, "di_\u9152\u99861", null),
					LocaleStrings.localize(1010, "di_\u9152\u99863", null),
					LocaleStrings.localize(1011, "di_\u9152\u99864", null) 
				}, 
				{
					LocaleStrings.localize(1012, "di_\u7edf\u5e05\u8425", null),               
					LocaleStrings.localize(1013, "di_\u7edf\u5e05\u84251", null),
					LocaleStrings.localize(1014, "di_\u7edf\u5e05\u84252", null)
				}, 
				{
					LocaleStrings.localize(1015, "di_\u544a\u793a\u680f", null),
					LocaleStrings.localize(1016, "di_\u544a\u793a\u680f1", null),           
					LocaleStrings.localize(1017, "di_\u544a\u793a\u680f2", null),               
					LocaleStrings.localize(1018, "di_\u544a\u793a\u680f3", null)
				},
				{
					LocaleStrings.localize(1019, "di_\u4fd8\u864f\u8425", null),
					LocaleStrings.localize(1020, "di_\u4fd8\u864f\u84251", null),
					LocaleStrings.localize(1021, "di_\u4fd8\u864f\u84252", null),           
					LocaleStrings.localize(1022, "di_\u4fd8\u864f\u84253", null)
				},
				{
					LocaleStrings.localize(1023, "di_\u4f24\u5175\u8425", null),
					LocaleStrings.localize(1024, "di_\u4f24\u5175\u84251", null),           
					LocaleStrings.localize(1025, "di_\u4f24\u5175\u84252", null),               
					LocaleStrings.localize(1026, "di_\u4f24\u5175\u84253", null)
				},
				{
					LocaleStrings.localize(1027, "di_\u6821\u573a", null),
					LocaleStrings.localize(1028, "di_\u6821\u573a1", null),           
					LocaleStrings.localize(1029, "di_\u6821\u573a2", null)              
				},
				{
					LocaleStrings.localize(1030, "di_\u9a7f\u7ad9", null),
					LocaleStrings.localize(1031, "di_\u9a7f\u7ad91", null),           
					LocaleStrings.localize(1032, "di_\u9a7f\u7ad92", null)              
				},       
				{
					LocaleStrings.localize(1033, "di_\u70fd\u706b\u53f0", null),
					LocaleStrings.localize(1034, "di_\u70fd\u706b\u53f01", null),           
					LocaleStrings.localize(1035, "di_\u70fd\u706b\u53f02", null),           
					LocaleStrings.localize(1036, "di_\u70fd\u706b\u53f03", null)              
				},
			} 
		};


	/**
	 * Hides the panel and drops its text and bounds; panelType, flags and statusFields are kept,
	 * so they carry over to the next showing unless they are set again.
	 */
	public static void reset() 
	{
		isVisible = false;
		lines = null;
		title = null;
		panelBounds = null;
	}

	private static boolean isVisible = false;

	public static boolean isVisible() 
	{
		return isVisible;
	}

	/**
	 * Returns false for every key, so no key press is consumed by the panel.
	 */
	public static boolean handleKey(int key, int x, String ctx, int width, int height) 
	{
		if (key >= 0 || key < 2) 
		{
			int h = height;
			int w = width;
		}
		return false;
	}

	public static void update() 
	{      
		if (!isVisible) 
		{
			return;
		}
	}

	public static void draw() 
	{
		if(!isVisible) 
		{
			return;
		}

		// By default the anchor is the box's bottom-left corner: with bounds {100, 200, 80, 60}
		// the box starts at x 100, y 140.
		int x = panelBounds[0];
		int y = panelBounds[1] - panelBounds[3];

		int w = panelBounds[2];
		int h = panelBounds[3];

		// Bit 0 of flags moves the box to the left of the anchor, and bit 1 puts its top at the
		// anchor; with flags 3 the example box starts at x 20, y 200.
		if ((flags & 0x1) == 1) 
		{
			x = panelBounds[0] - panelBounds[2];
		}

		if ((flags & 0x2) == 2) 
		{
			y = panelBounds[1];
		}

		// draw frame      
		UiDraw.fillTiled(207930, 65, x, y, w, h);
		// The black outline is drawn after the 65 percent translucent fill so that the fill does
		// not cover it.
		UiDraw.setColor(0);
		UiDraw.drawRect(x, y, w, h);

		// Text starts 10 pixels below the top of the box and 10 pixels in from its left edge.
		int h_text = 10;
		h_text = y + h_text;

		int w_pan2 = w;
		int cur_h = h_text;
		int cur_w = x;

		for (int i = 0; i < lines.length; i++) 
		{
			if (i == 0) 
			{
				// first line: heading with a framed separator below it
				UiDraw.drawText(lines[0], cur_w + 10, cur_h, 0, 0xCC62CD);

				// The separator is placed at the heading top plus GameScreen.fontHeight plus 1,
				// with width w - 20; the 10 added to cur_h leaves room for it before row 1.
				TipPanel.drawFramedPanel(cur_w + 10, cur_h + GameScreen.fontHeight + 10 - 2 - 7, 10, w_pan2 - 10 - 10, false);

				cur_h += 10;
			} 
			else if (i == 1) 
			{
				// second line is drawn after a repeat of the first line
				UiDraw.drawText(lines[0], cur_w + 10, cur_h, 0, 0xC3C3C3);
				UiDraw.drawText(lines[i], cur_w + 10 + UiDraw.stringWidth(lines[0]), cur_h, 0, 0xC3C3C3);

			} 
			else 
			{
				UiDraw.drawText(lines[i], cur_w + 10 , cur_h, 0, 0xC3C3C3);
			}

			// Each row moves down by font height plus 2; with y 140 and a 12-pixel font, rows land
			// at 150, 174 and 188.
			cur_h += UiDraw.getFontHeight()+2;
		}

		cur_h += 10;

		if (panelType == 0) 
		{
			int init_h = cur_h;
			int des_cur_w = cur_w;
			if (title != null) 
			{
				String[] buildingArr = statusFields;

				int h_building = init_h;
				int x_building = des_cur_w;
				// Status rows are drawn only when statusFields holds a numeric tag, level and
				// value; otherwise nothing follows the text rows.
				if (!(buildingArr == null || buildingArr.length < 2 || !ThreadUtil.isNumeric(buildingArr[0]) || !ThreadUtil.isNumeric(buildingArr[1]) || !ThreadUtil.isNumeric(buildingArr[2])))
				{
					int increase = 0;
					String uptitle = "";

					int tag = ThreadUtil.parseInt(buildingArr[0]);
					int power = ThreadUtil.parseInt(buildingArr[1]);
					long m = ThreadUtil.parseLong(buildingArr[2]);

					// Tag 1 compares the current level with the cap from GameStateLoader, and tags
					// 2 and 3 pick fixed labels; tag 0 or any other value leaves uptitle empty,
					// and it is still drawn.
					switch(tag)
					{
					case 0:
						break;

					case 1:
						increase = GameStateLoader.getUnitValue(m, buildingType);

						// A level at or above the cap picks text 1037; a level below it picks text
						// 1038, and the cost row further down is drawn.
						if(power >= increase)
						{
							uptitle = LocaleStrings.localize(1037, "di_\u5df2\u8fbe\u6700\u9ad8", null);
						}
						else 
						{
							uptitle = LocaleStrings.localize(1038, "di_\u4e0b\u7ea7\u9700\u8981", null);
						}
						break;
					case 2: //upgrade
						uptitle = LocaleStrings.localize(1039, "di_\u5efa\u7b51\u5347\u7ea7", null);
						break;
					case 3: //demolish
						uptitle = LocaleStrings.localize(1040, "di_\u5efa\u7b51\u62c6\u9664", null);
						break;
					}

					UiDraw.drawText(uptitle, x_building+10, h_building, 0, 0xE6CD42);
					h_building += (2+ UiDraw.getFontHeight());
					// The cost row repeats the cap test, so it appears only for tag 1 below the
					// cap, and it shows the two values for level power + 1.
					if(tag == 1 && power < GameStateLoader.getUnitValue(m, buildingType))
					{
						// Builds one row as label, x, value, two spaces, label, x, value; with
						// values 300 and 50 the numbers read x300 and x50.
						uptitle = LocaleStrings.localize(1919, "di_\u6807\u9898\u94dc\u94b1", null)+"x";
						uptitle+= GameStateLoader.getUnitEffect5(buildingType, power+1);
						uptitle+="  "+LocaleStrings.localize(1918, "di_\u6807\u9898\u7cae\u98df", null)+"x";
						uptitle+= GameStateLoader.getUnitEffect6(buildingType, power+1);
						UiDraw.drawText(uptitle, x_building+10, h_building, 0, 0xE6CD42);
						h_building += (2+ UiDraw.getFontHeight());

					}

				}

			}
		} 
		else  
		{
			int init_h = cur_h;
			cur_h += 2 + UiDraw.getFontHeight();
		}
	}

	/**
	 * Returns false for every point, so the panel never consumes pointer input.
	 */
	public static boolean handlePointer(int x, int y) 
	{
		return false;
	}		

	private static byte flags = 0;

	private static boolean needUpdate = false;

	private static long lastTime = -1L;

	/**
	 * Holds the anchor x, the anchor y, the box width and the box height in that order; draw reads
	 * all four entries.
	 */
	private static short[] panelBounds = null;
	private static short index_selected = -1;
	private static short[] oldPos = null;
	private static short[] newPos = null;
	private static short[][] tableSize = null;

	/**
	 * Rows of 9 and 10 entries, the same sizes as the two description groups.
	 */
	private static short[][] index_icon = 
		{
			{
				0,1,2,3,4,5,6,8,-1
			},
			{
				0,1,2,3,4,5,6,7,8,9
			}
		};
}
