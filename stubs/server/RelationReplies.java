/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The masters and apprentices (师徒) and the sworn brothers (结拜) of ClanDiscipleManager, kept on
 * the players (World.Player): the social screen's tables 3 and 4, the requests a player sends
 * from another's role page and answers from its lists, and who shares a school or a brotherhood
 * (the chat's channels 32 and 64, the dungeon teams' rules 师 and 义). A school is a master and
 * its apprentices, at most 30 of them, an apprentice having one master and no apprentice; a
 * brotherhood is at most 7 players. A request waits in the asked player's list until it is
 * accepted or refused there; the rules are checked again on its acceptance.
 *
 * <p>A role is named in the requests as in SocialReplies.role; a row of a list is {long id; UTF
 * name; short 0; byte sex; byte level; UTF country}, as GameData and readRelationList read it.
 */
final class RelationReplies {
    private RelationReplies() {
    }

    static final int SCHOOL = 30;
    static final int BROTHERS = 7;
    static final String NO_ROLE = "\u5bf9\u8c61\u4e0d\u5b58\u5728\uff01";

    static void register(GameServer server) {
        // 0x1124 {role; byte action} (sendClanControl) -> 0x8124 (handleTeacherResult) {byte
        // result; byte action; table 3; byte list (1 the requests to be the player's apprentice,
        // 2 the invitations to be another's, 0 none); the list as 0x8802 writes it}. Actions: 0
        // ask the role to be the player's master, 2 invite it to be his apprentice (each waits in
        // the role's list); 1 and 3 accept the role's request or invitation, 5 and 6 refuse it,
        // 20 and 21 refuse them all; 4 leave the school, or dissolve it when the player is its
        // master; 7 the master dismisses the apprentice. The result is 0 or the client's code of
        // the rule broken (refusal).
        server.on(0x1124, c -> {
            World.Player p = c.player();
            World.Lord role = SocialReplies.role(c);
            World.Player q = role instanceof World.Player ? (World.Player) role : null;
            int action = c.in.b();
            int result = 0;
            if (action == 0 || action == 2) {
                result = q == null ? -2 : action == 0 ? refusal(q, p, p) : refusal(p, q, p);
                List<World.Player> asks = q == null ? null : action == 0 ? q.masterAsks : q.apprenticeAsks;
                if (result == 0 && !asks.contains(p)) {
                    asks.add(p);
                }
            } else if (action == 1 || action == 3) {
                List<World.Player> asks = action == 1 ? p.masterAsks : p.apprenticeAsks;
                result = !asks.remove(q) ? -2 : action == 1 ? refusal(p, q, p) : refusal(q, p, p);
                if (result == 0 && action == 1) {
                    join(p, q);
                } else if (result == 0) {
                    join(q, p);
                }
            } else if (action == 5 || action == 6) {
                (action == 5 ? p.masterAsks : p.apprenticeAsks).remove(q);
            } else if (action == 20 || action == 21) {
                (action == 20 ? p.masterAsks : p.apprenticeAsks).clear();
            } else if (action == 4 && p.master != null) {
                part(p);
            } else if (action == 4 && !p.apprentices.isEmpty()) {
                for (World.Player a : new ArrayList<World.Player>(p.apprentices)) {
                    part(a);
                }
            } else if (action == 7 && q != null && q.master == p) {
                part(q);
            } else {
                result = action == 7 && q == p ? -11 : -3;
            }
            Out o = new Out().b(result).b(action);
            table(o, p, 3);
            int list = action == 1 || action == 5 || action == 20 ? 1 : action == 3 || action == 6 || action == 21 ? 2 : 0;
            o.b(list);
            if (list != 0) {
                rows(o.s(list == 1 ? p.masterAsks.size() : p.apprenticeAsks.size()), list == 1 ? p.masterAsks : p.apprenticeAsks);
            }
            c.reply(o);
        });
        // 0x1126 {role; byte action} (sendBrotherControl) -> 0x8126 (handleBrotherResult) {byte
        // result (0 done, 1 refused); byte action; UTF why refused; action 1: table 4 and the
        // requests as 0x8808 writes them, 2: table 4, 3: the requests}. Actions: 0 ask the role
        // to swear brotherhood (it waits in the role's requests), 1 accept the role's request, 3
        // refuse it, 10 refuse them all, 2 leave the brotherhood (a last brother is left none).
        server.on(0x1126, c -> {
            World.Player p = c.player();
            World.Lord role = SocialReplies.role(c);
            World.Player q = role instanceof World.Player ? (World.Player) role : null;
            int action = c.in.b();
            String refused = null;
            if (action == 0) {
                refused = brotherRefusal(p, q);
                if (refused == null && !q.brotherAsks.contains(p)) {
                    q.brotherAsks.add(p);
                }
            } else if (action == 1) {
                refused = !p.brotherAsks.remove(q) ? NO_ROLE : brotherRefusal(p, q);
                if (refused == null) {
                    List<World.Player> band = p.brothers != null ? p.brothers : q.brothers != null ? q.brothers : new ArrayList<World.Player>();
                    for (World.Player b : new World.Player[] {q, p}) {
                        if (!band.contains(b)) {
                            band.add(b);
                        }
                        b.brothers = band;
                    }
                }
            } else if (action == 3) {
                p.brotherAsks.remove(q);
            } else if (action == 10) {
                p.brotherAsks.clear();
            } else if (action == 2 && p.brothers != null) {
                p.brothers.remove(p);
                if (p.brothers.size() == 1) {
                    p.brothers.get(0).brothers = null;
                }
                p.brothers = null;
            } else {
                refused = "\u4f60\u8fd8\u672a\u7ed3\u62dc";
            }
            Out o = new Out().b(refused == null ? 0 : 1).b(action).utf(refused == null ? "" : refused);
            if (action == 1 || action == 2) {
                table(o, p, 4);
            }
            if (action == 1 || action == 3) {
                rows(o.s(p.brotherAsks.size()), p.brotherAsks);
            }
            c.reply(o);
        });
        // 0x1802 {byte group} (requestClanRequestList) -> 0x8802 (loadClanRequests) {byte group;
        // short n; n x row}: who asked the player to be their master (0), who invited it to be
        // their apprentice (1), who asked it to swear brotherhood (2).
        server.on(0x1802, c -> {
            int group = c.in.b();
            World.Player p = c.player();
            List<World.Player> asks = group == 0 ? p.masterAsks : group == 1 ? p.apprenticeAsks : p.brotherAsks;
            c.reply(rows(new Out().b(group).s(asks.size()), asks));
        });
        // 0x1804 {byte group} (requestClanRoleList) -> 0x8804 (readTeacherList) {byte group; byte
        // n; n x row}: the players who could be the player's master, of its country (0) or of
        // every country (1), the two tabs of "我要拜师"; who could be its apprentice (2, "我要收徒").
        server.on(0x1804, c -> {
            int group = c.in.b();
            World.Player p = c.player();
            List<World.Player> fit = new ArrayList<World.Player>();
            for (World.Player q : c.world().players()) {
                if (!q.name.isEmpty() && (group == 2 ? refusal(p, q, p) : refusal(q, p, p)) == 0
                        && (group != 0 || q.country == p.country)) {
                    fit.add(q);
                }
            }
            c.reply(rows(new Out().b(group).b(fit.size()), fit));
        });
        // 0x1808 {byte 0} (runBrotherAction 4) -> 0x8808 (readDiscipleReward, the requests of
        // group 2) {short n; n x row}: who asked the player to swear brotherhood.
        server.on(0x1808, c -> {
            World.Player p = c.player();
            c.reply(rows(new Out().s(p.brotherAsks.size()), p.brotherAsks));
        });
    }

    /**
     * Why master m may not take apprentice a, as handleTeacherResult names it to the asking
     * player, or 0: one cannot be one's own master (-1); an apprentice has one master (-6, or -9
     * said of the other) and takes none (-10, or -7 said of the other); a master cannot become
     * an apprentice (-15); a school is full at 30 (-8).
     */
    static int refusal(World.Player m, World.Player a, World.Player asking) {
        if (m == a) {
            return -1;
        }
        if (a.master != null) {
            return a == asking ? -6 : -9;
        }
        if (m.master != null) {
            return m == asking ? -10 : -7;
        }
        if (!a.apprentices.isEmpty()) {
            return -15;
        }
        return m.apprentices.size() >= SCHOOL ? -8 : 0;
    }

    /** Why p and q may not swear brotherhood, or null. */
    static String brotherRefusal(World.Player p, World.Player q) {
        if (q == null) {
            return NO_ROLE;
        }
        if (q == p) {
            return "\u4e0d\u80fd\u4e0e\u81ea\u5df1\u7ed3\u62dc";
        }
        if (sworn(p, q)) {
            return "\u4f60\u4eec\u5df2\u7ecf\u7ed3\u62dc";
        }
        if (p.brothers != null && q.brothers != null) {
            return "\u53cc\u65b9\u90fd\u5df2\u6709\u7ed3\u62dc";
        }
        int n = (p.brothers == null ? 1 : p.brothers.size()) + (q.brothers == null ? 1 : q.brothers.size());
        return n > BROTHERS ? "\u7ed3\u62dc\u4eba\u6570\u5df2\u6ee1" : null;
    }

    static void join(World.Player m, World.Player a) {
        a.master = m;
        a.joinedLevel = a.level;
        a.joinedAt = System.currentTimeMillis();
        m.apprentices.add(a);
    }

    static void part(World.Player a) {
        a.master.apprentices.remove(a);
        a.master = null;
    }

    /** The master of the player's school (the player itself when it is one), or null. */
    static World.Player head(World.Player p) {
        return p.master != null ? p.master : p.apprentices.isEmpty() ? null : p;
    }

    /** Whether the two are of one school: a master and an apprentice, or two apprentices of one master. */
    static boolean schoolmates(World.Player p, World.Player q) {
        return head(p) != null && head(p) == head(q);
    }

    static boolean sworn(World.Player p, World.Player q) {
        return p.brothers != null && p.brothers.contains(q);
    }

    /**
     * GameData.load of table 3 or 4. Table 3: for a player of no school {byte 3; byte 2; short
     * requests to be its apprentice; short invitations}; else {byte 3; byte 0 (the player is the
     * master) or 1 (an apprentice); the master {long id; UTF name; short 0; byte sex; byte level;
     * UTF country}; for the master short requests; short n; n x row, the apprentices; short n;
     * n x {byte 0; byte level joined at; long time joined}}. Table 4: {byte 4; short n; n x row,
     * the brothers with the player; short requests}.
     */
    static void table(Out o, World.Player p, int table) {
        o.b(table);
        if (table == 4) {
            List<World.Player> band = p.brothers == null ? new ArrayList<World.Player>() : p.brothers;
            rows(o.s(band.size()), band).s(p.brotherAsks.size());
            return;
        }
        World.Player head = head(p);
        if (head == null) {
            o.b(2).s(p.masterAsks.size()).s(p.apprenticeAsks.size());
            return;
        }
        o.b(head == p ? 0 : 1);
        rows(o, Collections.singletonList(head));
        if (head == p) {
            o.s(p.masterAsks.size());
        }
        rows(o.s(head.apprentices.size()), head.apprentices).s(head.apprentices.size());
        for (World.Player a : head.apprentices) {
            o.b(0).b(a.joinedLevel).l(a.joinedAt);
        }
    }

    static Out rows(Out o, List<World.Player> players) {
        for (World.Player q : players) {
            o.l(q.id).utf(q.name).s(0).b(q.sex).b(q.level).utf(SocialReplies.country(q));
        }
        return o;
    }
}
