/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The legions (军团) of the country screen's legion tab (CountryScreen) and of the legion ranking
 * (RankScreen, SocialReplies' 0x1176), kept in World.legions: a player of a country without a
 * legion founds one and leads it; the players of its country apply to it, and its leader or a
 * deputy accepts or rejects them (while it recruits freely they join at once); the leader
 * appoints and removes its deputies, the leader or a deputy kicks the members below them and
 * keeps the notice and the declaration; a member leaves, the leader's leaving disbands it; a
 * member buys a larger member cap. The player's legion comes with the sync (update, tags 30 to
 * 40); a legion's merit (战功) is the battles its members won, by which the legions are ranked.
 */
final class LegionReplies {
    private LegionReplies() {
    }

    /** The deputies a legion may have (readPointList's slots). */
    static final int DEPUTIES = 2;
    /** A new legion's member cap; an expansion (0x143F) adds STEP for COST copper, up to CAP_LIMIT. */
    static final int CAP = 20;
    static final int STEP = 10;
    static final int CAP_LIMIT = 100;
    static final long COST = 300000L;

    static void register(GameServer server) {
        // 0x1430 {byte side; short page} -> 0x8430 (CountryScreen.onCorpMemberList) {byte 0; byte
        // side; short pages; short page; byte n; n x {long id; UTF name; UTF country; short
        // members; short cap; UTF leader; byte sex; byte level}}: side 0 the legions of the
        // player's country, side 1 those it has applied to.
        server.on(0x1430, c -> {
            World.Player p = c.player();
            int side = c.in.b();
            int page = c.in.s();
            List<World.Legion> rows = new ArrayList<World.Legion>();
            for (World.Legion g : c.world().legions) {
                if (side == 0 ? g.country == p.country : g.applicants.contains(p)) {
                    rows.add(g);
                }
            }
            Out o = new Out().b(0).b(side).s(1).s(Math.max(page, 1)).b(rows.size());
            for (World.Legion g : rows) {
                World.Player leader = g.members.get(0);
                o.l(g.id).utf(g.name).utf(g.country.name).s(g.members.size()).s(g.cap).utf(leader.name).b(leader.sex)
                        .b(leader.level);
            }
            c.reply(o);
        });
        // 0x1432 {UTF name} -> 0x8432 (CountryScreen.onCreateCorpResult) {byte 0; boolean true;
        // the legion (state)}, or {byte -1} when the player has a legion (or no country), {byte
        // -2} when the name is taken: the player founds a legion of its country and leads it.
        server.on(0x1432, c -> {
            World w = c.world();
            World.Player p = c.player();
            String name = c.in.utf().trim();
            int result = p.legion != null || p.country == null ? -1 : name.isEmpty() || legion(w, name) != null ? -2 : 0;
            if (result != 0) {
                c.reply(new Out().b(result));
                return;
            }
            World.Legion g = new World.Legion();
            g.id = World.newId();
            g.name = name;
            g.country = p.country;
            w.legions.add(g);
            join(w, g, p);
            c.reply(state(new Out().b(0).z(true), w, p));
        });
        // 0x1434 {long legionId} -> 0x8434 (CountryScreen.onCorpInfoResult) {byte 0; boolean true;
        // the legion (state)} for the player's own, {byte 0; boolean false; long id; UTF name; UTF
        // country; short members; short cap; long merit; short place in its country; short place
        // in the world; UTF declaration; UTF leader; byte 0; byte 0} for another (the ranking's),
        // {byte 1} for none.
        server.on(0x1434, c -> {
            World w = c.world();
            World.Player p = c.player();
            World.Legion g = legion(w, c.in.l());
            if (g == null) {
                c.reply(new Out().b(1));
            } else if (g == p.legion) {
                c.reply(state(new Out().b(0).z(true), w, p));
            } else {
                c.reply(new Out().b(0).z(false).l(g.id).utf(g.name).utf(g.country.name).s(g.members.size()).s(g.cap)
                        .l(merit(w, g)).s(place(w, g, g.country)).s(place(w, g, null)).utf(g.declaration)
                        .utf(g.members.get(0).name).b(0).b(0));
            }
        });
        // 0x1436 {byte side; short page} -> 0x8436 (CountryScreen.onArmyMemberResult) {byte 0;
        // the members (members)} or {byte 1} outside a legion.
        server.on(0x1436, c -> {
            World.Player p = c.player();
            int side = c.in.b();
            c.in.s();
            c.reply(p.legion == null ? new Out().b(1) : members(new Out().b(0), c.world(), p.legion, side));
        });
        // 0x1438 {short page} -> 0x8438 (CountryScreen.onRecruitListResult) {byte 0; byte
        // recruiting; the applicants (applicants)} or {byte 1} outside a legion.
        server.on(0x1438, c -> {
            World.Legion g = c.player().legion;
            c.reply(g == null ? new Out().b(1) : applicants(new Out().b(0).b(g.recruiting), g));
        });
        // 0x143A {long legionId; byte op; long deputyId; long id; short; short; short} -> 0x843A
        // (CountryScreen.onMemCtrlResult) {byte result; UTF message; byte 1} refused, {byte 0; UTF
        // message; byte 0; byte 1} when the player left its legion (op 3), else {byte 0; UTF
        // message; byte 0; byte 0; boolean in a legion; [the legion (state)]; byte lists (2 the
        // members follow, 4 the applicants)}. Ops: 0 apply to the legion of the id, 1 and 4 accept
        // and reject the applicant of the id, 8 and 9 all of them, 2 kick the member of the id, 5
        // and 6 appoint and remove a deputy, 3 leave the legion (its leader disbands it).
        server.on(0x143A, c -> {
            World w = c.world();
            World.Player p = c.player();
            long id = c.in.l();
            int op = c.in.b();
            c.in.l();
            long target = c.in.l();
            World.Legion g = op == 0 ? legion(w, id) : p.legion;
            if (op == 0) {
                String refusal = p.legion != null ? "\u4f60\u5df2\u6709\u519b\u56e2" : g == null || g.country != p.country
                        ? "\u519b\u56e2\u4e0d\u5b58\u5728" : g.recruiting == 0 ? "\u8be5\u519b\u56e2\u4e0d\u62db\u6536\u6210\u5458"
                        : g.members.size() >= g.cap ? "\u519b\u56e2\u4eba\u6570\u5df2\u6ee1"
                        : g.applicants.contains(p) ? "\u4f60\u5df2\u7533\u8bf7\u8fc7\u8fd9\u4e2a\u519b\u56e2" : null;
                if (refusal != null) {
                    c.reply(new Out().b(-1).utf(refusal).b(1));
                } else if (g.recruiting == 2) {
                    join(w, g, p);
                    c.reply(done(w, p, "\u52a0\u5165\u4e86\u519b\u56e2" + g.name, 0));
                } else {
                    g.applicants.add(p);
                    c.reply(done(w, p, "\u5df2\u7533\u8bf7\u52a0\u5165\u519b\u56e2" + g.name, 0));
                }
                return;
            }
            if (g == null) {
                c.reply(new Out().b(-1).utf(CountryReplies.NO_LEGION).b(1));
                return;
            }
            int role = role(g, p);
            if (op == 3) {
                if (role == 0) {
                    for (World.Player m : g.members) {
                        m.legion = null;
                    }
                    w.legions.remove(g);
                } else {
                    leave(g, p);
                }
                c.reply(new Out().b(0).utf((role == 0 ? "\u89e3\u6563\u4e86\u519b\u56e2" : "\u79bb\u5f00\u4e86\u519b\u56e2") + g.name)
                        .b(0).b(1));
                return;
            }
            World.Player q = player(g.applicants, target);
            World.Player m = player(g.members, target);
            String refusal = null;
            String message = "";
            if ((op == 1 || op == 4 || op == 8 || op == 9 || op == 2) && role > 1 || (op == 5 || op == 6) && role > 0) {
                refusal = "\u4f60\u6ca1\u6709\u8fd9\u4e2a\u6743\u9650";
            } else if (op == 1 || op == 4) {
                refusal = q == null ? "\u6ca1\u6709\u8fd9\u4e2a\u7533\u8bf7" : op == 1 && g.members.size() >= g.cap
                        ? "\u519b\u56e2\u4eba\u6570\u5df2\u6ee1" : null;
                if (refusal == null && op == 1) {
                    join(w, g, q);
                    message = q.name + "\u52a0\u5165\u4e86\u519b\u56e2";
                } else if (refusal == null) {
                    g.applicants.remove(q);
                    message = "\u62d2\u7edd\u4e86" + q.name + "\u7684\u7533\u8bf7";
                }
            } else if (op == 8 || op == 9) {
                for (World.Player a : new ArrayList<World.Player>(g.applicants)) {
                    if (op == 8 && g.members.size() < g.cap) {
                        join(w, g, a);
                    }
                }
                g.applicants.clear();
                message = op == 8 ? "\u5df2\u5168\u90e8\u6279\u51c6" : "\u5df2\u5168\u90e8\u62d2\u7edd";
            } else if (m == null || m == p || op == 6 && !g.deputies.contains(m)) {
                refusal = "\u6ca1\u6709\u8fd9\u4e2a\u6210\u5458";
            } else if (op == 2 && role(g, m) <= role) {
                refusal = "\u4f60\u6ca1\u6709\u8fd9\u4e2a\u6743\u9650";
            } else if (op == 2) {
                leave(g, m);
                message = "\u5254\u9664\u4e86" + m.name;
            } else if (op == 5) {
                refusal = g.deputies.contains(m) ? "\u4ed6\u5df2\u662f\u526f\u56e2\u957f"
                        : g.deputies.size() >= DEPUTIES ? "\u526f\u56e2\u957f\u5df2\u6ee1" : null;
                if (refusal == null) {
                    g.deputies.add(m);
                    message = "\u4efb\u547d" + m.name + "\u4e3a\u526f\u56e2\u957f";
                }
            } else if (op == 6) {
                g.deputies.remove(m);
                message = "\u64a4\u9664\u4e86\u526f\u56e2\u957f" + m.name;
            } else {
                refusal = "\u64cd\u4f5c\u5931\u8d25";
            }
            c.reply(refusal != null ? new Out().b(-1).utf(refusal).b(1) : done(w, p, message, op == 2 || op == 5 || op == 6 ? 2 : 4));
        });
        // 0x143C {long legionId; byte recruiting (0 closed, 1 by approval, 2 free)} -> 0x843C
        // (CountryScreen.onRecruitStateResult) {byte result (0 set, -1 no right, -2 failed); byte
        // recruiting}: set by the leader or a deputy.
        server.on(0x143C, c -> {
            World.Legion g = c.player().legion;
            c.in.l();
            int recruiting = c.in.b();
            int result = g == null || role(g, c.player()) > 1 ? -1 : recruiting < 0 || recruiting > 2 ? -2 : 0;
            if (result == 0) {
                g.recruiting = recruiting;
            }
            c.reply(new Out().b(result).b(g == null ? 0 : g.recruiting));
        });
        // 0x143E {byte kind (0 the notice, 1 the declaration); UTF text} -> 0x843E
        // (CountryScreen.onCorpSettingResult) {byte 0; byte kind; UTF text} or {byte -1} (no
        // right): the leader's or a deputy's text is the legion's, which its members have with
        // their next sync.
        server.on(0x143E, c -> {
            World.Legion g = c.player().legion;
            int kind = c.in.b();
            String text = c.in.utf();
            if (g == null || role(g, c.player()) > 1) {
                c.reply(new Out().b(-1));
                return;
            }
            if (kind == 0) {
                g.notice = text;
            } else {
                g.declaration = text;
            }
            c.reply(new Out().b(0).b(kind).utf(text));
        });
        // 0x143F {byte 0} -> 0x843F (CountryScreen.onCorpUpdateResult) {UTF message; byte 0;
        // boolean true; the legion (state)} or {UTF message; byte 1}: a member pays COST copper
        // for STEP more members, up to CAP_LIMIT.
        server.on(0x143F, c -> {
            World.Player p = c.player();
            World.Legion g = p.legion;
            String refusal = g == null ? CountryReplies.NO_LEGION : g.cap >= CAP_LIMIT ? "\u519b\u56e2\u4eba\u6570\u5df2\u5230\u4e0a\u9650"
                    : p.copper < COST ? "\u94dc\u94b1\u4e0d\u8db3" : null;
            if (refusal != null) {
                c.reply(new Out().utf(refusal).b(1));
                return;
            }
            p.copper -= COST;
            g.cap = Math.min(g.cap + STEP, CAP_LIMIT);
            c.reply(state(new Out().utf("\u519b\u56e2\u6210\u5458\u4e0a\u9650\u63d0\u5347\u5230" + g.cap).b(0).z(true), c.world(), p));
        });
    }

    /**
     * The sync's legion tags (SessionConfig.readUpdate), tags() of them: 30 the legion's id (-1
     * none), then for a member 31 its name, 32 and 33 its members and cap, 34 its merit, 35 and
     * 36 its places in the world and its country, 37 the player's role, 38 to 40 its notice,
     * declaration and leader, as state writes them.
     */
    static void update(Out o, World w, World.Player p) {
        World.Legion g = p.legion;
        o.b(30).l(g == null ? -1L : g.id);
        if (g != null) {
            o.b(31).utf(g.name).b(32).s(g.members.size()).b(33).s(g.cap).b(34).l(merit(w, g)).b(35).s(place(w, g, null))
                    .b(36).s(place(w, g, g.country)).b(37).b(role(g, p)).b(38).utf(g.notice).b(39).utf(g.declaration)
                    .b(40).utf(g.members.get(0).name);
        }
    }

    static int tags(World.Player p) {
        return p.legion == null ? 1 : 11;
    }

    /**
     * SessionConfig.readTaskState, then CountryScreen.readPointList: {long id; UTF name; short
     * members; short cap; long merit; short place in the world; short place in its country; short
     * the player's role (0 the leader, 1 a deputy, 2 a member: SessionConfig.getRoleTitle); UTF
     * notice; UTF declaration; UTF leader} {byte DEPUTIES; byte n; n x {UTF name; long id; byte
     * sex; byte level; long merit; long prestige}}.
     */
    static Out state(Out o, World w, World.Player p) {
        World.Legion g = p.legion;
        o.l(g.id).utf(g.name).s(g.members.size()).s(g.cap).l(merit(w, g)).s(place(w, g, null)).s(place(w, g, g.country))
                .s(role(g, p)).utf(g.notice).utf(g.declaration).utf(g.members.get(0).name);
        o.b(DEPUTIES).b(g.deputies.size());
        for (World.Player d : g.deputies) {
            o.utf(d.name).l(d.id).b(d.sex).b(d.level).l(merit(w, d)).l(d.score);
        }
        return o;
    }

    /**
     * CountryScreen.readArmyMemberData: {short members; short cap; byte side; short 1; short 1;
     * byte n; n x {UTF name; long id; byte sex; byte level; byte role; long prestige (side 0) or
     * merit (side 1)}}, by that value.
     */
    static Out members(Out o, final World w, World.Legion g, final int side) {
        List<World.Player> rows = new ArrayList<World.Player>(g.members);
        Collections.sort(rows, new Comparator<World.Player>() {
            public int compare(World.Player a, World.Player b) {
                return Long.compare(value(w, b, side), value(w, a, side));
            }
        });
        o.s(g.members.size()).s(g.cap).b(side).s(1).s(1).b(rows.size());
        for (World.Player m : rows) {
            o.utf(m.name).l(m.id).b(m.sex).b(m.level).b(role(g, m)).l(value(w, m, side));
        }
        return o;
    }

    /** CountryScreen.readRecruitData: {short 1; short 1; byte n; n x {UTF name; long id; byte sex; byte level}}. */
    static Out applicants(Out o, World.Legion g) {
        o.s(1).s(1).b(g.applicants.size());
        for (World.Player a : g.applicants) {
            o.utf(a.name).l(a.id).b(a.sex).b(a.level);
        }
        return o;
    }

    /** A done 0x843A: the player's legion and the lists of the operation's page. */
    private static Out done(World w, World.Player p, String message, int lists) {
        Out o = new Out().b(0).utf(message).b(0).b(0).z(p.legion != null);
        if (p.legion != null) {
            state(o, w, p);
        }
        o.b(p.legion == null ? 0 : lists);
        if (p.legion != null && lists == 2) {
            members(o, w, p.legion, 0);
            members(o, w, p.legion, 1);
        } else if (p.legion != null && lists == 4) {
            applicants(o, p.legion);
        }
        return o;
    }

    /** The player joins the legion; its applications to the others end. */
    private static void join(World w, World.Legion g, World.Player p) {
        for (World.Legion other : w.legions) {
            other.applicants.remove(p);
        }
        g.members.add(p);
        p.legion = g;
    }

    private static void leave(World.Legion g, World.Player p) {
        g.members.remove(p);
        g.deputies.remove(p);
        p.legion = null;
    }

    /** 0 the leader (the first member), 1 a deputy, 2 a member. */
    static int role(World.Legion g, World.Player p) {
        return g.members.get(0) == p ? 0 : g.deputies.contains(p) ? 1 : 2;
    }

    private static long value(World w, World.Player p, int side) {
        return side == 0 ? p.score : merit(w, p);
    }

    /** The battles the player won. */
    static long merit(World w, World.Player p) {
        long n = 0;
        for (BattleReplies.Fight f : w.fights) {
            n += f.player == p && f.advance() && f.winner == 0 ? 1 : 0;
        }
        return n;
    }

    static long merit(World w, World.Legion g) {
        long n = 0;
        for (World.Player m : g.members) {
            n += merit(w, m);
        }
        return n;
    }

    /** The legions of the country (all with null) by merit, the older first among equals. */
    static List<World.Legion> ranked(final World w, World.Country k) {
        List<World.Legion> rows = new ArrayList<World.Legion>();
        for (World.Legion g : w.legions) {
            if (k == null || g.country == k) {
                rows.add(g);
            }
        }
        Collections.sort(rows, new Comparator<World.Legion>() {
            public int compare(World.Legion a, World.Legion b) {
                return Long.compare(merit(w, b), merit(w, a));
            }
        });
        return rows;
    }

    /** The legion's place (from 1) among the legions of the country (all with null). */
    static int place(World w, World.Legion g, World.Country k) {
        return ranked(w, k).indexOf(g) + 1;
    }

    static World.Legion legion(World w, long id) {
        for (World.Legion g : w.legions) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    static World.Legion legion(World w, String name) {
        for (World.Legion g : w.legions) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    private static World.Player player(List<World.Player> list, long id) {
        for (World.Player p : list) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }
}
