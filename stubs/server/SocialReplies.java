/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Social (ClanDiscipleManager: friends, strangers and enemies as GameData tables, role details, a
 * role's fiefs and cities; the master-apprentice and sworn-brother ties are RelationReplies'), the
 * rankings (RankScreen), the tasks (AchieveTaskScreen) and the server transfer (ServerShiftScreen, which has one server to offer: none to move to).
 *
 * <p>A role is named in the requests as {@code byte 0; long id} or {@code byte 1; UTF name}.
 */
final class SocialReplies {
    private SocialReplies() {
    }

    static void register(GameServer server) {
        // 0x1800 {byte table} -> 0x8800 GameData.load: {byte table; short n; n x {long id; UTF
        // name; short 0; byte sex; byte level; UTF country; [table 2: int score]}}; tables 3 (the
        // master) and 4 (the brothers) as RelationReplies.table writes them.
        server.on(0x1800, c -> {
            Out o = new Out();
            table(o, c.player(), c.in.b());
            c.reply(o);
        });
        // 0x1120 {role} -> 0x8120 {byte 1; byte 0; the role's detail (readRoleDetail: its office's
        // name, and the counts of its cities and fiefs)} or {byte 1; byte 1} when there is no
        // such role; asked about oneself, {byte 0; player record}.
        server.on(0x1120, c -> {
            World.Player p = c.player();
            World.Lord l = role(c);
            if (l == p) {
                Out o = new Out().b(0);
                Layouts.player(o, p);
                c.reply(o);
                return;
            }
            if (l == null) {
                c.reply(new Out().b(1).b(1));
                return;
            }
            c.reply(new Out().b(1).b(0).b(0).l(l.id).utf(l.name).s(l.level).b(l.sex).b(l.level)
                    .utf(country(l)).utf("\u672c\u673a\u670d\u52a1\u5668").l(l.score)
                    .i(place(monarchs(c.world(), 0), l.name))
                    .utf(CountryReplies.officeName(World.office(l.country, l.name))).utf("").b(0).l(0L).l(0L).s(cities(l).size())
                    .b(fiefs(l).size()).b(0).b(0).s(0).s(0));
        });
        // 0x1122 {role; byte action (0 add, 1 remove); byte table (0 friend, 2 enemy)}
        // (ClanDiscipleManager.sendRoleRelationAction) -> 0x8122 {byte result (0 done, -1 no such
        // role, -3 already there); byte action} and, on 0, the changed tables (all three after an
        // add, the one table after a removal).
        server.on(0x1122, c -> {
            World.Player p = c.player();
            World.Lord l = role(c);
            int action = c.in.b();
            int table = c.in.b();
            if (l == null || l == p) {
                c.reply(new Out().b(-1).b(action));
                return;
            }
            List<World.Lord> list = table == 2 ? p.enemies : p.friends;
            if (action == 0 && list.contains(l)) {
                c.reply(new Out().b(-3).b(action));
                return;
            }
            if (action == 0) {
                list.add(l);
            } else {
                list.remove(l);
            }
            Out o = new Out().b(0).b(action);
            if (action == 0) {
                table(o, p, 0);
                table(o, p, 1);
                table(o, p, 2);
            } else {
                table(o, p, table);
            }
            c.reply(o);
        });
        // 0x1806 {byte group} -> 0x8806 {byte group; byte 0}: no apprentices' reports.
        server.on(0x1806, c -> c.reply(new Out().b(c.in.b()).b(0)));
        // 0x130F {role; byte page} -> 0x830F {byte 1; byte 0; byte pages; byte page; byte n; n x
        // {long id; byte kind; UTF name; short x; short y; byte 0; byte talent; byte 10 (its
        // percent); int copper; int grain; int their outputs; int the role's fiefs there; int 50
        // (the limit); short troops; short defence; UTF lord; byte 0; UTF country; UTF notice}}
        // (readCityList, in the order BattleScreen.setCityInfo takes them): the role's cities
        // (cities), or {byte 1; byte 1}.
        server.on(0x130F, c -> {
            World.Lord role = role(c);
            int page = c.in.b();
            if (role == null) {
                c.reply(new Out().b(1).b(1));
                return;
            }
            List<World.City> cities = cities(role);
            Out o = new Out().b(1).b(0).b(1).b(Math.max(page, 1)).b(cities.size());
            for (World.City city : cities) {
                int fiefs = role instanceof World.Player ? BattleReplies.fiefsIn((World.Player) role, city) : 0;
                o.l(city.id).b(city.kind).utf(city.name).s(city.x).s(city.y).b(0).b(city.talent).b(10)
                        .i(10000).i(10000).i(600).i(600).i(fiefs).i(50).s(city.troops).s(city.defence)
                        .utf(city.owner.king).b(0).utf(city.owner.name).utf(city.notice);
            }
            c.reply(o);
        });
        // 0x1310 {byte sub; role}: sub 0 (ClanDiscipleManager) -> 0x8310 {byte 0; byte 0; UTF
        // lord; UTF country; byte n; n x {long fiefId; UTF name; byte type; UTF city; byte state;
        // short level; short 0}} (readNpcList; a lord holds none), or {byte 0; byte 1} when there
        // is no such role; sub 1 (ArmyPanel, by name,
        // then byte page) -> {byte 1; byte page; byte 1; byte n; n x {long fiefId; UTF name; byte
        // level; UTF lord; byte lord's level; byte 0}}.
        server.on(0x1310, c -> {
            int sub = c.in.b();
            World.Lord role = role(c);
            World.Player p = c.player();
            if (sub == 1) {
                int page = c.in.b();
                Out o = new Out().b(1).b(page).b(1).b(role == p ? p.fiefs.size() : 0);
                if (role == p) {
                    for (World.Fief f : p.fiefs) {
                        o.l(f.id).utf(f.name).b(f.level).utf(p.name).b(p.level).b(0);
                    }
                }
                c.reply(o);
                return;
            }
            if (role == null) {
                c.reply(new Out().b(sub).b(1));
                return;
            }
            List<World.Fief> fiefs = fiefs(role);
            Out o = new Out().b(sub).b(0).utf(role.name).utf(country(role)).b(fiefs.size());
            for (World.Fief f : fiefs) {
                o.l(f.id).utf(f.name).b(f.type).utf(f.city.name).b(0).s(f.level).s(0);
            }
            c.reply(o);
        });
        // 0x1400 {role; byte 1} -> 0x8400 {byte 0} when the role exists, {byte 1} otherwise.
        server.on(0x1400, c -> c.reply(new Out().b(role(c) == null ? 1 : 0)));

        // 0x1170 {byte tab; short page} -> 0x8170 {byte tab; short pages; short page; byte n; long
        // 0; int the player's place; n x {UTF name; long value}}: the monarchs (monarchs).
        server.on(0x1170, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            List<Object[]> rows = monarchs(c.world(), tab);
            Out o = new Out().b(tab).s(1).s(Math.max(page, 1)).b(rows.size()).l(0L).i(place(rows, c.player().name));
            for (Object[] row : rows) {
                o.utf((String) row[0]).l((Long) row[1]);
            }
            c.reply(o);
        });
        // 0x1172 {byte tab; short page} -> 0x8172 {byte tab; short pages; short page; byte n; n x
        // {long id; UTF name; byte level; short icon; byte 0; boolean false; [tab != 0: short
        // wins; byte rate;] short power; short defense; short speed; short stamina; short 0}}:
        // the player's generals by level (tab 0) or by the battles they won (tab 1).
        server.on(0x1172, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            World w = c.world();
            List<World.General> generals = new ArrayList<World.General>(c.player().generals);
            Collections.sort(generals, new Comparator<World.General>() {
                public int compare(World.General a, World.General b) {
                    return tab == 0 ? b.level - a.level : battles(w, null, b)[0] - battles(w, null, a)[0];
                }
            });
            Out o = new Out().b(tab).s(1).s(Math.max(page, 1)).b(generals.size());
            for (World.General g : generals) {
                o.l(g.id).utf(g.name).b(g.level).s(0).b(0).z(false);
                if (tab != 0) {
                    int[] won = battles(w, null, g);
                    o.s(won[0]).b(won[1] == 0 ? 0 : 100 * won[0] / won[1]);
                }
                o.s(g.power).s(g.defense).s(g.speed).s(g.stamina).s(0);
            }
            c.reply(o);
        });
        // 0x1174 {byte tab; short page} -> 0x8174 {byte tab; short pages; short page; byte n; int
        // the player's country's place; n x {long id; UTF name; UTF title (its flag's); tab
        // 0: byte 0; short cities | tab 1: short tech levels | tab 2: short members | tab 3: int
        // wins; byte rate}}: the countries by that value: their members as members counts them,
        // the techs the player's, the battles those of the players they hold.
        server.on(0x1174, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            World w = c.world();
            World.Player p = c.player();
            List<Object[]> rows = new ArrayList<Object[]>();
            for (World.Country k : w.countries) {
                int[] won = battles(w, k, null);
                int techs = 0;
                if (p.country == k) {
                    for (int level : p.techs.values()) {
                        techs += level;
                    }
                }
                rows.add(new Object[] {k, new int[] {k.cities.size(), techs, members(w, k), won[0]}[tab], won});
            }
            Collections.sort(rows, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    return (Integer) b[1] - (Integer) a[1];
                }
            });
            int place = 0;
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i)[0] == p.country) {
                    place = i + 1;
                }
            }
            Out o = new Out().b(tab).s(1).s(Math.max(page, 1)).b(rows.size()).i(place);
            for (Object[] row : rows) {
                World.Country k = (World.Country) row[0];
                int[] won = (int[]) row[2];
                o.l(k.id).utf(k.name).utf(CountryReplies.title(k));
                if (tab == 0) {
                    o.b(0).s((Integer) row[1]);
                } else if (tab == 3) {
                    o.i(won[0]).b(won[1] == 0 ? 0 : 100 * won[0] / won[1]);
                } else {
                    o.s((Integer) row[1]);
                }
            }
            c.reply(o);
        });
        // 0x1176 {byte tab; short page} -> 0x8176 (receiveCorpsRankList) {byte tab; short pages;
        // short page; byte n; n x {long id; UTF name; long merit}}: the world's legions (tab 0) or
        // those of the player's country (1) by merit (LegionReplies.ranked).
        server.on(0x1176, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            List<World.Legion> rows = LegionReplies.ranked(c.world(), tab == 0 ? null : c.player().country);
            Out o = new Out().b(tab).s(1).s(Math.max(page, 1)).b(rows.size());
            for (World.Legion g : rows) {
                o.l(g.id).utf(g.name).l(LegionReplies.merit(c.world(), g));
            }
            c.reply(o);
        });

        // 0x1130 {byte 0} -> 0x8130 {the task list} (AchieveTaskScreen.onTaskList: no result byte).
        server.on(0x1130, c -> {
            c.reply(tasks(new Out(), c.player()));
            AchievementReplies.announce(c);
        });
        // 0x1136 {long taskId} -> 0x8136 {byte 0; the task list}.
        server.on(0x1136, c -> {
            c.in.l();
            c.reply(tasks(new Out().b(0), c.player()));
        });
        // 0x1132 {byte category; long taskId} -> 0x8132 {byte 0; byte category; long taskId; UTF
        // text; byte 1; UTF goal; UTF guide; byte 2; {short -4; int copper}; {short -3; int
        // grain}}, or {byte 1} (the detail names the reward types -1 to -6 silver, gold, grain,
        // copper, renown).
        server.on(0x1132, c -> {
            int category = c.in.b();
            long id = c.in.l();
            World.Task t = null;
            for (World.Task k : c.player().tasks) {
                if (k.id == id) {
                    t = k;
                }
            }
            if (t == null || category != 0) {
                c.reply(new Out().b(1));
                return;
            }
            c.reply(new Out().b(0).b(0).l(t.id).utf(t.title).b(1).utf(t.goal).utf(t.goal).b(2)
                    .s(-4).i((int) t.rewardCopper).s(-3).i((int) t.rewardGrain));
        });
        // 0x1134 {long taskId; byte; UTF} -> 0x8134 {byte result; the task list; on 0: byte level;
        // long copper; long silver; long grain; bag; then UTF message}. An achievement's reward is
        // claimed the same way.
        server.on(0x1134, c -> {
            World.Player p = c.player();
            long id = c.in.l();
            String reward = TownReplies.reward(p, id);
            if (reward == null) {
                reward = AchievementReplies.claim(p, id);
            }
            Out o = tasks(new Out().b(reward == null ? 1 : 0), p);
            if (reward != null) {
                o.b(p.level).l(p.copper).l(p.silver).l(p.grain);
                Layouts.bag(o, p);
            }
            c.reply(o.utf(reward == null ? "\u4efb\u52a1\u5c1a\u672a\u5b8c\u6210" : reward));
        });

        // The friend-invite page (CommandHandler, 0x6nnn -> 0xEnnn); its invite tasks are a
        // platform's, which this server does not have.
        // 0x6002 -> 0xE002 (CommandHandler.onFriendData) {long; UTF message; int n; n x {long id;
        // UTF name}; byte m; m x {long taskId; UTF name; UTF goal; UTF award}}: the player's
        // friends and no invite tasks. No client code sends it (the page's opener is missing).
        server.on(0x6002, c -> {
            World.Player p = c.player();
            Out o = new Out().l(p.id).utf(NO_INVITES).i(p.friends.size());
            for (World.Lord l : p.friends) {
                o.l(l.id).utf(l.name);
            }
            c.reply(o.b(0));
        });
        // 0x6004 {byte 0} -> 0xE004 {int n; n x UTF}: the realm's news.
        server.on(0x6004, c -> {
            World w = c.world();
            Out o = new Out().i(w.countries.size());
            for (World.Country k : w.countries) {
                o.utf(k.name + "\uff1a" + k.cities.size() + "\u5ea7\u57ce\u6c60\uff0c\u56fd\u5e93\u94dc\u94b1" + k.copper);
            }
            c.reply(o);
        });
        // 0x6003 {long taskId} -> 0xE003 {byte 1; UTF message; byte 0 tasks}.
        server.on(0x6003, c -> c.reply(new Out().b(1).utf(NO_INVITES).b(0)));
        // 0x6009 {byte 0} -> 0xE009 {byte 0; byte 0; short 0}: nothing claimed.
        server.on(0x6009, c -> c.reply(new Out().b(0).b(0).s(0)));
        // 0x600C -> 0xE00C (CommandHandler.onPendingInfo) {int slot; int count}: nothing pending.
        server.on(0x600C, c -> c.reply(new Out().i(-1).i(0)));

        // 0x1920 {byte text (1 rules, 0 process)} -> 0x8920 {int 0; int text; UTF text}.
        server.on(0x1920, c -> {
            int which = c.in.b();
            c.reply(new Out().i(0).i(which).utf(which == 1
                    ? "\u8f6c\u670d\u5c06\u89d2\u8272\u79fb\u5230\u53e6\u4e00\u670d\u52a1\u5668\u3002"
                    : "\u9009\u62e9\u76ee\u6807\u670d\u52a1\u5668\u540e\u7b49\u5f85\u8f6c\u5165\u3002"));
        });
        // 0x1922 -> 0x8922 {int 0; UTF message}: no server to move to.
        server.on(0x1922, c -> c.reply(new Out().i(0).utf("\u672c\u673a\u53ea\u6709\u4e00\u4e2a\u670d\u52a1\u5668")));
        // 0x1924 {UTF; UTF} -> 0x8924 {short 0; UTF message}.
        server.on(0x1924, c -> c.reply(new Out().s(0).utf("\u672c\u673a\u53ea\u6709\u4e00\u4e2a\u670d\u52a1\u5668")));
        // 0x1926 -> 0x8926 {byte 2; UTF message; UTF ""; long 0; long 0}: no move running.
        server.on(0x1926, c -> c.reply(new Out().b(2).utf("\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u8f6c\u670d").utf("").l(0L).l(0L)));
        // 0x1928 {long token} -> 0x8928 {short 0; UTF message}.
        server.on(0x1928, c -> c.reply(new Out().s(0).utf("\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u8f6c\u670d")));
    }

    static final String NO_INVITES = "\u672c\u670d\u52a1\u5668\u6ca1\u6709\u9080\u8bf7\u4efb\u52a1";

    /** A role named in the request: a player who has made his monarch (the asking one too), a lord, or null. */
    static World.Lord role(GameServer.Call c) throws java.io.IOException {
        World w = c.world();
        boolean byId = c.in.b() == 0;
        long id = byId ? c.in.l() : 0L;
        String name = byId ? null : c.in.utf();
        for (World.Player p : w.players()) {
            if (!p.name.isEmpty() && (byId ? p.id == id : p.name.equals(name))) {
                return p;
            }
        }
        return byId ? w.lord(id) : w.lord(name);
    }

    /** A role's cities: those that hold a player's fiefs, a lord's country's first. */
    static List<World.City> cities(World.Lord l) {
        List<World.City> cities = new ArrayList<World.City>();
        if (!(l instanceof World.Player)) {
            cities.add(l.country.cities.get(0));
            return cities;
        }
        for (World.Fief f : ((World.Player) l).fiefs) {
            if (!cities.contains(f.city)) {
                cities.add(f.city);
            }
        }
        return cities;
    }

    /** A role's fiefs: a player's, none for a lord. */
    static List<World.Fief> fiefs(World.Lord l) {
        return l instanceof World.Player ? ((World.Player) l).fiefs : new ArrayList<World.Fief>();
    }

    /** A role's country's name, none for a player whose country fell. */
    static String country(World.Lord l) {
        return l.country == null ? "" : l.country.name;
    }

    /**
     * The battles fought to their end {won, fought}: by the general, or with no general by the
     * players of the country.
     */
    static int[] battles(World w, World.Country k, World.General g) {
        int[] n = new int[2];
        for (BattleReplies.Fight f : w.fights) {
            if (f.advance() && (g == null ? f.player.country == k : f.unit(g.id) != null)) {
                n[0] += f.winner == 0 ? 1 : 0;
                n[1]++;
            }
        }
        return n;
    }

    /**
     * The monarchs, the players who have made theirs and the lords, by prestige (tab 0, the
     * score), development (1, the level), military (2, the soldiers their generals lead) or cities
     * (3, the fiefs held), as {name, value}; the lords lead no troops and hold no fief.
     */
    static List<Object[]> monarchs(World w, int tab) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (World.Player p : w.players()) {
            if (!p.name.isEmpty()) {
                rows.add(new Object[] {p.name, new long[] {p.score, p.level, p.populationUsed(), p.fiefs.size()}[tab]});
            }
        }
        for (World.Lord l : w.lords) {
            rows.add(new Object[] {l.name, new long[] {l.score, l.level, 0L, 0L}[tab]});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[1], (Long) a[1]);
            }
        });
        return rows;
    }

    /** The place (from 1) of the named monarch among the rows, 0 when not listed. */
    static int place(List<Object[]> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i)[0].equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** A country's members: its lords and the players who have made their monarch in it. */
    static int members(World w, World.Country k) {
        int n = w.playersOf(k).size();
        for (World.Lord l : w.lords) {
            if (l.country == k) {
                n++;
            }
        }
        return n;
    }

    /** GameData.load of one table (0 friends, 1 strangers, 2 enemies, 3 master, 4 brothers). */
    static void table(Out o, World.Player p, int table) {
        if (table > 2) {
            RelationReplies.table(o, p, table);
            return;
        }
        o.b(table);
        List<World.Lord> rows = table == 0 ? p.friends : table == 2 ? p.enemies : new ArrayList<World.Lord>();
        o.s(rows.size());
        for (World.Lord l : rows) {
            o.l(l.id).utf(l.name).s(0).b(l.sex).b(l.level).utf(country(l));
            if (table == 2) {
                o.i((int) l.score);
            }
        }
    }

    /**
     * AchieveTaskScreen's task list: four categories of {byte finished; byte unfinished; each
     * {long id; UTF title; boolean goal reached}}, then {short 0}. The world's tasks are category
     * 0: the finished ones first (readTaskList gives them their flag and claim button), then the
     * unfinished ones; a rewarded task has left the list.
     */
    static Out tasks(Out o, World.Player p) {
        World.checkTasks(p);
        int finished = 0;
        int unfinished = 0;
        for (World.Task t : p.tasks) {
            if (!t.rewarded && t.done) {
                finished++;
            } else if (!t.rewarded) {
                unfinished++;
            }
        }
        o.b(finished).b(unfinished);
        for (World.Task t : p.tasks) {
            if (!t.rewarded && t.done) {
                o.l(t.id).utf(t.title).z(true);
            }
        }
        for (World.Task t : p.tasks) {
            if (!t.rewarded && !t.done) {
                o.l(t.id).utf(t.title).z(false);
            }
        }
        for (int k = 1; k < 4; k++) {
            o.b(0).b(0);
        }
        return o.s(0);
    }
}
