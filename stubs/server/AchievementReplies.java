/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The achievements (AchievementPanel's class comment gives the layouts): a fixed set of goals
 * checked against the player's state each time they are asked for. A goal reached is told to the
 * player once (0x818B, sent with the next reply of this family or of the battles), its reward is
 * claimed through the task reward request (0x1134), and a claimed achievement gives the nickname
 * of its name, which the player may wear.
 */
final class AchievementReplies {
    private AchievementReplies() {
    }

    static final long FIRST_ID = 90001L;
    static final String[] NAMES = {"\u521d\u51fa\u8305\u5e90", "\u5c0f\u6709\u79ef\u84c4", "\u9996\u6218\u544a\u6377",
        "\u5175\u7cbe\u7cae\u8db3", "\u5e7f\u7ed3\u5584\u7f18"};
    static final String[] GOALS = {"\u541b\u4e3b\u8fbe\u52305\u7ea7", "\u62e5\u6709\u94dc\u94b160000",
        "\u653b\u57ce\u95ef\u8fc7\u4e00\u5173", "\u58eb\u5175\u8fbe\u52301000", "\u7ed3\u4ea43\u4f4d\u597d\u53cb"};
    static final int POINTS = 10;
    static final int PAGE = 10;

    static void register(GameServer server) {
        // 0x1180 {byte tab (0 all, 1 not reached, 2 reached); short page} -> 0x8180 {byte tab;
        // short page; short pages; byte n; n x {long id; UTF name; byte status}}.
        server.on(0x1180, c -> {
            int tab = c.in.b();
            int page = Math.max(1, c.in.s());
            World.Player p = c.player();
            List<Integer> rows = new ArrayList<Integer>();
            for (int i = 0; i < NAMES.length; i++) {
                int status = status(p, i);
                if (tab == 0 || tab == 1 && status < 2 || tab == 2 && status >= 2) {
                    rows.add(i);
                }
            }
            int pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
            page = Math.min(page, pages);
            List<Integer> shown = rows.subList((page - 1) * PAGE, Math.min(rows.size(), page * PAGE));
            Out o = new Out().b(tab).s(page).s(pages).b(shown.size());
            for (int i : shown) {
                o.l(FIRST_ID + i).utf(NAMES[i]).b(status(p, i));
            }
            c.reply(o);
            announce(c);
        });
        // 0x1182 {short page} -> 0x8182 {short page; short pages; short own place; byte n; n x
        // {short place; UTF name; long points}}: the player among the realm's lords.
        server.on(0x1182, c -> {
            c.in.s();
            World.Player p = c.player();
            List<Object[]> rank = new ArrayList<Object[]>();
            rank.add(new Object[] {p.name, (long) points(p)});
            for (World.Lord l : c.world().lords) {
                rank.add(new Object[] {l.name, (long) l.level * POINTS / 2});
            }
            Collections.sort(rank, new Comparator<Object[]>() {
                public int compare(Object[] a, Object[] b) {
                    return Long.compare((Long) b[1], (Long) a[1]);
                }
            });
            int own = 0;
            for (int i = 0; i < rank.size(); i++) {
                if (rank.get(i)[0].equals(p.name)) {
                    own = i + 1;
                }
            }
            Out o = new Out().s(1).s(1).s(own).b(rank.size());
            for (int i = 0; i < rank.size(); i++) {
                o.s(i + 1).utf((String) rank.get(i)[0]).l((Long) rank.get(i)[1]);
            }
            c.reply(o);
        });
        // 0x1184 {long id} -> 0x8184 {long id; byte status; UTF name; UTF text}.
        server.on(0x1184, c -> {
            long id = c.in.l();
            int i = (int) (id - FIRST_ID);
            if (i < 0 || i >= NAMES.length) {
                c.reply(new Out().l(id).b(0).utf("").utf(""));
                return;
            }
            c.reply(new Out().l(id).b(status(c.player(), i)).utf(NAMES[i])
                    .utf(GOALS[i] + "\n\u5956\u52b1\uff1a\u94dc\u94b1" + reward(i) + "\uff0c\u79f0\u53f7\u300c" + NAMES[i] + "\u300d"));
        });
        // 0x1186 -> 0x8186 {int points; short place; short total; short reached}.
        server.on(0x1186, c -> {
            World.Player p = c.player();
            int reached = 0;
            for (int i = 0; i < NAMES.length; i++) {
                if (status(p, i) >= 2) {
                    reached++;
                }
            }
            int place = 1;
            for (World.Lord l : c.world().lords) {
                if (l.level * POINTS / 2 > points(p)) {
                    place++;
                }
            }
            c.reply(new Out().i(points(p)).s(place).s(NAMES.length).s(reached));
            announce(c);
        });
        // 0x1188 -> 0x8188 {byte n; n x {long id; UTF name; UTF text; byte state (0 not owned,
        // 1 owned, 2 worn)}}: a nickname for each achievement.
        server.on(0x1188, c -> {
            World.Player p = c.player();
            Out o = new Out().b(NAMES.length);
            for (int i = 0; i < NAMES.length; i++) {
                long id = FIRST_ID + i;
                o.l(id).utf(NAMES[i]).utf("\u8fbe\u6210\u6210\u5c31\u300c" + NAMES[i] + "\u300d\u540e\u83b7\u5f97")
                        .b(p.nickname == id ? 2 : status(p, i) == 3 ? 1 : 0);
            }
            c.reply(o);
        });
        // 0x118A {long id} -> 0x818A {byte result; UTF message; on 0 long id}.
        server.on(0x118A, c -> {
            long id = c.in.l();
            int i = (int) (id - FIRST_ID);
            World.Player p = c.player();
            if (i < 0 || i >= NAMES.length || status(p, i) != 3) {
                c.reply(new Out().b(1).utf("\u5c1a\u672a\u83b7\u5f97\u8fd9\u4e2a\u79f0\u53f7"));
                return;
            }
            p.nickname = id;
            c.reply(new Out().b(0).utf("\u5df2\u4f69\u6234\u79f0\u53f7\u300c" + NAMES[i] + "\u300d").l(id));
        });
    }

    /** Whether goal i holds for the player now. */
    static boolean reached(World.Player p, int i) {
        switch (i) {
            case 0:
                return p.level >= 5;
            case 1:
                return p.copper >= 60000L;
            case 2:
                return p.stagesPassed[0] >= 1;
            case 3:
                return p.populationUsed() >= 1000L;
            default:
                return p.friends.size() >= 3;
        }
    }

    /** 1 not reached, 2 reached with its reward to claim, 3 claimed. */
    static int status(World.Player p, int i) {
        Integer state = p.achievements.get(FIRST_ID + i);
        if (state != null && state == 2) {
            return 3;
        }
        return reached(p, i) ? 2 : 1;
    }

    static int points(World.Player p) {
        int n = 0;
        for (int i = 0; i < NAMES.length; i++) {
            if (status(p, i) == 3) {
                n += POINTS;
            }
        }
        return n;
    }

    static int reward(int i) {
        return 1000 * (i + 1);
    }

    /** Pays a reached achievement's reward (0x1134); the message, or null when there is none to claim. */
    static String claim(World.Player p, long id) {
        int i = (int) (id - FIRST_ID);
        if (i < 0 || i >= NAMES.length || status(p, i) != 2) {
            return null;
        }
        p.achievements.put(id, 2);
        p.copper += reward(i);
        return NAMES[i] + "\uff1a\u94dc\u94b1" + reward(i);
    }

    /** 0x818B {byte n; n x {long id; UTF name}}: the achievements reached and not told yet. */
    static void announce(GameServer.Call c) {
        World.Player p = c.player();
        List<Integer> fresh = new ArrayList<Integer>();
        for (int i = 0; i < NAMES.length; i++) {
            if (reached(p, i) && !p.achievements.containsKey(FIRST_ID + i)) {
                p.achievements.put(FIRST_ID + i, 1);
                fresh.add(i);
            }
        }
        if (fresh.isEmpty()) {
            return;
        }
        Out o = new Out().b(fresh.size());
        for (int i : fresh) {
            o.l(FIRST_ID + i).utf(NAMES[i]);
        }
        c.reply(0x818B, o);
    }
}
