/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;

/**
 * The king's court in the country screen (CountryScreen): who may join the country (the join
 * mode, and the requests that choosing a country in its approval mode files, 0x100B), the
 * vagrants (游民) set among its members and restored, and the crown, which passes to a member
 * ABDICATION after the king abdicates unless he cancels. The requests and the vagrants are for
 * the king and the first rank of officials, the ones the client opens the manage tabs to (国王,
 * 丞相, 大都督); only the king abdicates.
 */
final class CourtReplies {
    private CourtReplies() {
    }

    /** How long an abdication takes before the crown passes, in ms. */
    static final long ABDICATION = 30000L;

    static void register(GameServer server) {
        // 0x1410 {short page} -> 0x8410 (CountryScreen.onJoinResult) {byte 0; byte join mode; the
        // requests (requests)} or {byte 1} (no right).
        server.on(0x1410, c -> {
            World.Player p = c.player();
            c.in.s();
            if (!manages(p)) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0).b(p.country.joinMode);
            requests(o, p.country);
            c.reply(o);
        });
        // 0x1412 {byte mode (0 anyone, 1 by approval, 2 no one)} -> 0x8412 (onJoinCtrlReply) {byte
        // result (0 kept, -1 no right); byte mode; UTF message}: the country's join mode.
        server.on(0x1412, c -> {
            World.Player p = c.player();
            int mode = c.in.b();
            boolean kept = manages(p);
            if (kept) {
                p.country.joinMode = mode;
            }
            c.reply(new Out().b(kept ? 0 : -1).b(p.country.joinMode).utf(kept ? "" : CountryReplies.NOT_OFFICIAL));
        });
        // 0x1414 {byte action (0 approve all, 1 delete all, 2 approve one, 3 delete one); byte 0;
        // long id | byte 1; UTF name; short page} -> 0x8414 (onJoinCtrlResult) {byte result (0
        // done, 1 no right or no such request); byte 0; the requests}: an approved player joins.
        server.on(0x1414, c -> {
            World.Player p = c.player();
            int action = c.in.b();
            String name = CountryReplies.target(c);
            c.in.s();
            World.Country k = p.country;
            int result = 1;
            if (manages(p)) {
                result = action < 2 ? 0 : 1;
                for (World.Player q : new ArrayList<World.Player>(k.requests)) {
                    if (action < 2 || q.name.equals(name)) {
                        k.requests.remove(q);
                        if (action % 2 == 0) {
                            join(c.world(), q, k);
                        }
                        result = 0;
                    }
                }
            }
            Out o = new Out().b(result).b(0);
            requests(o, k);
            c.reply(o);
        });
        // 0x141A {short page} -> 0x841A (onWalkerListReply) {byte 0; the vagrants (vagrants)} or
        // {byte 1} (no right).
        server.on(0x141A, c -> {
            c.in.s();
            if (!manages(c.player())) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0);
            vagrants(o, c.world(), c.player().country);
            c.reply(o);
        });
        // 0x141C {byte action (0 restore one, 1 restore all, 2 set one); byte 0; long id | byte 1;
        // UTF name; 5 x short} -> 0x841C (onVagrantSetReply) {byte 0; byte result (0 done, 1 no
        // right, or no such member or vagrant); the vagrants; the members (CountryReplies.members)
        // of tabs 0 and 1, and when done of tab 2}: a member other than the king set as a vagrant
        // leaves his office; a vagrant restored is a citizen again.
        server.on(0x141C, c -> {
            World.Player p = c.player();
            int action = c.in.b();
            String name = CountryReplies.target(c);
            World.Country k = p.country;
            boolean manages = manages(p);
            int result = 1;
            if (manages && action == 1) {
                k.vagrants.clear();
                result = 0;
            } else if (manages && action == 0 && k.vagrants.remove(name)) {
                result = 0;
            } else if (manages && action == 2 && CountryReplies.member(c.world(), k, name) && !name.equals(k.king)
                    && !k.vagrants.contains(name)) {
                k.officials.values().remove(name);
                k.vagrants.add(name);
                result = 0;
            }
            Out o = new Out().b(0).b(result);
            vagrants(o, c.world(), k);
            for (int tab = 0; tab < (result == 0 ? 3 : 2); tab++) {
                CountryReplies.members(o, c.world(), k, tab, 1);
            }
            c.reply(o);
        });
        // 0x142F {UTF successor} -> 0x842F (onTitleTimeLeft) {byte 0; UTF message; UTF successor;
        // long ms left} or {byte 1; UTF refusal}: the king hands the crown to another member of
        // the country; it passes when ABDICATION is up (reign).
        server.on(0x142F, c -> {
            World.Player p = c.player();
            String name = c.in.utf();
            World.Country k = p.country;
            reign(c.world(), k);
            String refusal = !p.name.equals(k.king) ? "\u53ea\u6709\u56fd\u541b\u53ef\u4ee5\u8ba9\u4f4d"
                    : k.successor != null ? "\u5df2\u5728\u8ba9\u4f4d\u4e2d"
                    : name.equals(k.king) || !CountryReplies.member(c.world(), k, name) ? "\u6ca1\u6709\u8fd9\u4e2a\u6210\u5458" : null;
            if (refusal != null) {
                c.reply(new Out().b(1).utf(refusal));
                return;
            }
            k.successor = name;
            k.crownAt = System.currentTimeMillis() + ABDICATION;
            c.reply(new Out().b(0).utf("\u8ba9\u4f4d\u7ed9" + name).utf(name).l(ABDICATION));
        });
        // 0x142D {byte 0} -> 0x842D (onCancelResult) {int result (0 cancelled, 1 nothing of the
        // player's to cancel); UTF successor; long ms left}: the king keeps the crown.
        server.on(0x142D, c -> {
            World.Country k = c.player().country;
            reign(c.world(), k);
            int result = c.player().name.equals(k.king) && k.successor != null ? 0 : 1;
            if (result == 0) {
                k.successor = null;
            }
            c.reply(new Out().i(result).utf(k.successor == null ? "" : k.successor).l(left(k)));
        });
    }

    /** The king and the first rank of officials manage the requests and the vagrants. */
    static boolean manages(World.Player p) {
        int rank = CountryReplies.rank(p);
        return rank >= 0 && rank <= 1;
    }

    /**
     * A player choosing a country (0x100B): one that takes anyone he joins (null); one that asks
     * for approval files his request, one that takes no one refuses him (the message). His own he
     * joins again; a newcomer has none until he chose one.
     */
    static String choose(World w, World.Player p, World.Country k) {
        if (p.chose && k == p.country || k.joinMode == 0) {
            join(w, p, k);
            return null;
        }
        if (k.joinMode == 2) {
            return k.name + "\u62d2\u7edd\u52a0\u5165";
        }
        if (!k.requests.contains(p)) {
            k.requests.add(p);
        }
        return "\u5df2\u5411" + k.name + "\u7533\u8bf7\u52a0\u5165\uff0c\u7b49\u5f85\u5ba1\u6279";
    }

    /**
     * A player joins a country: he leaves his office and vagrancy in the one he leaves, and his
     * requests; a newcomer has chosen his country, where his first fief goes to its first city.
     */
    static void join(World w, World.Player p, World.Country k) {
        if (p.country != null && p.country != k) {
            p.country.officials.values().remove(p.name);
            p.country.vagrants.remove(p.name);
        }
        if (p.country != k || !p.chose) {
            k.record(p.name + "\u52a0\u5165" + k.name);
        }
        for (World.Country other : w.countries) {
            other.requests.remove(p);
        }
        if (!p.chose) {
            p.fiefs.get(0).city = k.cities.get(0);
        }
        p.country = k;
        p.chose = true;
    }

    /**
     * The crown passes to the successor once the abdication's time is up, if he is still a member:
     * he leaves his office and vagrancy, and the king is a citizen.
     */
    static void reign(World w, World.Country k) {
        if (k.successor == null || System.currentTimeMillis() < k.crownAt) {
            return;
        }
        if (CountryReplies.member(w, k, k.successor)) {
            k.officials.values().remove(k.successor);
            k.vagrants.remove(k.successor);
            k.record(k.king + "\u8ba9\u4f4d\u7ed9" + k.successor);
            k.king = k.successor;
        }
        k.successor = null;
    }

    /** The ms left until the crown passes, 0 when none is being handed over. */
    static long left(World.Country k) {
        return k.successor == null ? 0L : Math.max(k.crownAt - System.currentTimeMillis(), 0L);
    }

    /**
     * CountryScreen.readRecruitList: {@code short page; short pages; byte n; n x {UTF name; byte
     * sex; byte level}}, the players asking to join, on one page.
     */
    private static void requests(Out o, World.Country k) {
        o.s(1).s(1).b(k.requests.size());
        for (World.Player q : k.requests) {
            o.utf(q.name).b(q.sex).b(q.level);
        }
    }

    /**
     * CountryScreen.readWalkerList: {@code short pages; short page; byte n; n x {UTF name; byte
     * sex; byte level}}, the vagrants, on one page.
     */
    private static void vagrants(Out o, World w, World.Country k) {
        o.s(1).s(1).b(k.vagrants.size());
        for (String name : k.vagrants) {
            World.Lord l = w.playerNamed(name) != null ? w.playerNamed(name) : w.lord(name);
            o.utf(name).b(l == null ? 0 : l.sex).b(l == null ? 0 : l.level);
        }
    }
}
