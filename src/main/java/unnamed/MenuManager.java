/*
 * Keeps up to 30 named menus in parallel static arrays that share one slot index, which findIndex
 * resolves from the name. Type 0 menus are vertical lists laid out inside a bounds box. Type 1
 * groups place each item at its own stored x and y. The arrays are allocated lazily by addMenu or
 * addGroup. pollSelection turns key and pointer input into a cursor move or a selection.
 * renderMenu draws the menu with the same layout, so hit areas match what is drawn. Item sizes
 * come from CommandQueue, looked up by the item's string: getDuration gives the height and
 * getCooldown the width.
 */
package unnamed;

public final class MenuManager {

	/**
	 * Holds 0 for a list menu and 1 for a positioned group, per slot.
	 */
	private static byte[] types;
	private static String[] names;
	private static String[][] items;
	private static byte[] selections;
	/**
	 * Holds left, top, width and available height (span) for each list menu; groups leave it null.
	 */
	private static short[][] bounds;
	private static short[][] itemX;
	private static short[][] itemY;
	/**
	 * The minimum gap in GameStateMachine.getElapsed units between repeated cursor moves while a
	 * direction key is held.
	 */
	private static int repeatDelay = 150;
	private static long lastRepeatTime = 0L;

	private static void initArrays() {
		types = new byte[30];
		names = new String[30];
		items = new String[30][];
		selections = new byte[30];
		bounds = new short[30][];
		itemX = new short[30][];
		itemY = new short[30][];
	}

	/**
	 * Returns 0 when added, 2 when the name already exists, and 1 when all 30 slots are taken,
	 * which is also logged. It takes the first null name, so a slot freed by removeMenu is reused.
	 */
	public static int addMenu(String menu, int left, int top, int width, int span) {
		if (names == null) {
			initArrays();
		}
		int index;
		if ((index = findIndex(menu)) >= 0) {
			return 2;
		}
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null) {
				types[i] = 0;
				names[i] = menu;
				bounds[i] = new short[4];
				bounds[i][0] = (short) left;
				bounds[i][1] = (short) top;
				bounds[i][2] = (short) width;
				bounds[i][3] = (short) span;
				return 0;
			}
		}
		ThreadUtil.log("\u6dfb\u52a0\u6307\u4ee4\u83dc\u5355\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
		return 1;
	}

	/**
	 * Uses the same return codes as addMenu but stores no bounds, because group items carry their
	 * own positions.
	 */
	public static int addGroup(String menu) {
		if (names == null) {
			initArrays();
		}
		int index;
		if ((index = findIndex(menu)) >= 0) {
			return 2;
		}
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null) {
				types[i] = 1;
				names[i] = menu;
				return 0;
			}
		}
		ThreadUtil.log("\u6dfb\u52a0\u6307\u4ee4\u7ec4\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
		return 1;
	}

	/**
	 * Only list menus are changed; the middle argument is ignored.
	 */
	public static void setAvailableSpan(String menu, int unused, int span) {
		int index;
		if ((index = findIndex(menu)) >= 0 && types[index] == 0) {
			bounds[index][3] = (short) span;
		}
	}

	public static void resetSelection(String menu) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			selections[index] = 0;
		}
	}

	/**
	 * Frees the slot. When removeItems is set, each item's command is also removed from
	 * CommandQueue.
	 */
	public static void removeMenu(String menu, boolean removeItems) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			names[index] = null;
			if (removeItems && items[index] != null) {
				for (int i = 0; i < items[index].length; i++) {
					if (items[index][i] != null) {
						CommandQueue.removeCommand(items[index][i]);
					}
				}
			}
			// itemX and itemY are left in place, but addItemAt reallocates them because items is
			// now null.
			items[index] = null;
			bounds[index] = null;
			selections[index] = 0;
		}
	}

	public static void clearAll() {
		names = null;
		items = null;
		bounds = null;
		selections = null;
		itemX = null;
		itemY = null;
	}

	/**
	 * Applies only to list menus. It fills the first empty slot of a lazily made 30-entry array,
	 * and the item is silently dropped when all 30 are used. countItems stops at the first null,
	 * so items must stay contiguous.
	 */
	public static void addItem(String menu, String item) {
		int index;
		if ((index = findIndex(menu)) >= 0 && types[index] == 0) {
			if (items[index] == null) {
				items[index] = new String[30];
			}
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] == null) {
					items[index][i] = item;
					break;
				}
			}
		}
	}

	/**
	 * Applies only to groups. The position arrays are created together with the item array so
	 * their indices line up.
	 */
	public static void addItemAt(String menu, String item, int x, int y) {
		int index;
		if ((index = findIndex(menu)) >= 0 && types[index] == 1) {
			if (items[index] == null) {
				items[index] = new String[30];
				itemX[index] = new short[30];
				itemY[index] = new short[30];
			}
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] == null) {
					items[index][i] = item;
					itemX[index][i] = (short) x;
					itemY[index][i] = (short) y;
					break;
				}
			}
		}
	}

	/**
	 * Replaces only the first match and keeps its slot, so position and selection index are
	 * unchanged.
	 */
	public static void replaceItem(String menu, String oldItem, String newItem) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] != null && items[index][i].equals(oldItem)) {
					items[index][i] = newItem;
					break;
				}
			}
		}
	}

	public static void setItemPosition(String menu, String item, int x, int y) {
		int index;
		if ((index = findIndex(menu)) >= 0 && types[index] == 1) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] != null && item.equals(items[index][i])) {
					itemX[index][i] = (short) x;
					itemY[index][i] = (short) y;
					break;
				}
			}
		}
	}

	// Returns the current item followed by the interaction code (0 none, 1 tapped, 2 confirmed)
	public static String pollSelection(String menu, int pollFlags) {
		long now = GameStateMachine.getElapsed();
		String selected = "";
		int interaction = 0;
		int index;
		if ((index = findIndex(menu)) >= 0 && items[index] != null) {
			int count = countItems(menu);
			int cursor = selections[index];
			// A nonzero TipPanel action state becomes the interaction as is, and no keys or
			// pointer are read this call.
			if ((interaction = TipPanel.getActionState()) == 0) {
				// Bit 1 of pollFlags enables key handling; a press of mask 65536 confirms the
				// current item.
				if ((pollFlags & 1) == 1 && WindowRegistry.isKeyPressed(65536)) {
					interaction = 2;
					WindowRegistry.clearInput();
				} else if ((pollFlags & 1) == 1 && (WindowRegistry.isKeyPressed(1) || WindowRegistry.isKeyHeld(1))) {
					if (now - lastRepeatTime > (long) repeatDelay) {
						lastRepeatTime = now;
						if (--cursor < 0) {
							cursor = count - 1;
						}
						// Input is cleared only on a fresh press, so a held key keeps repeating at
						// repeatDelay pace.
						if (WindowRegistry.isKeyPressed(1)) {
							WindowRegistry.clearInput();
						}
					}
				} else if ((pollFlags & 1) == 1 && (WindowRegistry.isKeyPressed(2) || WindowRegistry.isKeyHeld(2))) {
					if (now - lastRepeatTime > (long) repeatDelay) {
						lastRepeatTime = now;
						if (++cursor >= count) {
							cursor = 0;
						}
						if (WindowRegistry.isKeyPressed(2)) {
							WindowRegistry.clearInput();
						}
					}
				} else if ((pollFlags & 2) == 2) {
					if (types[index] == 0) {
						int totalHeight = 0;
						for (int i = 0; i < count; i++) {
							totalHeight += CommandQueue.getDuration(items[index][i]);
						}
						int gap;
						// Spreads the spare height evenly around the items. With span 200 and
						// three items of height 40, gap is (200-120)/4 = 20, placing items at
						// top+20, top+80 and top+140. A negative gap is clamped to 0.
						if ((gap = (bounds[index][3] - totalHeight) / (count + 1)) < 0) {
							gap = 0;
						}
						int x = bounds[index][0];
						int y = bounds[index][1] + gap;
						int itemWidth = bounds[index][2];
						for (int i = 0; i < count; i++) {
							int itemHeight = CommandQueue.getDuration(items[index][i]);
							// The hit rectangle starts at the centred x, which uses the item
							// width, but spans the full menu width.
							if (WindowRegistry.fillRect(1, x + (itemWidth - CommandQueue
									.getCooldown(items[index][i])) / 2, y, itemWidth, itemHeight)) {
								cursor = i;
								TipPanel.markActionTime();
								interaction = 1;
								WindowRegistry.clearInput();
								break;
							}
							y += itemHeight + gap;
						}
					} else {
						for (int i = 0; i < count; i++) {
							if (WindowRegistry.fillRect(1, itemX[index][i], itemY[index][i], CommandQueue
									.getCooldown(items[index][i]), CommandQueue.getDuration(items[index][i]))) {
								cursor = i;
								TipPanel.markActionTime();
								interaction = 1;
								WindowRegistry.clearInput();
								break;
							}
						}
					}
				}
			}
			// Also clears input when the confirm code came from TipPanel.
			if (interaction == 2) {
				WindowRegistry.clearInput();
			}
			selections[index] = (byte) cursor;
			// The interaction digit is appended to the item name, so item "start" tapped gives
			// "start1". The result is "" when the menu is unknown or has no item array.
			selected = new StringBuffer().append(items[index][cursor]).append(interaction).toString();
		}
		return selected;
	}

	public static void drawMenu(String menu, boolean focused) {
		renderMenu(menu, focused, true);
	}

	/**
	 * Repeats pollSelection's list layout exactly. The item is highlighted only when it is the
	 * stored selection and focused is true.
	 */
	public static void renderMenu(String menu, boolean focused, boolean enabled) {
		int index;
		if ((index = findIndex(menu)) < 0) {
			return;
		}
		int count = countItems(menu);
		if (types[index] == 0) {
			int totalHeight = 0;
			for (int i = 0; i < count; i++) {
				totalHeight += CommandQueue.getDuration(items[index][i]);
			}
			int gap;
			if ((gap = (bounds[index][3] - totalHeight) / (count + 1)) < 0) {
				gap = 0;
			}
			int x = bounds[index][0];
			int y = bounds[index][1] + gap;
			int itemWidth = bounds[index][2];
			for (int i = 0; i < count; i++) {
				CommandQueue.drawCommand(x + (itemWidth - CommandQueue
						.getCooldown(items[index][i])) / 2, y, items[index][i],
						selections[index] == i && focused, enabled);
				y += CommandQueue.getDuration(items[index][i]) + gap;
			}
		} else {
			for (int i = 0; i < count; i++) {
				CommandQueue.drawCommand(itemX[index][i], itemY[index][i], items[index][i],
						selections[index] == i && focused, enabled);
			}
		}
	}

	public static void renderItem(String menu, String item, boolean focused, boolean enabled) {
		int index;
		if ((index = findIndex(menu)) < 0) {
			return;
		}
		int count = countItems(menu);
		if (types[index] == 0) {
			int totalHeight = 0;
			for (int i = 0; i < count; i++) {
				totalHeight += CommandQueue.getDuration(items[index][i]);
			}
			// Unlike renderMenu, this reserves 10 from the span, offsets the start by 5 and does
			// not clamp the gap. The single item is therefore positioned by this different
			// formula.
			int gap = (bounds[index][3] - totalHeight - 10) / (count + 1);
			int x = bounds[index][0];
			int y = bounds[index][1] + gap + 5;
			int itemWidth = bounds[index][2];
			for (int i = 0; i < count; i++) {
				if (items[index][i].equals(item)) {
					CommandQueue.drawCommand(x + (itemWidth - CommandQueue
							.getCooldown(items[index][i])) / 2, y, items[index][i], focused,
							enabled);
					break;
				}
				y += CommandQueue.getDuration(items[index][i]) + gap;
			}
		} else {
			for (int i = 0; i < count; i++) {
				if (items[index][i].equals(item)) {
					CommandQueue.drawCommand(itemX[index][i], itemY[index][i], items[index][i], focused,
							enabled);
					return;
				}
			}
		}
	}

	/**
	 * Counts leading non-null slots and returns 0 for an unknown menu or a menu without items.
	 */
	public static int countItems(String menu) {
		int index;
		if ((index = findIndex(menu)) < 0) {
			return 0;
		}
		int count = 0;
		if (items != null && items[index] != null) {
			for (int i = 0; i < items[index].length && items[index][i] != null; i++) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the stored array itself, so writes to it change later layout and hit-testing.
	 */
	public static short[] getBounds(String menu) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			return bounds[index];
		}
		return null;
	}

	/**
	 * Returns -1 for an unknown menu.
	 */
	public static byte getSelected(String menu) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			return selections[index];
		}
		return -1;
	}

	/**
	 * Does no range check; the value is cast to byte.
	 */
	public static void setSelected(String menu, int itemIndex) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			selections[index] = (byte) itemIndex;
		}
	}

	public static void setSelectedByName(String menu, String item) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] != null && items[index][i].equals(item)) {
					selections[index] = (byte) i;
					break;
				}
			}
		}
	}

	/**
	 * Returns -1 when the menu or item is not found; the stored coordinates exist only for groups.
	 */
	public static int getItemX(String menu, String item) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] != null && items[index][i].equals(item)) {
					return itemX[index][i];
				}
			}
		}
		return -1;
	}

	public static int getItemY(String menu, String item) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] != null && items[index][i].equals(item)) {
					return itemY[index][i];
				}
			}
		}
		return -1;
	}

	/**
	 * An in-range empty slot yields null, while an unknown menu or an out-of-range index yields
	 * "".
	 */
	public static String getItem(String menu, int itemIndex) {
		int index;
		if ((index = findIndex(menu)) >= 0 && itemIndex >= 0 && itemIndex < items[index].length) {
			return items[index][itemIndex];
		}
		return "";
	}

	/**
	 * Returns 0 both for an unknown menu and when every slot is filled, so 0 alone does not prove
	 * slot 0 is free.
	 */
	public static int firstFreeSlot(String menu) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			for (int i = 0; i < items[index].length; i++) {
				if (items[index][i] == null) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns -1 before any menu is added and after clearAll; otherwise it returns the first slot
	 * whose name matches.
	 */
	private static int findIndex(String menu) {
		if (names == null) {
			return -1;
		}
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equals(menu)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Becomes true once any item array has been allocated; only removeMenu or clearAll makes it
	 * false again.
	 */
	public static boolean hasItems(String menu) {
		int index;
		if ((index = findIndex(menu)) >= 0) {
			if (items[index] == null) {
				return false;
			}
			return true;
		}
		return false;
	}
}
