/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * The founding's preparation (CountryScreen's preparation menu, in the country list of state 52).
 * A player whose country fell proposes a country with the seal (0x1440, CountryReplies): the
 * founding (World.Founding) runs for FOUNDING_TIME. It is listed in the change-country list's
 * second tab (0x1426 byte 2), viewed by its creator's name and asked to join by its id (0x1442);
 * its creator lets in or turns away those who asked (0x1448, 0x144D) and removes members (0x1446,
 * 0x1450); one who asked or joined quits (0x144F). At its deadline (due) the country is founded:
 * the creator is its king, and the members without a country are its members.
 */
final class FoundingReplies {
    private FoundingReplies() {
    }

    /** How long a founding runs, from its proposal to its deadline, in ms. */
    static final long FOUNDING_TIME = 90000L;
    /** The rows of a page of members or of those who asked to join. */
    static final int PAGE = 10;

    static void register(GameServer server) {
        // 0x1442 {byte 1; UTF creator | byte 0; long foundingId} -> 0x8442 (CountryScreen.onCountryInfo)
        // {byte 0; boolean the player is in it; the founding (info)} or {byte 1} (no such founding):
        // a founding viewed by its creator's name; asked by its id, a player without a country and
        // in no founding asks to join it.
        server.on(0x1442, c -> {
            World.Player p = c.player();
            World.Founding f;
            if (c.in.b() == 1) {
                f = byCreator(c.world(), c.in.utf());
            } else {
                f = byId(c.world(), c.in.l());
                if (f != null && p.country == null && of(c.world(), p) == null) {
                    f.applicants.add(p);
                }
            }
            if (f == null) {
                c.reply(new Out().b(1));
                return;
            }
            Out o = new Out().b(0).z(of(c.world(), p) == f);
            info(o, f);
            c.reply(o);
        });
        // 0x1446 {byte 0; long foundingId; short page} -> 0x8446 (onCreateRoleList) {byte 0; the
        // members' page} or {byte 1} (no such founding).
        server.on(0x1446, c -> {
            c.in.b();
            World.Founding f = byId(c.world(), c.in.l());
            int page = c.in.s();
            Out o = new Out().b(f == null ? 1 : 0);
            if (f != null) {
                page(o, f.members, page);
            }
            c.reply(o);
        });
        // 0x1448 {short page} -> 0x8448 (onApplyRoleList) {byte 0; the page of those who asked to
        // join the player's founding} or {byte 1} (it created none).
        server.on(0x1448, c -> {
            World.Founding f = created(c.world(), c.player());
            int page = c.in.s();
            Out o = new Out().b(f == null ? 1 : 0);
            if (f != null) {
                page(o, f.applicants, page);
            }
            c.reply(o);
        });
        // 0x144D {byte action (0 let in, 1 turn away); a player (CountryReplies.target); short page}
        // -> 0x844D (onRoleListReply) {byte action; UTF message; byte 0; the page of those who
        // asked; short members; short those who asked} or {byte action; UTF message; byte 1}: the
        // creator lets one who asked into its founding, or turns it away.
        server.on(0x144D, c -> {
            int action = c.in.b();
            String name = CountryReplies.target(c);
            int page = c.in.s();
            World.Founding f = created(c.world(), c.player());
            World.Player q = f == null ? null : player(f.applicants, name);
            if (q == null) {
                c.reply(new Out().b(action).utf(f == null ? NOT_CREATOR : "\u6ca1\u6709\u8fd9\u4e2a\u7533\u8bf7").b(1));
                return;
            }
            f.applicants.remove(q);
            if (action == 0) {
                f.members.add(q);
            }
            Out o = new Out().b(action)
                    .utf(action == 0 ? name + "\u5df2\u53c2\u4e0e\u5efa\u56fd" : "\u5df2\u62d2\u7edd" + name).b(0);
            page(o, f.applicants, page);
            c.reply(o.s(f.members.size()).s(f.applicants.size()));
        });
        // 0x1450 {a player (CountryReplies.target); short page} -> 0x8450 (onRoleCreateResult) {byte
        // 0; UTF message; byte 0; the members' page; short members} or {byte 1; UTF message; byte
        // 1}: the creator removes a member from its founding.
        server.on(0x1450, c -> {
            String name = CountryReplies.target(c);
            int page = c.in.s();
            World.Founding f = created(c.world(), c.player());
            World.Player q = f == null ? null : player(f.members, name);
            if (q == null) {
                c.reply(new Out().b(1).utf(f == null ? NOT_CREATOR : "\u6ca1\u6709\u8fd9\u4e2a\u6210\u5458").b(1));
                return;
            }
            f.members.remove(q);
            Out o = new Out().b(0).utf("\u5df2\u5254\u9664" + name).b(0);
            page(o, f.members, page);
            c.reply(o.s(f.members.size()));
        });
        // 0x144F {byte 0} -> 0x844F (onCountryState) {byte result (0 quit, 1 in no founding or its
        // creator); UTF message; the player's founding (info)}: one who asked or joined quits.
        server.on(0x144F, c -> {
            World.Player p = c.player();
            World.Founding f = of(c.world(), p);
            boolean quit = f != null && (f.members.remove(p) | f.applicants.remove(p));
            Out o = new Out().b(quit ? 0 : 1)
                    .utf(quit ? "\u4f60\u5df2\u9000\u51fa\u5efa\u56fd" : "\u4f60\u6ca1\u6709\u53c2\u4e0e\u5efa\u56fd");
            info(o, of(c.world(), p));
            c.reply(o);
        });
    }

    static final String NOT_CREATOR = "\u53ea\u6709\u5efa\u56fd\u8005\u53ef\u4ee5\u8fd9\u6837\u505a";

    /** A founding proposed (0x1440): the seal is taken, the deadline FOUNDING_TIME away. */
    static void propose(World w, World.Player p, World.City city, String name, String title, String declaration) {
        World.Founding f = new World.Founding();
        f.id = World.newId();
        f.creator = p;
        f.city = city;
        f.name = name;
        f.title = title;
        f.declaration = declaration;
        f.deadline = System.currentTimeMillis() + FOUNDING_TIME;
        w.foundings.add(f);
    }

    /**
     * Founds the countries whose deadline has passed (GameServer.dispatch, before each request): the
     * creator is the king and its members without a country are its members; a creator that has
     * joined a country meanwhile has its seal back, and nothing is founded.
     */
    static void due(World w) {
        long now = System.currentTimeMillis();
        for (World.Founding f : new ArrayList<World.Founding>(w.foundings)) {
            if (f.deadline > now) {
                continue;
            }
            w.foundings.remove(f);
            if (f.creator.country != null) {
                f.creator.give(World.SEAL, 1);
                continue;
            }
            World.Country k = w.found(f.creator, f.city, f.name, f.declaration);
            CountryReplies.TITLES.put(k, f.title);
            for (World.Player q : f.members) {
                if (q.country == null) {
                    q.country = k;
                }
            }
        }
    }

    /**
     * The change-country list's second tab (CountryScreen.readSlotData): {@code short 1; short 1;
     * byte n; n x {byte 0; long id; UTF name; UTF title; UTF creator; byte flag; short cities}}.
     */
    static void list(Out o, World w) {
        o.s(1).s(1).b(w.foundings.size());
        for (World.Founding f : w.foundings) {
            o.b(0).l(f.id).utf(f.name).utf(f.title).utf(f.creator.name).b(World.FLAG).s(1);
        }
    }

    /**
     * CountryScreen.parseCountryInfo: {@code long id (-1: none, and nothing follows); UTF name; UTF
     * title; long cityId; UTF city; short x; short y; long ms left; UTF creator; short members;
     * short those who asked; 4 x {short needed; short held} (玉玺, 虎符, 印绶, 令牌); UTF
     * declaration}: the seal that the proposal took is the one thing a founding needs.
     */
    static void info(Out o, World.Founding f) {
        if (f == null) {
            o.l(-1L);
            return;
        }
        o.l(f.id).utf(f.name).utf(f.title).l(f.city.id).utf(f.city.name).s(f.city.x).s(f.city.y)
                .l(Math.max(f.deadline - System.currentTimeMillis(), 0L)).utf(f.creator.name)
                .s(f.members.size()).s(f.applicants.size());
        o.s(1).s(1).s(0).s(0).s(0).s(0).s(0).s(0).utf(f.declaration);
    }

    /** CountryScreen.parseRoleList: {@code short pages; short page; byte n; n x {UTF name; byte level}}. */
    private static void page(Out o, List<World.Player> players, int page) {
        int pages = Math.max(1, (players.size() + PAGE - 1) / PAGE);
        page = Math.min(Math.max(page, 1), pages);
        List<World.Player> rows = players.subList((page - 1) * PAGE, Math.min(page * PAGE, players.size()));
        o.s(pages).s(page).b(rows.size());
        for (World.Player q : rows) {
            o.utf(q.name).b(q.level);
        }
    }

    /** The founding the player created, asked to join or joined, or null. */
    static World.Founding of(World w, World.Player p) {
        for (World.Founding f : w.foundings) {
            if (f.creator == p || f.members.contains(p) || f.applicants.contains(p)) {
                return f;
            }
        }
        return null;
    }

    /** Whether a founding is under way at the city. */
    static boolean at(World w, World.City city) {
        for (World.Founding f : w.foundings) {
            if (f.city == city) {
                return true;
            }
        }
        return false;
    }

    /** Whether a founding is under way under that name. */
    static boolean named(World w, String name) {
        for (World.Founding f : w.foundings) {
            if (f.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static World.Founding created(World w, World.Player p) {
        World.Founding f = of(w, p);
        return f != null && f.creator == p ? f : null;
    }

    private static World.Founding byId(World w, long id) {
        for (World.Founding f : w.foundings) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private static World.Founding byCreator(World w, String name) {
        for (World.Founding f : w.foundings) {
            if (f.creator.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static World.Player player(List<World.Player> players, String name) {
        for (World.Player q : players) {
            if (q.name.equals(name)) {
                return q;
            }
        }
        return null;
    }
}
