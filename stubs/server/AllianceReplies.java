/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The country screen's alliance tab and its trends (CountryScreen): the allies (0x1424), the
 * alliance requests a country has sent and those sent to it (0x142A), which its king files,
 * accepts, rejects, withdraws and ends (0x1428); the country's trends (0x142C), tab 0 its members'
 * city battles (BattleReplies.Fight, the war news'), each opening the military page (0x142E), tab 1
 * its news (World.Country.record).
 */
final class AllianceReplies {
    private AllianceReplies() {
    }

    /** Rows a page of the trends and of the military page's invaders. */
    static final int PAGE = 5;

    static void register(GameServer server) {
        // 0x1424 {byte 1} -> 0x8424 (CountryScreen.onMainSlotData) the allies of the player's
        // country (countries).
        server.on(0x1424, c -> {
            c.in.b();
            World.Country k = c.player().country;
            c.reply(countries(new Out(), k == null ? new ArrayList<World.Country>() : k.allies));
        });
        // 0x142A {byte side; short page} -> 0x842A (CountryScreen.onAllyApplyResult) {byte side;
        // the requests (requests)}: side 0 those the player's country sent, side 1 those sent to it.
        server.on(0x142A, c -> {
            int side = c.in.b();
            c.reply(requests(new Out().b(side), c.world(), c.player().country, side));
        });
        // 0x1428 {byte action; UTF country; short page} -> 0x8428 (CountryScreen.onCountryOpResult)
        // {byte result; byte side; side 0 or 1: the requests of that side (requests), 2: the allies
        // (countries)}. The king asks a country for an alliance (1), accepts a country's request
        // (2, both are allies then), ends an alliance (3), rejects a request (4) or withdraws his
        // own (5). Results: 0 done, -1 no such country, -2 not the king, -4 no such request, -5
        // no such action, -6 his own country, -7 allied already, -9 not allied. The side is the
        // list the action changed: 0 after 1 and 5, 1 after 4, the allies after 2 and 3.
        server.on(0x1428, c -> {
            int action = c.in.b();
            String name = c.in.utf();
            c.in.s();
            World.Player p = c.player();
            World.Country k = p.country;
            World.Country other = named(c.world(), name);
            int side = action == 1 || action == 5 ? 0 : action == 4 ? 1 : 2;
            int result = 0;
            if (k == null || other == null) {
                result = -1;
            } else if (World.office(k, p.name) != World.KING) {
                result = -2;
            } else if (action == 1) {
                result = other == k ? -6 : k.allies.contains(other) ? -7 : 0;
                if (result == 0) {
                    k.asked.put(other, System.currentTimeMillis());
                }
            } else if (action == 2 || action == 4) {
                result = other.asked.remove(k) == null ? -4 : 0;
                if (result == 0 && action == 2) {
                    k.asked.remove(other);
                    k.allies.add(other);
                    other.allies.add(k);
                    k.record("\u4e0e" + other.name + "\u7ed3\u4e3a\u540c\u76df");
                    other.record("\u4e0e" + k.name + "\u7ed3\u4e3a\u540c\u76df");
                }
            } else if (action == 3) {
                result = k.allies.remove(other) ? 0 : -9;
                if (result == 0) {
                    other.allies.remove(k);
                    k.record("\u4e0e" + other.name + "\u89e3\u9664\u540c\u76df");
                    other.record("\u4e0e" + k.name + "\u89e3\u9664\u540c\u76df");
                }
            } else if (action == 5) {
                result = k.asked.remove(other) == null ? -4 : 0;
            } else {
                result = -5;
            }
            Out o = new Out().b(result).b(side);
            if (side == 2) {
                countries(o, k == null ? new ArrayList<World.Country>() : k.allies);
            } else {
                requests(o, c.world(), k, side);
            }
            c.reply(o);
        });
        // 0x142C {byte tab; short page} -> 0x842C (CountryScreen.handleMilitaryList) {byte 0; byte
        // tab; short pages; short page; byte n; n x {tab 0: long battle; UTF what | tab 1: long
        // time; UTF what}}, newest first, or {byte 1; byte tab} without a country.
        server.on(0x142C, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            World.Country k = c.player().country;
            if (k == null) {
                c.reply(new Out().b(1).b(tab));
                return;
            }
            List<Object[]> rows = new ArrayList<Object[]>();
            if (tab == 0) {
                for (BattleReplies.Fight f : battles(c.world(), k)) {
                    rows.add(0, new Object[] {f.id, f.player.name + f.name + "\uff1a"
                            + (!f.advance() ? "\u6fc0\u6218\u4e2d" : f.winner == 0 ? "\u80dc\u5229" : "\u6218\u8d25")});
                }
            } else {
                for (Object[] item : k.news) {
                    rows.add(0, item);
                }
            }
            int pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
            page = Math.max(1, Math.min(page, pages));
            List<Object[]> shown = rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
            Out o = new Out().b(0).b(tab).s(pages).s(page).b(shown.size());
            for (Object[] row : shown) {
                o.l((Long) row[0]).utf((String) row[1]);
            }
            c.reply(o);
        });
        // 0x142E {long battle; int page; UTF place} -> 0x842E (CountryScreen.loadCountryInfo) {int
        // 0; long battle; byte kind; UTF battle; UTF place; UTF its country; int x; int y; kind 2:
        // {int page; int pages; int n; n x UTF invader} | else: {long walls; long own soldiers;
        // long enemy soldiers}}, or {int 1} when the player's country has no such battle. A battle
        // is fought at its player's first fief's city (as the war news has it): a defence (守城)
        // lists the invaders with their soldiers left, kind 2; an attack shows the city's
        // defence and each side's soldiers left, kind 1.
        server.on(0x142E, c -> {
            long id = c.in.l();
            int page = c.in.i();
            c.in.utf();
            BattleReplies.Fight f = null;
            for (BattleReplies.Fight b : battles(c.world(), c.player().country)) {
                if (b.id == id) {
                    f = b;
                }
            }
            if (f == null) {
                c.reply(new Out().i(1));
                return;
            }
            f.advance();
            World.City place = f.player.fiefs.get(0).city;
            Out o = new Out().i(0).l(f.id).b(f.side == 1 ? 2 : 1).utf(f.name).utf(place.name).utf(place.owner.name)
                    .i(place.x).i(place.y);
            long[] left = new long[2];
            List<String> invaders = new ArrayList<String>();
            for (BattleReplies.Unit u : f.units) {
                left[u.side] += u.troops;
                if (u.side == 1) {
                    invaders.add(u.name + "\uff1a" + u.troops + "/" + u.first);
                }
            }
            if (f.side == 1) {
                int pages = Math.max(1, (invaders.size() + PAGE - 1) / PAGE);
                page = Math.max(1, Math.min(page, pages));
                List<String> shown = invaders.subList((page - 1) * PAGE, Math.min(invaders.size(), page * PAGE));
                o.i(page).i(pages).i(shown.size());
                for (String line : shown) {
                    o.utf(line);
                }
            } else {
                o.l(place.defence).l(left[0]).l(left[1]);
            }
            c.reply(o);
        });
    }

    /** The country of that name, or null. */
    static World.Country named(World w, String name) {
        for (World.Country k : w.countries) {
            if (k.name.equals(name)) {
                return k;
            }
        }
        return null;
    }

    /** The city battles (BattleReplies.Fight, not a dungeon's run) of the country's players, oldest first. */
    static List<BattleReplies.Fight> battles(World w, World.Country k) {
        List<BattleReplies.Fight> list = new ArrayList<BattleReplies.Fight>();
        for (BattleReplies.Fight f : w.fights) {
            if (k != null && f.team == null && f.player.country == k) {
                list.add(f);
            }
        }
        return list;
    }

    /**
     * CountryScreen.readSlotData: {@code short 1; short 1; byte n; n x {byte 0; long id; UTF name;
     * UTF title; UTF king; byte flag; short cities}}.
     */
    static Out countries(Out o, List<World.Country> list) {
        o.s(1).s(1).b(list.size());
        for (World.Country k : list) {
            o.b(0).l(k.id).utf(k.name).utf(CountryReplies.title(k)).utf(k.king).b(k.flag).s(k.cities.size());
        }
        return o;
    }

    /**
     * CountryScreen.loadAllyApplyList: {@code byte n; n x {byte 0; UTF country; UTF title; UTF
     * king; long time}}, the requests the country sent (side 0) or those sent to it (side 1).
     */
    static Out requests(Out o, World w, World.Country k, int side) {
        List<World.Country> list = new ArrayList<World.Country>();
        List<Long> times = new ArrayList<Long>();
        for (World.Country other : k == null ? new ArrayList<World.Country>() : w.countries) {
            Map<World.Country, Long> asked = side == 0 ? k.asked : other.asked;
            World.Country key = side == 0 ? other : k;
            if (asked.containsKey(key)) {
                list.add(other);
                times.add(asked.get(key));
            }
        }
        o.b(list.size());
        for (int i = 0; i < list.size(); i++) {
            World.Country other = list.get(i);
            o.b(0).utf(other.name).utf(CountryReplies.title(other)).utf(other.king).l(times.get(i));
        }
        return o;
    }
}
