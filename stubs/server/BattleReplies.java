/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cities and battles: the world-city screen (BattleScreen's class comment gives its layouts), the
 * city attack and defence stages (CityBattlePanel's), the war news (CityMenu, GameData2.load) and
 * the real-time battle (BattleController). A stage challenge starts a battle (Fight) of the
 * player's armies against the stage's defenders, fought on the server in rounds as time passes:
 * the armies march onto the field, then the two sides strike in turn until one has no soldiers
 * left. The client is sent the field and the events so far (0x8702 kind 0) and, on each resync,
 * the events since its player's last reply; an attack order (0x1704) changes the target of the
 * player's general. The dungeons (BattleResultPanel's) are run the same way, by the armies of
 * a team's members.
 */
final class BattleReplies {
    private BattleReplies() {
    }

    /** Stages per side of the city attack and defence panel. */
    static final int STAGES = 5;

    static void register(GameServer server) {
        // 0x1300 {byte 0; byte flag; long cityId; UTF name} -> 0x8300 {byte 0 (sub-type); byte
        // result; byte flag; the city in the layout of that flag}, or {byte 0; byte 1; UTF
        // message}.
        server.on(0x1300, c -> {
            c.in.b();
            int flag = c.in.b();
            World.City city = city(c);
            if (city == null) {
                c.reply(new Out().b(0).b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            int fiefs = fiefsIn(p, city);
            String lord = city.owner.king;
            Out o = new Out().b(0).b(0).b(flag);
            if (flag == 0) {
                o.l(city.id).b(city.kind).utf(city.name).s(city.x).s(city.y).b(0).b(1).s(10).i(fiefs)
                        .i(50).s(city.defence).s(city.troops).utf(city.notice).b(city.talent).utf(lord)
                        .i(10000).i(10000).i(600).i(600);
            } else {
                o.l(city.id).utf(city.name).utf(lord).b(0).utf(city.owner.name).utf(city.notice)
                        .i(10000).i(10000).i(600).i(600).s(city.x).s(city.y).i(fiefs).i(50).b(city.kind)
                        .b(0).b(city.talent).b(10).s(city.troops).s(city.defence).z(false).utf("").b(0)
                        .b(0).b(0);
            }
            c.reply(o);
        });
        // 0x1302 {long cityId; UTF name; byte page} -> 0x8302 {byte 0; UTF city; short x; short
        // y; byte page; byte 1; byte n; n x {long fiefId; UTF fief; short level; UTF lord}}: the
        // player's fiefs in the city.
        server.on(0x1302, c -> {
            World.City city = city(c);
            int page = c.in.b();
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            Out o = new Out().b(0).utf(city.name).s(city.x).s(city.y).b(Math.max(page, 1)).b(1).b(fiefsIn(p, city));
            for (World.Fief f : p.fiefs) {
                if (f.city == city) {
                    o.l(f.id).utf(f.name).s(f.level).utf(p.name);
                }
            }
            c.reply(o);
        });
        // 0x1304 {long cityId; UTF name; byte page} -> 0x8304 {byte 0; long cityId; the garrison
        // of the player's fiefs in the city (FiefScreen.readFiefData)}.
        server.on(0x1304, c -> {
            World.City city = city(c);
            c.in.b();
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            long fiefId = -1L;
            for (World.Fief f : p.fiefs) {
                if (f.city == city) {
                    fiefId = f.id;
                }
            }
            Out o = new Out().b(0).l(city.id).b(0);
            FiefReplies.garrison(o, p, fiefId);
            c.reply(o);
        });
        // 0x1308 {long cityId; UTF name} -> 0x8308 {byte 0; long cityId; byte talent level; short
        // percent; int cost; int time; int remaining 0}.
        server.on(0x1308, c -> {
            World.City city = city(c);
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            c.reply(new Out().b(0).l(city.id).b(city.talent).s(10 * city.talent).i(10000 * city.talent)
                    .i(3600000).i(0));
        });
        // 0x1312 {long fiefId} -> 0x8312 {byte 0; UTF message}: the report lands in the inbox.
        server.on(0x1312, c -> {
            long fiefId = c.in.l();
            World.Player p = c.player();
            World.Fief f = p.fief(fiefId);
            if (f == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u5757\u9886\u5730"));
                return;
            }
            int soldiers = 0;
            for (World.Troop t : p.troops) {
                World.General g = p.general(t.generalId);
                if (g != null && g.fiefId == f.id) {
                    soldiers += t.count;
                }
            }
            World.Mail report = MailReplies.mail("\u7cfb\u7edf", "\u4fa6\u5bdf\u62a5\u544a",
                    f.name + "\uff1a" + f.buildings.size() + "\u5ea7\u5efa\u7b51\uff0c" + soldiers + "\u540d\u58eb\u5175");
            report.type = 17;
            p.inbox.add(report);
            c.reply(new Out().b(0).utf("\u4fa6\u5bdf\u62a5\u544a\u5df2\u5bc4\u5230\u4fe1\u7bb1"));
        });
        // 0x1320 {long cityId; UTF name; long targetId} -> 0x8320 {byte 1; UTF message}: a lord's
        // own city holds nothing of others to force out.
        server.on(0x1320, c -> c.reply(new Out().b(1).utf("\u6ca1\u6709\u53ef\u9a71\u9010\u7684\u5bf9\u8c61")));

        // A city's management (CityClient's class comment): 0x1306 talent upgrade, 0x1314 levy,
        // 0x1316 tax rate, 0x1318 garrison permission, 0x1322 notice, 0x1324 hand over, each
        // {long cityId; UTF name; ...} -> {byte 1; UTF why}: the cities are their kings', and
        // the player is lord of none.
        for (int code : new int[] {0x1306, 0x1314, 0x1316, 0x1318, 0x1322, 0x1324}) {
            server.on(code, c -> {
                World.City city = city(c);
                c.reply(new Out().b(1).utf(city == null ? "\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"
                        : city.name + "\u7684\u57ce\u4e3b\u662f" + city.owner.king));
            });
        }

        // 0x1900 {byte side; byte page} -> 0x8900 {byte 0; byte side; byte page; byte 1; int 0;
        // byte n; n x {short stageId; UTF name; short level; byte state (0 locked, 1 open, 2
        // passed); UTF reward}}.
        server.on(0x1900, c -> {
            int side = c.in.b() == 1 ? 1 : 0;
            int page = c.in.b();
            int passed = c.player().stagesPassed[side];
            Out o = new Out().b(0).b(side).b(page).b(1).i(0).b(STAGES);
            for (int i = 0; i < STAGES; i++) {
                o.s(stageId(side, i)).utf((side == 0 ? "\u653b\u57ce" : "\u5b88\u57ce") + (i + 1))
                        .s(5 * (i + 1)).b(i < passed ? 2 : i == passed ? 1 : 0)
                        .utf("\u94dc\u94b1" + 1000 * (i + 1));
            }
            c.reply(o);
        });
        // 0x1904 {byte side; short stageId} -> 0x8904 {byte 0; UTF message} and the battle it
        // starts (0x8702, as for 0x1702 mode 0), or {byte 1; UTF why}.
        server.on(0x1904, c -> {
            int side = c.in.b() == 1 ? 1 : 0;
            int stage = c.in.s() - stageId(side, 0);
            World.Player p = c.player();
            if (stage < 0 || stage >= STAGES || stage > p.stagesPassed[side]) {
                c.reply(new Out().b(1).utf("\u8fd9\u4e00\u5173\u5c1a\u672a\u5f00\u542f"));
                return;
            }
            if (running(c.world(), p) != null) {
                c.reply(new Out().b(1).utf("\u519b\u961f\u6b63\u5728\u6218\u6597\u4e2d"));
                return;
            }
            Fight f = new Fight(p, side, stage);
            if (f.count(0) == 0) {
                c.reply(new Out().b(1).utf(ArmyReplies.NO_ARMY));
                return;
            }
            c.world().fights.add(f);
            c.reply(new Out().b(0).utf(""));
            c.reply(0x8702, f.field(p));
        });
        // 0x1600 {byte 7} -> 0x8600 GameData2.load: the player's battles as marches of kind 8
        // (a stage), then the generals and the troops.
        server.on(0x1600, c -> c.reply(warNews(c.world(), c.player())));
        // 0x1702 {byte mode; long id}: mode 0, 2 or 3 -> 0x8702 the battle's field and its events
        // so far; mode 1 (the resync, id = the field's stamp) -> the events since the last reply.
        // A battle that is over or unknown -> {byte 1; boolean false}. Once it is over, the
        // player's troops come with each reply (Fight.troops).
        server.on(0x1702, c -> {
            int mode = c.in.b();
            Fight f = fight(c.world(), c.player(), c.in.l());
            if (f != null) {
                f.troops(c);
            }
            if (f == null || f.over() && (mode != 1 || f.sent(c.player()) == f.events.size())) {
                c.reply(new Out().b(1).z(false));
                return;
            }
            c.reply(mode == 1 ? f.since(c.player()) : f.field(c.player()));
        });
        // 0x1704 {long general; long target (-1: the nearest)} -> 0x8704 {byte result}: the
        // general's next blows go to the target.
        server.on(0x1704, c -> {
            long general = c.in.l();
            long target = c.in.l();
            Fight f = running(c.world(), c.player());
            Unit u = f == null ? null : f.unit(general);
            Unit t = f == null ? null : f.unit(target);
            if (u == null || u.side != 0 || target != -1L && (t == null || t.side == 0)) {
                c.reply(new Out().b(1));
                return;
            }
            u.target = target;
            GameServer.log(u.name + " strikes " + (t == null ? "the nearest" : t.name));
            c.reply(new Out().b(0));
        });
        // 0x1706 {byte mode; long id} (watching a report) -> 0x8706 {byte 4}: no such battle.
        server.on(0x1706, c -> c.reply(new Out().b(4)));

        // The dungeons (BattleResultPanel): a stage is a dungeon of scriptFB.sc (ItemData), run by
        // a team (Team) that the player's expedition into it makes or joins (0x1576, ArmyReplies).
        // The first chapter holds the dungeons, each open once the one before it is passed; the
        // second chapter is locked.
        // 0x1930 -> 0x8930 {byte 0; byte n; n x {short chapter; short image; short title image;
        // short caption image; UTF name; boolean open; open: byte m; m x {short dungeon; boolean
        // open; byte grade (-1 not passed)}}}; images -1: none.
        server.on(0x1930, c -> {
            World.Player p = c.player();
            Out o = new Out().b(0).b(2).s(1).s(-1).s(-1).s(-1).utf("\u7b2c\u4e00\u7ae0").z(true).b(DUNGEONS.length);
            for (int i = 0; i < DUNGEONS.length; i++) {
                Integer grade = p.dungeonGrades.get(DUNGEONS[i]);
                o.s(DUNGEONS[i]).z(open(p, DUNGEONS[i])).b(grade == null ? -1 : grade);
            }
            c.reply(o.s(2).s(-1).s(-1).s(-1).utf("\u7b2c\u4e8c\u7ae0").z(false));
        });
        // 0x1932 {short dungeon} -> 0x8932 {byte n; n > 0: short dungeon; n x {int team; byte
        // players; UTF leader; UTF title}}: the teams of the dungeon that wait for players.
        server.on(0x1932, c -> {
            int dungeon = c.in.s();
            List<Team> open = new ArrayList<Team>();
            for (Team t : c.world().teams) {
                if (t.dungeon == dungeon && t.fight == null && t.members.size() < size(dungeon)) {
                    open.add(t);
                }
            }
            Out o = new Out().b(open.size());
            if (!open.isEmpty()) {
                o.s(dungeon);
            }
            for (Team t : open) {
                o.i(t.id).b(t.members.size()).utf(t.members.get(0).name).utf(RULES[t.rule]);
            }
            c.reply(o);
        });
        // 0x1934 {short dungeon; int team} -> 0x8934 {byte result; UTF message}: the player joins
        // the team without armies yet.
        server.on(0x1934, c -> {
            c.in.s();
            World.Player p = c.player();
            Team t = team(c.world(), c.in.i());
            String refused = t == null ? NO_TEAM : t.refuses(p);
            if (refused == null) {
                t.members.add(p);
                p.team = t;
            }
            c.reply(new Out().b(refused == null ? 0 : 1).utf(refused == null ? "" : refused));
        });
        // 0x1936 {short dungeon; int team; boolean} -> 0x8936 (loadBattleData) {byte state (9 the
        // player leads the team, 10 and 11 he is in it without and with armies, 0 he is not);
        // byte 0; int team; short dungeon; UTF rule; byte n; n x {long player; UTF name; byte
        // level; byte m; m x {UTF general; short icon; byte level; byte 0; int power; int
        // soldiers; byte soldier type; int soldiers; int soldiers}}}, or {byte 0; byte 1}.
        server.on(0x1936, c -> {
            c.in.s();
            World.Player p = c.player();
            Team t = team(c.world(), c.in.i());
            if (t == null) {
                c.reply(new Out().b(0).b(1));
                return;
            }
            Out o = new Out().b(p.team == t ? t.state(p) : 0).b(0).i(t.id).s(t.dungeon).utf(RULES[t.rule]).b(t.members.size());
            for (World.Player m : t.members) {
                long[] armies = t.armies.get(m);
                o.l(m.id).utf(m.name).b(m.level).b(armies == null ? 0 : armies.length);
                for (int k = 0; armies != null && k < armies.length; k++) {
                    World.General g = m.general(armies[k]);
                    World.Troop troop = FiefReplies.troopOf(m, armies[k]);
                    int soldiers = troop == null ? 0 : troop.count;
                    o.utf(g.name).s(ArmyReplies.ICON).b(g.level).b(0).i(g.power).i(soldiers)
                            .b(troop == null ? 0 : troop.soldierType).i(soldiers).i(soldiers);
                }
            }
            c.reply(o);
        });
        // 0x1938 -> 0x8938 (onCommand) the player's dungeon state.
        server.on(0x1938, c -> c.reply(state(c.player())));
        // 0x193A {short dungeon; int team} -> 0x893A {byte result; UTF message}: the player leaves
        // the team; its leader disbands it.
        server.on(0x193A, c -> {
            c.in.s();
            World.Player p = c.player();
            Team t = team(c.world(), c.in.i());
            if (t == null || p.team != t || t.fight != null) {
                c.reply(new Out().b(1).utf(t == null || p.team != t ? NO_TEAM : STARTED));
                return;
            }
            GameServer.log(p.name + (t.members.get(0) == p ? " disbands" : " leaves") + " team " + t.id);
            for (World.Player m : t.members.get(0) == p ? new ArrayList<World.Player>(t.members) : Collections.singletonList(p)) {
                t.members.remove(m);
                t.armies.remove(m);
                m.team = null;
            }
            if (t.members.isEmpty()) {
                c.world().teams.remove(t);
            }
            c.reply(new Out().b(0).utf(""));
        });
        // 0x193B {short dungeon; int team; boolean alone} -> 0x893B {byte result; UTF message}:
        // the leader starts the run, with the armies sent; a run alone (or of a team smaller than
        // its dungeon's) takes the dungeon's item, and the bag follows (0x8104).
        server.on(0x193B, c -> {
            c.in.s();
            World.Player p = c.player();
            Team t = team(c.world(), c.in.i());
            boolean alone = c.in.z() || t != null && t.members.size() < size(t.dungeon);
            String refused = t == null || t.members.get(0) != p ? NO_TEAM : t.fight != null ? STARTED : null;
            if (refused == null && t.armies.size() < t.members.size()) {
                refused = "\u961f\u53cb\u5c1a\u672a\u51fa\u5f81";
            } else if (refused == null && alone && !p.take(SOLO_ITEM, 1)) {
                refused = "\u9053\u5177\u4e0d\u8db3";
            }
            if (refused == null) {
                t.start(c.world());
            }
            c.reply(new Out().b(refused == null ? 0 : 1).utf(refused == null ? "" : refused));
            if (refused == null && alone) {
                Out bag = new Out();
                Layouts.bag(bag, p);
                c.reply(0x8104, bag);
            }
        });
        // 0x193C {short dungeon} -> 0x893C {short dungeon; byte 0 records}.
        server.on(0x193C, c -> c.reply(new Out().s(c.in.s()).b(0)));
        // 0x193D -> 0x893D {byte 1; long battle; byte -1 (the speed the field gives); short
        // dungeon; int elapsed ms} while the player's run is fought, else {byte 0}.
        server.on(0x193D, c -> {
            Team t = c.player().team;
            if (t == null || t.fight == null || t.fight.advance()) {
                c.reply(new Out().b(0));
                return;
            }
            c.reply(new Out().b(1).l(t.fight.id).b(-1).s(t.dungeon).i((int) t.fight.time()));
        });
        // 0x193E {byte chest} -> 0x893E (handleRefreshReply) {byte 0; short dungeon; int own
        // losses; int enemy losses; long ms; byte grade; UTF text; boolean first clear; first:
        // UTF its reward; boolean chests; chests: byte n; n x byte chest opened; byte 3; 3 x UTF
        // reward}, or {byte 1}: the result of the player's run, which he then leaves; a won run
        // pays the chest picked. The player's troops follow it (Fight.troops).
        server.on(0x193E, c -> {
            Team t = c.player().team;
            c.reply(result(c.world(), c.player(), c.in.b()));
            if (t != null && t.fight != null) {
                t.fight.troops(c);
            }
        });
    }

    /** The dungeons of scriptFB.sc in their chapter, and the players a team of each holds (its tier). */
    static final int[] DUNGEONS = {1, 2};
    static final int[] SIZES = {1, 2};
    /** The item (scriptItem.sc) that a team's dungeon run alone takes (its link in scriptFB.sc). */
    static final int SOLO_ITEM = 1;
    /**
     * Who may join a team, by the rule its leader chose (BattleResultPanel.processDifficultyInput:
     * 0 sworn brothers, 1 master and apprentices, 2 legion, 3 country, 4 anyone), as the team's
     * panel names it (drawGroupPanel's modes).
     */
    static final String[] RULES = {"\u4e49", "\u5e08", "\u519b", "\u56fd", ""};

    static final String NO_TEAM = "\u6ca1\u6709\u8fd9\u4e2a\u961f\u4f0d";
    static final String STARTED = "\u526f\u672c\u5df2\u7ecf\u5f00\u542f";

    static int size(int dungeon) {
        for (int i = 0; i < DUNGEONS.length; i++) {
            if (DUNGEONS[i] == dungeon) {
                return SIZES[i];
            }
        }
        return 0;
    }

    /** A dungeon of the table is open to the player once the one before it is passed. */
    static boolean open(World.Player p, int dungeon) {
        for (int i = 0; i < DUNGEONS.length; i++) {
            if (DUNGEONS[i] == dungeon) {
                return i == 0 || p.dungeonGrades.containsKey(DUNGEONS[i - 1]);
            }
        }
        return false;
    }

    static Team team(World w, int id) {
        for (Team t : w.teams) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /**
     * The expedition into a dungeon (0x1576; its target is BattleResultPanel.packValues {short
     * dungeon; byte rule; byte start when full; int team}): team -1 makes a team led by the player,
     * any other joins that team or sends the player's armies to it. A team that is full and
     * starts so, or that holds one player, starts its run. The reply is followed by the player's
     * dungeon state (0x8938), which the panel goes on from.
     */
    static void enter(GameServer.Call c, long[] ids, long target) {
        World.Player p = c.player();
        int dungeon = (short) target;
        int id = (int) (target >> 32);
        Team t = id == -1 ? null : team(c.world(), id);
        String refused = null;
        if (!open(p, dungeon)) {
            refused = "\u6ca1\u6709\u8fd9\u4e2a\u526f\u672c";
        } else if (id != -1 && (t == null || t.dungeon != dungeon)) {
            refused = NO_TEAM;
        } else if (t != null && t.fight != null) {
            refused = STARTED;
        } else if (id != -1 && p.team != t) {
            refused = t.refuses(p);
        } else if (id == -1 && p.team != null) {
            refused = "\u4f60\u5df2\u5728\u961f\u4f0d\u4e2d";
        }
        List<Long> armies = new ArrayList<Long>();
        for (long g : ids) {
            World.Troop troop = FiefReplies.troopOf(p, g);
            if (p.general(g) != null && troop != null && troop.count > 0) {
                armies.add(g);
            }
        }
        if (refused == null && armies.isEmpty()) {
            refused = ArmyReplies.NO_ARMY;
        }
        if (refused != null) {
            c.reply(new Out().b(1).utf(refused));
            return;
        }
        if (t == null) {
            t = new Team(dungeon, (int) (target >> 16 & 0xFF), (target >> 24 & 0xFF) != 0);
            c.world().teams.add(t);
        }
        if (p.team != t) {
            t.members.add(p);
            p.team = t;
        }
        long[] sent = new long[armies.size()];
        for (int k = 0; k < sent.length; k++) {
            sent[k] = armies.get(k);
        }
        t.armies.put(p, sent);
        GameServer.log(p.name + " sends " + sent.length + " armies to team " + t.id + " of dungeon " + dungeon);
        if (t.members.size() == size(dungeon) && t.armies.size() == t.members.size() && (t.full || size(dungeon) == 1)) {
            t.start(c.world());
        }
        Out o = new Out().b(0).utf("\u519b\u961f\u5df2\u8fdb\u5165\u526f\u672c");
        Layouts.generals(o, p);
        c.reply(o);
        c.reply(0x8938, state(p));
    }

    /**
     * 0x8938 (BattleResultPanel.onCommand) {byte state}: 0 in no team; 1 its run is fought; 3
     * and 4 it was lost or won and its result waits; 9, 10 and 11 (then {short dungeon; int
     * team}) the team waits, led by the player or joined without and with armies.
     */
    static Out state(World.Player p) {
        Team t = p.team;
        if (t == null) {
            return new Out().b(0);
        }
        if (t.fight != null) {
            return new Out().b(!t.fight.advance() ? 1 : t.fight.winner == 0 ? 4 : 3);
        }
        return new Out().b(t.state(p)).s(t.dungeon).i(t.id);
    }

    static Out result(World w, World.Player p, int chest) {
        Team t = p.team;
        if (t == null || t.fight == null || !t.fight.advance()) {
            return new Out().b(1);
        }
        Fight f = t.fight;
        int first = 0;
        int lost = 0;
        int killed = 0;
        for (Unit u : f.units) {
            if (u.side == 0) {
                first += u.first;
                lost += u.first - u.troops;
            } else {
                killed += u.first - u.troops;
            }
        }
        t.members.remove(p);
        t.armies.remove(p);
        p.team = null;
        if (t.members.isEmpty()) {
            w.teams.remove(t);
        }
        boolean won = f.winner == 0;
        GameServer.log(p.name + " takes the result of dungeon " + t.dungeon + ": " + (won ? "won" : "lost"));
        int grade = won ? Math.max(1, 3 - 4 * lost / Math.max(first, 1)) : 0;
        Integer before = p.dungeonGrades.get(t.dungeon);
        int ms = (Integer) f.events.get(f.events.size() - 1)[0] - Fight.MARCH;
        Out o = new Out().b(0).s(t.dungeon).i(lost).i(killed).l(ms).b(grade)
                .utf(won ? "\u606d\u559c\u901a\u5173\uff01" : "\u5175\u529b\u4e0d\u8db3\uff0c\u672a\u80fd\u901a\u5173\u3002");
        if (!won) {
            return o.z(false).z(false);
        }
        long copper = 1000L * (f.stage + 1);
        o.z(before == null);
        if (before == null) {
            o.utf("\u94dc\u94b1" + copper);
            p.copper += copper;
        }
        p.dungeonGrades.put(t.dungeon, Math.max(grade, before == null ? 0 : before));
        int pick = Math.max(0, Math.min(2, chest));
        p.copper += 500L * (f.stage + 1) * (pick + 1);
        o.z(true).b(1).b(pick).b(3);
        for (int k = 0; k < 3; k++) {
            o.utf("\u94dc\u94b1" + 500 * (f.stage + 1) * (k + 1));
        }
        return o;
    }

    /**
     * A dungeon's team: its members (the first leads it), the armies each has sent, the rule of
     * who may join (an index of RULES), whether it starts once full, and its run once started.
     */
    static final class Team {
        final int id = (int) World.newId();
        final int dungeon;
        final int rule;
        final boolean full;
        final List<World.Player> members = new ArrayList<World.Player>();
        final Map<World.Player, long[]> armies = new HashMap<World.Player, long[]>();
        Fight fight;

        Team(int dungeon, int rule, boolean full) {
            this.dungeon = dungeon;
            this.rule = Math.max(0, Math.min(RULES.length - 1, rule));
            this.full = full;
        }

        /** 9 the player leads the team, 10 and 11 he has joined it without and with armies. */
        int state(World.Player p) {
            return members.get(0) == p ? 9 : armies.containsKey(p) ? 11 : 10;
        }

        /** Why the player may not join: the team is full or running, or its rule keeps him out. */
        String refuses(World.Player p) {
            if (p.team != null) {
                return "\u4f60\u5df2\u5728\u961f\u4f0d\u4e2d";
            }
            if (fight != null) {
                return STARTED;
            }
            if (members.size() >= size(dungeon)) {
                return "\u961f\u4f0d\u5df2\u6ee1";
            }
            // 义, 师 and 军 let in the leader's sworn brothers, schoolmates (RelationReplies) and legion's members
            if (rule == 0 && !RelationReplies.sworn(members.get(0), p)
                    || rule == 1 && !RelationReplies.schoolmates(members.get(0), p)
                    || rule == 2 && (p.legion == null || p.legion != members.get(0).legion)) {
                return "\u4e0d\u80fd\u52a0\u5165\u8fd9\u4e2a\u961f\u4f0d";
            }
            if (rule == 3 && p.country != members.get(0).country) {
                return "\u4e0d\u80fd\u52a0\u5165\u8fd9\u4e2a\u961f\u4f0d";
            }
            return null;
        }

        void start(World w) {
            fight = new Fight(this);
            w.fights.add(fight);
            GameServer.log("team " + id + " of dungeon " + dungeon + " starts its run, " + members.size() + " players");
        }
    }

    static int stageId(int side, int index) {
        return 100 * (side + 1) + index + 1;
    }

    /** {long cityId; UTF name}: by id, or by name when the id is -1. */
    static World.City city(GameServer.Call c) throws java.io.IOException {
        long id = c.in.l();
        String name = c.in.utf();
        return id >= 0 ? c.world().city(id) : c.world().city(name);
    }

    static int fiefsIn(World.Player p, World.City city) {
        int n = 0;
        for (World.Fief f : p.fiefs) {
            if (f.city == city) {
                n++;
            }
        }
        return n;
    }

    /** The player's battle of that id (or stamp), brought up to now; null when there is none. */
    static Fight fight(World w, World.Player p, long id) {
        for (Fight f : w.fights) {
            if ((f.player == p || f.team != null && f.team == p.team) && f.id == id) {
                f.advance();
                return f;
            }
        }
        return null;
    }

    /** The ids of the player's battles still being fought, as the war news lists them. */
    static List<Long> fighting(World w, World.Player p) {
        List<Long> ids = new ArrayList<Long>();
        for (Fight f : w.fights) {
            if (f.player == p && !f.advance()) {
                ids.add(f.id);
            }
        }
        return ids;
    }

    /** The player's battle still being fought, or null. */
    static Fight running(World w, World.Player p) {
        for (Fight f : w.fights) {
            if ((f.player == p || f.team != null && f.team == p.team) && !f.advance()) {
                return f;
            }
        }
        return null;
    }

    /**
     * GameData2.load: {short n; n x {byte 1; short group}} (the rows of the first tab), three
     * sections (1 the marches: {short n; n x {UTF name; short k; k x short record}; short m; m x
     * record}, 2 the warnings and 3 the garrisons, both empty), the states {short n; n x {long id;
     * byte 2 (fighting)}}, the garrison states {short 0}, the generals (RecordStore2 groups 0 and
     * 1) and the troops (KeyValueTable). A record: {long id; byte k; k x {long general; byte 0};
     * long target; byte 0; UTF target; short x; short y; byte kind << 4; int ms to arrival; long
     * arrival time}.
     */
    static Out warNews(World w, World.Player p) {
        List<Fight> marches = new ArrayList<Fight>();
        for (Fight f : w.fights) {
            if (f.player == p && !f.advance()) {
                marches.add(f);
            }
        }
        p.newsFights = fighting(w, p); // the syncs send the war news again when these change
        Out o = new Out().s(marches.size());
        for (int i = 0; i < marches.size(); i++) {
            o.b(1).s(i);
        }
        o.b(3).b(1).s(marches.size());
        for (int i = 0; i < marches.size(); i++) {
            o.utf(marches.get(i).name).s(1).s(i);
        }
        o.s(marches.size());
        World.City home = p.fiefs.isEmpty() ? w.cities().get(0) : p.fiefs.get(0).city;
        for (Fight f : marches) {
            o.l(f.id).b(f.count(0));
            for (Unit u : f.units) {
                if (u.side == 0) {
                    o.l(u.id).b(0);
                }
            }
            o.l(stageId(f.side, f.stage)).b(0).utf(f.name).s(home.x).s(home.y).b(8 << 4)
                    .i((int) Math.max(0L, Fight.MARCH - f.time())).l(f.start + Fight.MARCH);
        }
        o.b(2).s(0).s(0).b(3).s(0).s(0);
        int fighting = 0;
        for (Fight f : marches) {
            if (f.time() >= Fight.MARCH) {
                fighting++;
            }
        }
        o.s(fighting);
        for (Fight f : marches) {
            if (f.time() >= Fight.MARCH) {
                o.l(f.id).b(2);
            }
        }
        o.s(0);
        Layouts.generals(o, p);
        o.b(0);
        Layouts.troops(o, p);
        return o;
    }

    /** One side's soldier in a battle: a general with its troops, or a stage's defender. */
    static final class Unit {
        long id;
        int side;
        String name;
        int soldierType;
        /** Soldiers at the start and now. */
        int first;
        int troops;
        /** Lane (0 to 4, as the client numbers the cells of a column) and column (0 to 2). */
        int slot;
        int column;
        /** The enemy an order has pointed it at, -1 for the nearest. */
        long target = -1L;
    }

    /**
     * A battle fought in real time. Times are milliseconds from the start: the armies march for
     * MARCH, take their cells, and from then on the sides strike in turn every ROUND; a blow
     * takes a twentieth of the striker's soldiers plus five from its target. The events are the
     * client's (BattleController.readEvents): {byte type; int time; ...}, 3 a unit takes its
     * cell, 6 a blow, 5 a unit falls, 7 the end.
     */
    static final class Fight {
        static final int MARCH = 5000;
        static final int ROUND = 1500;
        static final int SCROLL = 40;

        final long id = World.newId();
        final World.Player player;
        final int side;
        final int stage;
        final String name;
        final long start = System.currentTimeMillis();
        final List<Unit> units = new ArrayList<Unit>();
        /** The events that have happened, as {time, bytes}, in time order. */
        final List<Object[]> events = new ArrayList<Object[]>();
        /** How many of the events each player (of the team) has been sent. */
        final Map<World.Player, Integer> sent = new HashMap<World.Player, Integer>();
        /** The fight's record, its blows written as they fall (BattleReport.log). */
        final BattleReport report;
        private int next = MARCH;
        private int round;
        int winner = -1;
        /** The dungeon team whose run this is; null for a stage of the city panel. */
        Team team;

        Fight(World.Player p, int side, int stage) {
            this.player = p;
            this.side = side;
            this.stage = stage;
            this.name = (side == 0 ? "\u653b\u57ce" : "\u5b88\u57ce") + (stage + 1);
            this.report = new BattleReport(name);
            int n = 0;
            for (World.General g : p.generals) {
                World.Troop t = FiefReplies.troopOf(p, g.id);
                if (t != null && t.count > 0 && n < 15) {
                    add(0, g.id, g.name, t.soldierType, t.count, n++);
                }
            }
            for (int k = 0; k < 2; k++) {
                add(1, World.newId(), "\u5b88\u519b" + (k + 1), World.SOLDIER_TYPES[0], 150 * (stage + 1), k);
            }
        }

        /** A dungeon team's run: the armies its members sent, against the dungeon's two defenders. */
        Fight(Team team) {
            int index = 0;
            while (DUNGEONS[index] != team.dungeon) {
                index++;
            }
            this.player = team.members.get(0);
            this.side = 0;
            this.stage = index;
            this.name = "\u526f\u672c";
            this.report = new BattleReport(name);
            this.team = team;
            int n = 0;
            for (World.Player m : team.members) {
                for (long g : team.armies.get(m)) {
                    World.Troop t = FiefReplies.troopOf(m, g);
                    if (t != null && t.count > 0 && n < 15) {
                        add(0, g, m.general(g).name, t.soldierType, t.count, n++);
                    }
                }
            }
            for (int k = 0; k < 2; k++) {
                add(1, World.newId(), "\u5b88\u519b" + (k + 1), World.SOLDIER_TYPES[0], 50 * (stage + 1), k);
            }
        }

        private void add(int unitSide, long unitId, String unitName, int type, int troops, int n) {
            Unit u = new Unit();
            u.side = unitSide;
            u.id = unitId;
            u.name = unitName;
            u.soldierType = type;
            u.first = troops;
            u.troops = troops;
            u.slot = n % 5;
            u.column = n / 5;
            units.add(u);
        }

        int count(int unitSide) {
            int n = 0;
            for (Unit u : units) {
                if (u.side == unitSide) {
                    n++;
                }
            }
            return n;
        }

        Unit unit(long unitId) {
            for (Unit u : units) {
                if (u.id == unitId) {
                    return u;
                }
            }
            return null;
        }

        long time() {
            return System.currentTimeMillis() - start;
        }

        boolean over() {
            return winner >= 0;
        }

        /** Fights the steps due by now; true once the battle is over. */
        boolean advance() {
            long now = time();
            while (winner < 0 && next <= now) {
                step();
            }
            return over();
        }

        private void step() {
            int at = next;
            next += ROUND;
            if (round++ == 0) {
                for (Unit u : units) {
                    event(at, 3, new Out().l(u.id).b(u.side).b(u.slot).b(u.column));
                }
                return;
            }
            int striking = round % 2 == 0 ? 0 : 1;
            for (Unit u : units) {
                Unit t = u.side == striking && u.troops > 0 ? aim(u) : null;
                if (t == null) {
                    continue;
                }
                int before = t.troops;
                t.troops = Math.max(0, t.troops - (u.troops / 20 + 5));
                report.log.add(u.name + "\u653b\u51fb" + t.name + "\uff0c\u6740\u4f24" + (before - t.troops) + "\u4eba\uff0c"
                        + t.name + "\u4f59\u5175" + t.troops + "\u4eba");
                event(at, 6, new Out().b(1).l(u.id).s(0x1000).b(1).l(t.id).s(0x2000).i(0).i(t.troops));
                if (t.troops == 0) {
                    event(at + 800, 5, new Out().l(t.id).b(1));
                }
            }
            for (int s = 0; s < 2; s++) {
                if (alive(s) == 0 || round > 80 && alive(s) < alive(1 - s)) {
                    end(1 - s, at + ROUND);
                    return;
                }
            }
        }

        private int alive(int unitSide) {
            int n = 0;
            for (Unit u : units) {
                if (u.side == unitSide) {
                    n += u.troops;
                }
            }
            return n;
        }

        /** The target the order names, else the living enemy nearest the front in its lane. */
        private Unit aim(Unit u) {
            Unit best = null;
            for (Unit t : units) {
                if (t.side == u.side || t.troops <= 0) {
                    continue;
                }
                if (t.id == u.target) {
                    return t;
                }
                if (best == null || ((t.slot == u.slot) != (best.slot == u.slot) ? t.slot == u.slot
                        : t.column < best.column)) {
                    best = t;
                }
            }
            return best;
        }

        /**
         * The battle is decided: the troops keep what is left of them (half the lost lie wounded
         * in their own players' fiefs, World.wound), a won stage opens the next one and pays its
         * copper the first time, and the report lands in the inbox as a battle mail (BattleReport).
         */
        private void end(int won, int at) {
            winner = won;
            event(at, 7, new Out().b(won));
            for (Unit u : units) {
                World.Troop t = u.side == 0 ? FiefReplies.troopOf(owner(u.id), u.id) : null;
                if (t != null) {
                    report.army(true, u.name, t.soldierType, t.count, u.troops);
                    World.wound(owner(u.id), u.id, t.soldierType, t.count - u.troops);
                    t.count = u.troops;
                } else if (u.side == 1) {
                    report.army(false, u.name, u.soldierType, u.first, u.troops);
                }
            }
            if (team != null) {
                // the dungeon's result is taken from its panel (0x193E)
                return;
            }
            String outcome = "\u5175\u529b\u4e0d\u8db3\uff0c\u6218\u8d25";
            if (won == 0) {
                if (stage == player.stagesPassed[side]) {
                    player.stagesPassed[side]++;
                    player.copper += 1000L * (stage + 1);
                    report.spoils = "\u94dc\u94b1" + 1000 * (stage + 1);
                }
                outcome = "\u80dc\u5229\uff01" + (report.spoils.isEmpty() ? "" : "\u83b7\u5f97" + report.spoils);
            }
            report.outcome = outcome;
            player.inbox.add(report.mail(name));
        }

        /** Once the battle is over, the caller's troops as it left them (0x8522, ArmyReplies.troop). */
        void troops(GameServer.Call c) {
            if (!over()) {
                return;
            }
            for (Unit u : units) {
                World.Troop t = u.side == 0 ? FiefReplies.troopOf(c.player(), u.id) : null;
                if (t != null) {
                    ArmyReplies.troop(c, t);
                }
            }
        }

        /** The player whose general it is: the fight's, or a member's of its team. */
        private World.Player owner(long general) {
            for (World.Player m : team == null ? new ArrayList<World.Player>() : team.members) {
                if (m.general(general) != null) {
                    return m;
                }
            }
            return player;
        }

        private void event(int at, int type, Out payload) {
            events.add(new Object[] {at, new Out().b(type).i(at).raw(payload.toBytes()).toBytes()});
        }

        /**
         * 0x8702 kind 0: {byte 0; byte 0; short (-1 no reinforcement) << 8; boolean true (the
         * orders are open); byte 0 (the field layout); long stamp; int elapsed}, each side's march
         * {short scroll; short 1; int MARCH; int progress; byte n; n x unit}, no reserve, the
         * empty cells {byte 3 columns; 3 x {byte 5; 5 x long -1}} of each side, then the events
         * so far. A unit: {long id; UTF name; short soldierType; int troops; short 0}.
         */
        Out field(World.Player p) {
            long now = time();
            Out o = new Out().b(0).b(0).s(0xFF00).z(true).b(0).l(id).i((int) now);
            for (int s = 0; s < 2; s++) {
                o.s(SCROLL).s(1).i(MARCH).i((int) Math.min(now, MARCH)).b(count(s));
                for (Unit u : units) {
                    if (u.side == s) {
                        o.l(u.id).utf(u.name).s(u.soldierType).i(u.first).s(0);
                    }
                }
            }
            o.b(0).b(0);
            for (int s = 0; s < 2; s++) {
                o.b(3);
                for (int column = 0; column < 3; column++) {
                    o.b(5);
                    for (int cell = 0; cell < 5; cell++) {
                        o.l(-1L);
                    }
                }
            }
            sent.put(p, 0);
            return events(o, now, p);
        }

        /** The resync: {byte 0; byte 1; short; boolean true; the events since the player's last reply}. */
        Out since(World.Player p) {
            return events(new Out().b(0).b(1).s(0xFF00).z(true), time(), p);
        }

        int sent(World.Player p) {
            Integer n = sent.get(p);
            return n == null ? 0 : n;
        }

        private Out events(Out o, long now, World.Player p) {
            int from = sent(p);
            int end = from;
            while (end < events.size() && (Integer) events.get(end)[0] <= now) {
                end++;
            }
            o.s(end - from);
            for (int i = from; i < end; i++) {
                o.raw((byte[]) events.get(i)[1]);
            }
            sent.put(p, end);
            return o;
        }
    }
}
