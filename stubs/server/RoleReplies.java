/* Part of the stand-in for the game's servers: see GameServer. */
package server;

/**
 * The monarch's role panel (CityInfoPanel), the item groups (ItemDatabase), the mall (MallPanel)
 * and the trade market (TradeMarket). The role panel's item replies carry the bag (BAG, as
 * RecordDatabase.loadRecords reads it: Layouts.bag) between their result and the rest.
 */
final class RoleReplies {
    private RoleReplies() {
    }

    /**
     * The item groups of ItemDatabase.loadGroups: group id, then the scriptItem.sc ids in it (0
     * building speed-up, 2 recruit draw, 3 reset points, 4 experience, 5 stamina, 7 copper, 8
     * grain, 9 building, 10 moving a fief, 11 renaming one, 14 status).
     */
    static final int[][] ITEM_GROUPS = {{0, 1}, {2, 3}, {3, 3}, {4, 1}, {5, 2}, {7, 4}, {8, 5}, {9, 1}, {10, 8},
        {11, 7}, {14, 2}};

    /** ItemDatabase.loadGroups (0x8146): {byte n; n x {byte group; byte m; m x short itemId}}. */
    static Out itemGroups() {
        Out o = new Out().b(ITEM_GROUPS.length);
        for (int i = 0; i < ITEM_GROUPS.length; i++) {
            o.b(ITEM_GROUPS[i][0]).b(ITEM_GROUPS[i].length - 1);
            for (int k = 1; k < ITEM_GROUPS[i].length; k++) {
                o.s(ITEM_GROUPS[i][k]);
            }
        }
        return o;
    }

    /** Copper a grain is worth in the market, per 10. */
    static final int COPPER_PER_10_GRAIN = 10;
    static final int GRAIN_PER_10_COPPER = 10;
    static final int COPPER_PER_GOLD = 1000;
    static final int GRAIN_PER_GOLD = 1000;

    static void register(GameServer server) {
        // 0x1140 {byte 0} -> 0x8140 (CityInfoPanel.loadEntries) {byte n; n x {short key; byte;
        // UTF name; long time (-1 none)[; long remaining]}; byte m; m x {boolean; UTF}}: no
        // status is running; the three flags (newbie protection, the king's army, the
        // master's bonus) are off.
        server.on(0x1140, c -> c.reply(statusEntries(new Out())));
        // 0x1148 {UTF name} -> 0x8148 {byte 0; UTF message; UTF name} or {byte 1; UTF message}:
        // the monarch's new name.
        server.on(0x1148, c -> {
            World.Player p = c.player();
            String name = c.in.utf().trim();
            World.Player other = c.world().playerNamed(name);
            if (name.length() == 0 || name.length() > 7) {
                c.reply(new Out().b(1).utf("\u540d\u5b57\u987b\u4e3a1\u52307\u4e2a\u5b57"));
            } else if (other != null && other != p || c.world().lord(name) != null) {
                c.reply(new Out().b(2).utf("\u540d\u5b57\u5df2\u88ab\u4f7f\u7528"));
            } else {
                p.name = name;
                c.reply(new Out().b(0).utf("\u6539\u540d\u6210\u529f").utf(name));
            }
        });
        // 0x1103 {byte kind; long itemId; int count; long equipId} -> 0x8103 {byte result; UTF
        // message; BAG}: items thrown away.
        server.on(0x1103, c -> {
            World.Player p = c.player();
            int kind = c.in.b();
            long itemId = c.in.l();
            int count = c.in.i();
            long equipId = c.in.l();
            boolean done;
            if (kind == 0) {
                done = p.take((int) itemId, count);
            } else {
                World.Equip e = GeneralReplies.equip(p, equipId);
                done = e != null && e.generalId < 0 && p.equips.remove(e);
            }
            Out o = new Out().b(done ? 0 : 1).utf(done ? "\u5df2\u4e22\u5f03" : "\u4e22\u5f03\u5931\u8d25");
            Layouts.bag(o, p);
            c.reply(o);
        });
        // 0x1142 {long roleId; short priority; byte index} -> 0x8142 {byte -1; BAG; status
        // entries}: no status item has an effect here.
        server.on(0x1142, c -> {
            Out o = new Out().b(-1);
            Layouts.bag(o, c.player());
            c.reply(statusEntries(o));
        });
        // 0x1144 {short itemId} -> 0x8144 {byte result; UTF message; BAG; long copper; long
        // grain; status entries}: a treasure opened.
        server.on(0x1144, c -> {
            World.Player p = c.player();
            int itemId = c.in.s();
            boolean done = p.take(itemId, 1);
            if (done) {
                p.copper += 500L;
            }
            Out o = new Out().b(done ? 0 : -1).utf(done ? "\u83b7\u5f97\u94dc\u94b1500" : "\u9053\u5177\u4e0d\u8db3");
            Layouts.bag(o, p);
            c.reply(statusEntries(o.l(p.copper).l(p.grain)));
        });
        // 0x1160 {byte 0} -> 0x8160 {UTF message; BAG}.
        server.on(0x1160, c -> {
            Out o = new Out().utf("\u80cc\u5305\u6709" + c.player().bag.size() + "\u79cd\u7269\u54c1");
            Layouts.bag(o, c.player());
            c.reply(o);
        });
        // 0x1146 -> 0x8146 (itemGroups).
        server.on(0x1146, c -> c.reply(itemGroups()));
        // 0x1101 {byte category; short page} -> 0x8101 {byte category; short pages; short page;
        // byte n; n x {long goodsId; short itemId; int stock; short gold price; short silver
        // price}} (MallPanel.parseGoodsData): the mall's goods in category 1, nothing in the others.
        server.on(0x1101, c -> {
            int category = c.in.b();
            int page = c.in.s();
            boolean stocked = category == 1 || category == 9;
            Out o = new Out().b(category).s(1).s(Math.max(page, 0)).b(stocked ? World.GOODS_IDS.length : 0);
            if (stocked) {
                for (int i = 0; i < World.GOODS_IDS.length; i++) {
                    o.l(World.GOODS_IDS[i]).s(World.GOODS_IDS[i]).i(-1).s(FiefReplies.GOLD_PRICE)
                            .s(FiefReplies.SILVER_PRICE);
                }
            }
            c.reply(o);
        });
        // 0x1150 {byte 0} -> 0x8150 {int silver; long grain per 10 copper; long copper per 10
        // grain; int level; long copper per gold; long grain per gold; short 0}.
        server.on(0x1150, c -> {
            World.Player p = c.player();
            c.reply(new Out().i(p.silver).l(GRAIN_PER_10_COPPER).l(COPPER_PER_10_GRAIN).i(p.level)
                    .l(COPPER_PER_GOLD).l(GRAIN_PER_GOLD).s(0));
        });
        // 0x1152 {byte type; long amount} -> 0x8152 {byte result (0 done, -1 failed, -2 copper,
        // -3 grain, -4 gold, -5 silver short); long copper; long grain; long gold; long gift gold;
        // int silver}. Types: 0 copper for grain, 1 grain for copper, 2 and 4 gold for copper and
        // grain, 3 and 5 silver (ten a unit) for copper and grain.
        server.on(0x1152, c -> {
            World.Player p = c.player();
            int type = c.in.b();
            long amount = c.in.l();
            int result = trade(p, type, amount);
            c.reply(new Out().b(result).l(p.copper).l(p.grain).l(p.gold).l(p.giftGold).i(p.silver));
        });
    }

    static Out statusEntries(Out o) {
        o.b(0).b(3);
        for (int i = 0; i < 3; i++) {
            o.z(false).utf("");
        }
        return o;
    }

    private static int trade(World.Player p, int type, long amount) {
        if (amount <= 0) {
            return -1;
        }
        switch (type) {
            case 0:
                if (p.copper < amount) {
                    return -2;
                }
                p.copper -= amount;
                p.grain += amount * GRAIN_PER_10_COPPER / 10;
                return 0;
            case 1:
                if (p.grain < amount) {
                    return -3;
                }
                p.grain -= amount;
                p.copper += amount * COPPER_PER_10_GRAIN / 10;
                return 0;
            case 2:
            case 4:
                if (p.gold < amount) {
                    return -4;
                }
                p.gold -= amount;
                if (type == 2) {
                    p.copper += amount * COPPER_PER_GOLD;
                } else {
                    p.grain += amount * GRAIN_PER_GOLD;
                }
                return 0;
            case 3:
            case 5:
                long units = amount / 10;
                if (p.silver < units) {
                    return -5;
                }
                p.silver -= (int) units;
                if (type == 3) {
                    p.copper += units * COPPER_PER_GOLD;
                } else {
                    p.grain += units * GRAIN_PER_GOLD;
                }
                return 0;
            default:
                return -1;
        }
    }
}
