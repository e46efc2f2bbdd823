/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The fief (FiefScreen, GameStateLoader): its buildings, name, place, soldiers, garrison and the
 * items used on it, and the goods bought for copper. Building and upgrading take a time by the
 * level (World.settle ends them); recruits join the idle soldiers at once. The reply layouts are
 * those of FiefScreen's readers, which reuse GameStateLoader's fief blocks (Layouts) and the bag
 * (RecordDatabase.loadRecords).
 */
final class FiefReplies {
    private FiefReplies() {
    }

    /**
     * Gold and silver price of one item of the mall (ten silver a gold, as in the market); the
     * silver is the bag's second amount (Layouts.bag), which the client shows as its silver.
     */
    static final int GOLD_PRICE = 5;
    static final int SILVER_PRICE = 50;

    static void register(GameServer server) {
        // 0x1100 {short goodsType: an item's id (FiefScreen.showGoods)} -> 0x8100 (loadMallGoods)
        // {short goodsType; byte n; n x goods}: the one goods of that item, if the mall sells it.
        server.on(0x1100, c -> {
            int type = c.in.s();
            Out o = new Out().s(type).b(forSale(type) ? 1 : 0);
            if (forSale(type)) {
                goods(o, type);
            }
            c.reply(o);
        });
        // 0x1102 {long goodsId; short count; byte payment (0 gold, 1 silver)} -> 0x8102
        // (applyTradeResult) {byte result; UTF message; BAG; goods}: the items go into the bag.
        server.on(0x1102, c -> {
            long itemId = c.in.l();
            int count = c.in.s();
            boolean gold = c.in.b() == 0;
            World.Player p = c.player();
            int result;
            String message;
            if (!forSale(itemId) || count <= 0) {
                result = 1;
                message = "\u6ca1\u6709\u8fd9\u4e2a\u5546\u54c1";
            } else if (gold ? p.gold < (long) GOLD_PRICE * count : p.giftGold < (long) SILVER_PRICE * count) {
                result = 2;
                message = gold ? "\u9ec4\u91d1\u4e0d\u8db3" : "\u767d\u94f6\u4e0d\u8db3";
            } else {
                if (gold) {
                    p.gold -= (long) GOLD_PRICE * count;
                } else {
                    p.giftGold -= (long) SILVER_PRICE * count;
                }
                p.give((int) itemId, count);
                result = 0;
                message = "\u8d2d\u4e70\u6210\u529f\uff0c\u7269\u54c1\u5df2\u653e\u5165\u80cc\u5305";
            }
            Out o = new Out().b(result).utf(message);
            Layouts.bag(o, p);
            c.reply(goods(o, itemId));
        });
        // 0x120F {long fiefId; UTF name} -> 0x820F {byte 0; long fiefId; UTF name}, {byte 1}
        // (a name of 3 to 10 characters) or {byte 2} (no 改名令, item 7, which it takes).
        server.on(0x120F, c -> {
            World.Fief f = c.player().fief(c.in.l());
            String name = c.in.utf().trim();
            if (f == null || name.length() < 3 || name.length() > 10) {
                c.reply(new Out().b(1));
                return;
            }
            if (!c.player().take(7, 1)) {
                c.reply(new Out().b(2));
                return;
            }
            f.name = name;
            c.reply(new Out().b(0).l(f.id).utf(f.name));
        });
        // 0x1200 {byte op (0 build or upgrade, 1 pull down a level, 2 cancel); long fiefId; short
        // position; short key (op 1: the level)} -> 0x8200 {byte code (0 done, 1 no fief, 2 no
        // building, 3 bad position, 5 the build queue is busy, -6 not enough copper, -7 not enough
        // grain); byte 0; long fiefId; buildings}. A build or upgrade to level n costs n x
        // BUILD_COPPER and n x BUILD_GRAIN and takes n x BUILD_TIME (World.settle ends it); a
        // cancel gives its copper and grain back.
        server.on(0x1200, c -> {
            int op = c.in.b();
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            int position = c.in.s();
            int key = c.in.s();
            if (f == null) {
                c.reply(new Out().b(1).b(0).l(-1L));
                return;
            }
            World.Building b = building(f, position, key);
            // the level a build or upgrade reaches, or that a cancel gives up
            int next = b == null ? 1 : b.level + 1;
            int code = 0;
            if (op == 0 && b == null && (position < 0 || position >= World.FIEF_SLOTS)) {
                code = 3;
            } else if (op == 0 && busy(f)) {
                code = 5;
            } else if (op == 0 && p.copper < BUILD_COPPER * next) {
                code = -6;
            } else if (op == 0 && p.grain < BUILD_GRAIN * next) {
                code = -7;
            } else if (op == 0) {
                if (b == null) {
                    b = new World.Building();
                    b.position = position;
                    b.id = World.newId();
                    b.key = key;
                    f.buildings.add(b);
                }
                p.copper -= BUILD_COPPER * next;
                p.grain -= BUILD_GRAIN * next;
                b.doneAt = System.currentTimeMillis() + World.BUILD_TIME * next;
            } else if (op == 1) {
                if (b == null) {
                    code = 2;
                } else if (--b.level <= 0) {
                    f.buildings.remove(b);
                }
            } else if (op == 2) {
                if (b == null || b.doneAt == 0L) {
                    code = 2;
                } else {
                    p.copper += BUILD_COPPER * next;
                    p.grain += BUILD_GRAIN * next;
                    b.doneAt = 0L;
                    if (b.level == 0) {
                        f.buildings.remove(b);
                    }
                }
            }
            Out o = new Out().b(code).b(0).l(f.id);
            Layouts.buildings(o, f);
            c.reply(o);
        });
        // 0x1246 {byte 0; long fiefId} (GameStateLoader.tick, on any screen, when a building of
        // the fief ends a step) -> 0x8246 {byte 0; long fiefId; fief entry; buildings}; and, when
        // the player holds another number of fiefs than the client was last sent (a keep's upgrade
        // opened one, World.settle), the whole state as 0x114B brings it (0x814B).
        server.on(0x1246, c -> {
            c.in.b();
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            if (f == null) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0).l(f.id);
            Layouts.fiefEntry(o, f);
            Layouts.buildings(o, f);
            c.reply(o);
            Integer listed = LISTED.get(p);
            if (p.fiefs.size() != (listed == null ? 1 : listed)) {
                Out all = new Out();
                Layouts.allState(all, c.world(), p);
                c.reply(0x814B, all);
                listed(p);
            }
        });
        // 0x1245 {short techId} -> 0x824B (GameStateLoader.loadUnitsSection) the research list.
        server.on(0x1245, c -> {
            c.reply(0x824B, research(c.player()));
        });
        // 0x1210 {long playerId; short page; long fiefId} -> 0x8210 {byte 0; short pages; short
        // page; byte n; n x {long cityId; UTF name; byte tax; UTF kind; int x; int y; int fiefs;
        // int limit; int talents; talents x {byte kind; int percent}}}: the cities of the
        // player's country a fief may move to.
        server.on(0x1210, c -> {
            c.in.l();
            int page = c.in.s();
            World.Player p = c.player();
            Out o = new Out().b(0).s(1).s(Math.max(page, 1)).b(p.country.cities.size());
            for (World.City city : p.country.cities) {
                o.l(city.id).utf(city.name).b(10).utf(city.kind == 0 ? "\u90fd\u57ce" : "\u5dde\u57ce")
                        .i(city.x).i(city.y).i(BattleReplies.fiefsIn(p, city)).i(50).i(1).b(city.talent).i(10);
            }
            c.reply(o);
        });
        // 0x1212 {long fiefId; short itemId; byte mode; mode 0: long cityId (-1: the first other
        // city of the country), else UTF cityName} (FiefScreen.sendFiefMove) -> 0x8212 {byte 0;
        // long fiefId; long cityId; byte 0; bag; boolean capitalMoved} or {byte code < 0}
        // (applyBuild): the fief moves to the city, for one of the item.
        server.on(0x1212, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            int itemId = c.in.s();
            int mode = c.in.b();
            long cityId = mode == 0 ? c.in.l() : -1L;
            World.City city = mode == 0 ? c.world().city(cityId) : c.world().city(c.in.utf());
            if (mode == 0 && cityId < 0 && f != null && p.country != null) {
                for (World.City k : p.country.cities) {
                    city = city == null && k != f.city ? k : city;
                }
            }
            if (f == null) {
                c.reply(new Out().b(-1));
            } else if (city == null) {
                c.reply(new Out().b(-8));
            } else if (city == f.city) {
                c.reply(new Out().b(-5));
            } else if (city.owner != p.country) {
                c.reply(new Out().b(-9));
            } else if (!p.take(itemId, 1)) {
                c.reply(new Out().b(-6));
            } else {
                f.city = city;
                Out o = new Out().b(0).l(f.id).l(city.id).b(0);
                Layouts.bag(o, p);
                c.reply(o.z(false));
            }
        });
        // 0x1213 {long fiefId} -> 0x8213 {byte 0; fiefs; byte 0; world cities} or {byte 1}: the
        // fief is given up (never the last one), its generals go to the first fief.
        server.on(0x1213, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            if (f == null || p.fiefs.size() <= 1) {
                c.reply(new Out().b(1));
                return;
            }
            p.fiefs.remove(f);
            for (World.General g : p.generals) {
                g.fiefId = g.fiefId == f.id ? p.fiefs.get(0).id : g.fiefId;
            }
            Out o = new Out().b(0);
            Layouts.fiefs(o, p);
            listed(p);
            o.b(0);
            Layouts.cities(o, c.world());
            c.reply(o);
        });
        // 0x123D {long fiefId; byte building position (GameStateLoader.getRowKind); short
        // soldierType; int count; byte mode (1 hurried, at twice the cost)} (FiefScreen's callers
        // of sendSoldierRecruit) -> 0x823D {byte code (0 done, 1 not enough resources, -1
        // failed); long buildingId; int 1; production block (none); long copper; long grain}: the
        // soldiers join the fief's idle soldiers at once, at the soldier's copper and grain each.
        server.on(0x123D, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            int position = c.in.b();
            int type = c.in.s();
            int count = c.in.i();
            int mode = c.in.b();
            World.Building b = f == null ? null : building(f, position, -1);
            long copper = (long) World.SOLDIER_COPPER * count * (mode == 1 ? 2 : 1);
            long grain = (long) World.SOLDIER_GRAIN * count * (mode == 1 ? 2 : 1);
            int code = 0;
            if (b == null || count <= 0) {
                code = -1;
            } else if (p.copper < copper || p.grain < grain) {
                code = 1;
            } else {
                p.copper -= copper;
                p.grain -= grain;
                World.add(f.idle, type, count);
            }
            long id = b == null ? -1L : b.id;
            c.reply(new Out().b(code).l(id).i(1).b(0).l(id).l(p.copper).l(p.grain));
        });
        // 0x1248 {long fiefId; int recruiter; int type; int count; int mode} -> 0x8248 {int 0;
        // UTF message}: what a recruit of that size costs.
        server.on(0x1248, c -> {
            c.in.l();
            c.in.i();
            c.in.i();
            int count = c.in.i();
            int times = c.in.i() == 1 ? 2 : 1;
            c.reply(new Out().i(0).utf("\u5f81\u53ec" + count + "\u540d\u58eb\u5175\u9700\u94dc\u94b1"
                    + (long) World.SOLDIER_COPPER * count * times + "\u3001\u7cae\u98df"
                    + (long) World.SOLDIER_GRAIN * count * times));
        });
        // 0x1208 {long fiefId; short itemId; long buildingId} -> 0x8208 {byte 0; long fiefId;
        // buildings; bag} or {byte 1}: an item used on a building (itemOnBuilding).
        server.on(0x1208, c -> itemOnBuilding(c, 0x8208));
        // 0x120B, same request -> 0x820B {byte 0; research list; byte 1; bag} or {byte 1}.
        server.on(0x120B, c -> {
            World.Player p = c.player();
            c.in.l();
            int itemId = c.in.s();
            if (!p.take(itemId, 1)) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0).raw(research(p).toBytes()).b(1);
            Layouts.bag(o, p);
            c.reply(o);
        });
        // 0x1240, same request -> 0x8240 {byte 0; production block (none); bag; byte 0} or {byte
        // 1}: a speed-up used on a recruit.
        server.on(0x1240, c -> {
            World.Player p = c.player();
            c.in.l();
            int itemId = c.in.s();
            long buildingId = c.in.l();
            if (!p.take(itemId, 1)) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0).b(0).l(buildingId);
            Layouts.bag(o, p);
            c.reply(o.b(0));
        });
        // 0x1202 (copper), 0x1204 (grain), 0x1206 (conscription) {long fiefId; short itemId} ->
        // {byte 1}: a boost needs GameStateLoader.readFief, which the client does not hold yet.
        for (int code : new int[] {0x1202, 0x1204, 0x1206}) {
            server.on(code, c -> c.reply(new Out().b(1)));
        }
        // 0x120D {long fiefId; long buildingId} -> 0x820D {byte 0; long fiefId; buildings; bag}
        // or {byte 1}: the building is pulled down whole.
        server.on(0x120D, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            long buildingId = c.in.l();
            World.Building b = null;
            if (f != null) {
                for (World.Building k : f.buildings) {
                    if (k.id == buildingId) {
                        b = k;
                    }
                }
            }
            if (b == null) {
                c.reply(new Out().b(1));
                return;
            }
            f.buildings.remove(b);
            Out o = new Out().b(0).l(f.id);
            Layouts.buildings(o, f);
            Layouts.bag(o, p);
            c.reply(o);
        });
        // 0x1242 {long fiefId; long buildingId; long itemId} -> 0x8242 {byte 0; bag; long copper;
        // long grain; production block (none)}: nothing is ever queued, so nothing is lost.
        server.on(0x1242, c -> {
            World.Player p = c.player();
            c.in.l();
            long buildingId = c.in.l();
            Out o = new Out().b(0);
            Layouts.bag(o, p);
            c.reply(o.l(p.copper).l(p.grain).b(0).l(buildingId));
        });
        // 0x1244 {long fiefId; long time; short techId} -> 0x8244 {byte -5}: no research runs.
        server.on(0x1244, c -> c.reply(new Out().b(-5)));
        // 0x123F {long fiefId; byte buildingKind; short techId; byte level; byte 0; byte withGold}
        // -> 0x823F {byte code (0 done, 1 refused); UTF message; the tech's research record
        // (RecordTable2.loadRecord)}: the next level at 100 copper a level, done at once.
        server.on(0x123F, c -> {
            World.Player p = c.player();
            c.in.l();
            c.in.b();
            int tech = c.in.s();
            int level = c.in.b();
            int now = p.techs.containsKey(tech) ? p.techs.get(tech) : 0;
            int code = 0;
            String message = "";
            if (level != now + 1) {
                code = 1;
                message = "\u6682\u4e0d\u80fd\u7814\u7a76";
            } else if (p.copper < 100L * level) {
                code = 1;
                message = "\u94dc\u94b1\u4e0d\u8db3";
            } else {
                p.copper -= 100L * level;
                p.techs.put(tech, now = level);
            }
            c.reply(new Out().b(code).utf(message).b(tech).b(2).b(now).l(-1L).l(-1L).l(0L));
        });
        // 0x122C {long fiefId; byte kind} -> 0x822C {long fiefId; byte 0; short 0; short 0; int
        // 0; byte 1; byte 1; byte n; n x {long troopKey; int icon; UTF general; byte level; byte
        // soldierType; int count; long 0; UTF lord}}: the fief's garrison, as FiefScreen draws it.
        server.on(0x122C, c -> {
            World.Player p = c.player();
            long fiefId = c.in.l();
            Out o = new Out().l(fiefId).b(0);
            garrison(o, p, fiefId);
            c.reply(o);
        });
        // 0x122B {long fiefId; short soldierType; int count} (FiefScreen.pollRecruitResponse's
        // dismissal) -> 0x822B {byte 0 or -1; long fiefId; the fief's idle soldiers}: idle
        // soldiers are dismissed.
        server.on(0x122B, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            int type = c.in.s();
            int count = c.in.i();
            if (f == null) {
                c.reply(new Out().b(-1).l(-1L).b(0));
                return;
            }
            Integer have = f.idle.get(type);
            boolean done = have != null && count > 0 && count <= have;
            if (done) {
                World.add(f.idle, type, -count);
            }
            Out o = new Out().b(done ? 0 : -1).l(f.id);
            Layouts.soldiers(o, f.idle, false);
            c.reply(o);
        });
        // Healing (FiefScreen's wounded tab). 0x1231 {long fiefId; short soldierType (-1 all);
        // int count} -> 0x8231 {long fiefId; short soldierType; long copper; long gold}
        // (describeTreatment): its price. 0x1230 {long fiefId; byte healType (2 all); short
        // soldierType; int count; byte pay (0 copper, 1 gold)} -> 0x8230 {byte code (0 done, -1
        // not enough copper, -2 none, -3 not enough gold); long copper; long gold; byte 0; long
        // fiefId; idle soldiers; wounded soldiers} (applyTreatment): the healed soldiers are idle
        // again. 0x1232 {long fiefId; byte all; short soldierType} -> 0x8232 {byte 0; long fiefId;
        // the same rows} (applyTreatmentAll): wounded soldiers are sent away.
        server.on(0x1231, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            int type = c.in.s();
            int count = healed(f, type, c.in.i());
            c.reply(new Out().l(f == null ? -1L : f.id).s(type).l(HEAL_COPPER * count).l(healGold(count)));
        });
        server.on(0x1230, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            boolean all = c.in.b() == 2;
            int type = c.in.s();
            type = all ? -1 : type;
            int count = healed(f, type, c.in.i());
            boolean gold = c.in.b() == 1;
            int code = f == null || count <= 0 ? -2 : 0;
            if (code == 0 && (gold ? p.gold < healGold(count) : p.copper < HEAL_COPPER * count)) {
                code = gold ? -3 : -1;
            } else if (code == 0) {
                if (gold) {
                    p.gold -= healGold(count);
                } else {
                    p.copper -= HEAL_COPPER * count;
                }
                for (Map.Entry<Integer, Integer> e : f.wounded.entrySet()) {
                    int n = type < 0 ? e.getValue() : e.getKey() == type ? count : 0;
                    World.add(f.idle, e.getKey(), n);
                    e.setValue(e.getValue() - n);
                }
            }
            Out o = new Out().b(code).l(p.copper).l(p.gold).b(f == null ? 1 : 0);
            c.reply(f == null ? o : soldiers(o, f));
        });
        server.on(0x1232, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            boolean all = c.in.b() == 1;
            int type = c.in.s();
            if (f == null) {
                c.reply(new Out().b(1));
                return;
            }
            for (Map.Entry<Integer, Integer> e : f.wounded.entrySet()) {
                if (all || e.getKey() == type) {
                    e.setValue(0);
                }
            }
            c.reply(soldiers(new Out().b(0), f));
        });
        // 0x122F {long generalId; long fiefId} -> 0x822F {byte 0; long generalId; byte 0; byte 1;
        // long generalId; byte state; garrison block}, or {byte 1; long -1; byte 1; fiefs} when
        // there is no such general or fief: a general moves to a fief.
        server.on(0x122F, c -> {
            World.Player p = c.player();
            World.General g = p.general(c.in.l());
            World.Fief f = p.fief(c.in.l());
            if (g == null || f == null) {
                Out o = new Out().b(1).l(-1L).b(1);
                Layouts.fiefs(o, p);
                c.reply(o);
                return;
            }
            g.fiefId = f.id;
            Out o = new Out().b(0).l(g.id).b(0).b(1).l(g.id).b(g.state);
            garrison(o, p, f.id);
            c.reply(o);
        });
        // The captives: there are none in the world, so each asks about one that is not there.
        // 0x1233 {byte kind; long generalId} -> 0x8233 {byte 1; byte 1} (not held).
        server.on(0x1233, c -> c.reply(new Out().b(1).b(1)));
        // 0x1234 {long generalId; long fiefId; byte} -> 0x8234 {byte 1; UTF message}.
        server.on(0x1234, c -> c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u4fd8\u864f")));
        // 0x1236 -> 0x8236 {byte 1}; 0x1238 -> 0x8238 {byte 1; boolean false}; 0x123B -> 0x823B
        // {byte 1}.
        server.on(0x1236, c -> c.reply(new Out().b(1)));
        server.on(0x1238, c -> c.reply(new Out().b(1).z(false)));
        server.on(0x123B, c -> c.reply(new Out().b(1)));
    }

    /**
     * scriptBuilding.sc's copper and grain a level that a build or upgrade reaches, as the upgrade
     * page shows them (FiefScreen.drawBuildPanel, 需要铜钱 and 需要粮食: level 2 200 and 120).
     */
    static final long BUILD_COPPER = 100L;
    static final long BUILD_GRAIN = 60L;

    /**
     * The number of fiefs that each player's client was last sent in a fief list (the whole state
     * of 0x814B, 0x8213's list); none noted: one, a new player's.
     */
    private static final Map<World.Player, Integer> LISTED = new WeakHashMap<World.Player, Integer>();

    /** Notes that the player's client has just been sent its fief list. */
    static void listed(World.Player p) {
        LISTED.put(p, p.fiefs.size());
    }

    /**
     * A goods entry as loadMallGoods and MallPanel.updateGoodsPrice read it: {long goodsId (the
     * item's id); int stock (-1 unlimited); short gold price; short silver price}.
     */
    static Out goods(Out o, long itemId) {
        return o.l(itemId).i(-1).s(GOLD_PRICE).s(SILVER_PRICE);
    }

    private static boolean forSale(long itemId) {
        for (int i = 0; i < World.GOODS_IDS.length; i++) {
            if (World.GOODS_IDS[i] == itemId) {
                return true;
            }
        }
        return false;
    }

    /** The building at the position, else the first of the key, else null. */
    private static World.Building building(World.Fief f, int position, int key) {
        for (World.Building b : f.buildings) {
            if (b.position == position) {
                return b;
            }
        }
        for (World.Building b : f.buildings) {
            if (b.key == key && position < 0) {
                return b;
            }
        }
        return null;
    }

    /** Copper a wounded soldier's healing costs; in gold, one for each hundred (rounded up). */
    static final long HEAL_COPPER = 2L;

    static long healGold(int count) {
        return (count + 99) / 100;
    }

    /** How many of the fief's wounded of the type (-1 all of them) a heal of count reaches. */
    private static int healed(World.Fief f, int type, int count) {
        int n = 0;
        if (f == null) {
            return 0;
        }
        for (Map.Entry<Integer, Integer> e : f.wounded.entrySet()) {
            n += type < 0 ? e.getValue() : e.getKey() == type ? Math.min(count, e.getValue()) : 0;
        }
        return n;
    }

    /** FiefScreen.applyTroopChanges: {@code long fiefId; idle soldiers; wounded soldiers}. */
    private static Out soldiers(Out o, World.Fief f) {
        o.l(f.id);
        Layouts.soldiers(o, f.idle, false);
        Layouts.soldiers(o, f.wounded, false);
        return o;
    }

    /** True while a build or upgrade of the fief is under way (its one build queue). */
    private static boolean busy(World.Fief f) {
        for (World.Building b : f.buildings) {
            if (b.doneAt != 0L) {
                return true;
            }
        }
        return false;
    }

    static World.Troop troopOf(World.Player p, long generalId) {
        for (World.Troop t : p.troops) {
            if (t.generalId == generalId) {
                return t;
            }
        }
        return null;
    }

    /** The tech ids of scriptTech.sc, in its order. */
    static final int[] TECHS = {1, 2};

    /**
     * RecordTable2.initArrays: one record per tech of scriptTech.sc (the client keeps the research
     * in arrays parallel to that table), none running: {@code byte techId; byte 2 (idle); byte
     * level; long; long; long endTime}.
     */
    static Out research(World.Player p) {
        Out o = new Out().b(TECHS.length);
        for (int id : TECHS) {
            o.b(id).b(2).b(p.techs.containsKey(id) ? p.techs.get(id) : 0).l(0L).l(0L).l(0L);
        }
        return o;
    }

    /**
     * FiefScreen.readFiefData: {@code short 0; short 0; int 0; byte 1; byte 1; byte n; n x {long
     * troopKey; int icon; UTF general; byte level; byte soldierType; int count; long 0; UTF lord}},
     * the troops of the fief's generals.
     */
    static void garrison(Out o, World.Player p, long fiefId) {
        o.s(0).s(0).i(0).b(1).b(1);
        int n = 0;
        for (World.Troop t : p.troops) {
            World.General g = p.general(t.generalId);
            if (g != null && g.fiefId == fiefId) {
                n++;
            }
        }
        o.b(n);
        for (World.Troop t : p.troops) {
            World.General g = p.general(t.generalId);
            if (g != null && g.fiefId == fiefId) {
                o.l(t.key).i(0).utf(g.name).b(g.level).b(t.soldierType).i(t.count).l(0L).utf(p.name);
            }
        }
    }

    /**
     * 0x1208: {long fiefId; short itemId; long buildingId}; a build or upgrade under way ends at
     * once (the speed-up of the build pop-up), another building goes up a level.
     */
    private static void itemOnBuilding(GameServer.Call c, int reply) throws java.io.IOException {
        World.Player p = c.player();
        World.Fief f = p.fief(c.in.l());
        int itemId = c.in.s();
        long buildingId = c.in.l();
        World.Building b = null;
        if (f != null) {
            for (World.Building k : f.buildings) {
                if (k.id == buildingId) {
                    b = k;
                }
            }
        }
        if (b == null || !p.take(itemId, 1)) {
            c.reply(reply, new Out().b(1));
            return;
        }
        if (b.doneAt != 0L) {
            b.doneAt = System.currentTimeMillis();
            World.settle(p);
        } else {
            b.level++;
        }
        Out o = new Out().b(0).l(f.id);
        Layouts.buildings(o, f);
        Layouts.bag(o, p);
        c.reply(reply, o);
    }
}
