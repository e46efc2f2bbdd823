/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * The country and legion screens (CountryScreen). The player is a plain member of its country
 * (office 1) and of no legion: the country's cities, members, news, notice and donations are
 * answered from the world; what only a king, an official or a legion may do is refused with the
 * failure that its reader shows.
 */
final class CountryReplies {
    private CountryReplies() {
    }

    static final String NOT_OFFICIAL = "\u53ea\u6709\u56fd\u541b\u548c\u5b98\u5458\u53ef\u4ee5\u8fd9\u6837\u505a";
    static final String NO_LEGION = "\u4f60\u8fd8\u6ca1\u6709\u52a0\u5165\u519b\u56e2";

    static void register(GameServer server) {
        // 0x114B -> 0x814B (onRefreshPanel) the whole player state, as in 0x8004.
        server.on(0x114B, c -> {
            Out o = new Out();
            Layouts.allState(o, c.world(), c.player());
            c.reply(o);
        });
        // 0x1404 {long countryId; byte tab; short page} -> 0x8404 {byte 0; byte tab; short pages;
        // short page; byte n; n x {UTF name; byte icon; short x; short y; UTF owner; short flag;
        // short level; int fiefs; int limit}}: the country's cities.
        server.on(0x1404, c -> {
            World.Country k = country(c, c.in.l());
            int tab = c.in.b();
            int page = c.in.s();
            Out o = new Out().b(0).b(tab).s(1).s(Math.max(page, 1)).b(k.cities.size());
            for (World.City city : k.cities) {
                o.utf(city.name).b(city.kind).s(city.x).s(city.y).utf(k.king).s(k.flag).s(1)
                        .i(BattleReplies.fiefsIn(c.player(), city)).i(50);
            }
            c.reply(o);
        });
        // 0x1406 {long countryId; byte tab; short page} -> 0x8406 {byte 0; byte tab; short pages;
        // short page; byte n; n x {UTF name; byte sex; byte office; tab 0: short level, else long
        // score}}: the country's members.
        server.on(0x1406, c -> {
            World.Player p = c.player();
            World.Country k = country(c, c.in.l());
            int tab = c.in.b();
            int page = c.in.s();
            List<Object[]> rows = new ArrayList<Object[]>();
            if (p.country == k) {
                rows.add(new Object[] {p.name, p.sex, p.office, p.level, p.score});
            }
            for (World.Lord l : c.world().lords) {
                if (l.country == k) {
                    rows.add(new Object[] {l.name, l.sex, 1, l.level, l.score});
                }
            }
            Out o = new Out().b(0).b(tab).s(1).s(Math.max(page, 1)).b(rows.size());
            for (Object[] r : rows) {
                o.utf((String) r[0]).b((Integer) r[1]).b((Integer) r[2]);
                if (tab == 0) {
                    o.s((Integer) r[3]);
                } else {
                    o.l((Long) r[4]);
                }
            }
            c.reply(o);
        });
        // 0x140A {byte currency (0 copper, 1 gold); int amount} and 0x140C {long copper; long
        // grain; long gold} -> {byte result (0 done, -1 nothing given, -2 copper short, -3 grain,
        // -4 gold); long copper; long grain; long gold; long points; byte 0; country; limits}:
        // donations to the country's treasury, 100 copper a point.
        server.on(0x140A, c -> {
            int currency = c.in.b();
            long amount = c.in.i();
            donate(c, currency == 0 ? amount : 0L, 0L, currency == 0 ? 0L : amount);
        });
        server.on(0x140C, c -> donate(c, c.in.l(), c.in.l(), c.in.l()));
        // 0x1408 {byte kind; short points} -> 0x8408 {byte -2 (no right); long copper; long
        // grain; long gold; byte 0; country}: only officials add points to the techs.
        server.on(0x1408, c -> {
            World.Player p = c.player();
            Out o = new Out().b(-2).l(p.copper).l(p.grain).l(p.gold).b(0);
            countryBlock(o, p.country);
            c.reply(o);
        });
        // 0x140E {byte kind; UTF text} -> 0x840E {byte -1 (no right); byte kind}.
        server.on(0x140E, c -> c.reply(new Out().b(-1).b(c.in.b())));
        // 0x142C {byte tab; short page} -> 0x842C {byte 0; byte tab; short 1; short page; byte 0}:
        // no news.
        server.on(0x142C, c -> {
            int tab = c.in.b();
            int page = c.in.s();
            c.reply(new Out().b(0).b(tab).s(1).s(Math.max(page, 1)).b(0));
        });
        // 0x1426 {short; byte} -> 0x8426 {byte 0; the countries as readSlotData reads them: short
        // 1; short 1; byte n; n x {byte 0; long id; UTF name; UTF name; UTF king; byte flag; short
        // cities}}.
        server.on(0x1426, c -> {
            Out o = new Out().b(0);
            countries(o, c.world());
            c.reply(o);
        });
        // 0x142A {byte side; short page} -> 0x842A {byte side; byte 0}: no alliance requests.
        server.on(0x142A, c -> c.reply(new Out().b(c.in.b()).b(0)));
        // 0x1424 {byte 1} -> 0x8424 the allies (readSlotData, side 0): none.
        server.on(0x1424, c -> c.reply(new Out().s(1).s(1).b(0)));
        // 0x142F {UTF} -> 0x842F {int 1; UTF message; long 0}: no title is being conferred.
        server.on(0x142F, c -> c.reply(new Out().i(1).utf(NOT_OFFICIAL).l(0L)));
        // 0x1434 {long legionId} -> 0x8434 {byte 0; boolean false; long -1}: in no legion.
        server.on(0x1434, c -> c.reply(new Out().b(0).z(false).l(-1L)));

        // The rest is for kings, officials and legions; each gets the refusal its reader shows.
        refuse(server, 0x1410, new Out().b(1));
        refuse(server, 0x1412, new Out().b(-1).b(0).utf(NOT_OFFICIAL));
        refuse(server, 0x1414, new Out().b(-1).b(1));
        refuse(server, 0x1416, new Out().b(1));
        refuse(server, 0x1418, new Out().b(-1));
        refuse(server, 0x141A, new Out().b(1));
        refuse(server, 0x141C, new Out().b(1));
        refuse(server, 0x141D, new Out().b(1));
        refuse(server, 0x1422, new Out().b(1));
        refuse(server, 0x1428, new Out().b(-1).b(9));
        refuse(server, 0x142D, new Out().b(-1).utf(NOT_OFFICIAL));
        refuse(server, 0x142E, new Out().i(1));
        refuse(server, 0x1430, new Out().b(1));
        refuse(server, 0x1432, new Out().b(-1));
        refuse(server, 0x1436, new Out().b(1));
        refuse(server, 0x1438, new Out().b(1));
        refuse(server, 0x143A, new Out().b(-1).utf(NO_LEGION).b(1));
        refuse(server, 0x143C, new Out().b(-1).b(0));
        refuse(server, 0x143E, new Out().b(-1));
        refuse(server, 0x143F, new Out().utf(NO_LEGION).b(1));
        refuse(server, 0x1440, new Out().b(1).utf("\u672c\u670d\u52a1\u5668\u4e0d\u80fd\u518d\u5efa\u56fd"));
        refuse(server, 0x1442, new Out().b(1));
        refuse(server, 0x1446, new Out().b(1));
        refuse(server, 0x1448, new Out().b(1));
        refuse(server, 0x144D, new Out().b(0).utf(NOT_OFFICIAL).b(1));
        refuse(server, 0x144F, new Out().b(1).utf(NOT_OFFICIAL));
        refuse(server, 0x1450, new Out().b(1).utf(NOT_OFFICIAL).b(1));
        refuse(server, 0x1454, new Out().b(1).utf(NOT_OFFICIAL));
        // 0x144B {short page; short tab} -> 0x844B {byte tab; short 1; short page; byte 0}.
        server.on(0x144B, c -> {
            int page = c.in.s();
            int tab = c.in.s();
            c.reply(new Out().b(tab).s(1).s(Math.max(page, 1)).b(0));
        });
        // 0x1452 {byte index} -> 0x8452 {byte index; byte 0}: no troops to convert.
        server.on(0x1452, c -> c.reply(new Out().b(c.in.b()).b(0)));
        // 0x1420 {byte kind} -> 0x8420 {byte kind; byte 1; UTF message; long 0; long 0; long
        // copper; long grain}: no subsidy for a plain member.
        server.on(0x1420, c -> {
            World.Player p = c.player();
            c.reply(new Out().b(c.in.b() == 0 ? 0 : 1).b(1).utf(NOT_OFFICIAL).l(0L).l(0L).l(p.copper).l(p.grain));
        });
        // 0x141E {byte 0; long id | byte 1; UTF name; byte slot; long amount} -> 0x841E {byte -1;
        // UTF message}.
        refuse(server, 0x141E, new Out().b(-1).utf(NOT_OFFICIAL));
    }

    private static void refuse(GameServer server, int code, final Out reply) {
        final byte[] bytes = reply.toBytes();
        server.on(code, c -> c.reply(new Out().raw(bytes)));
    }

    /** The country of an id, or the player's own when the id names none. */
    static World.Country country(GameServer.Call c, long id) {
        World.Country k = c.world().country(id);
        return k != null ? k : c.player().country;
    }

    private static void donate(GameServer.Call c, long copper, long grain, long gold) {
        World.Player p = c.player();
        int result = 0;
        if (copper < 0 || grain < 0 || gold < 0 || copper + grain + gold == 0) {
            result = -1;
        } else if (copper > p.copper) {
            result = -2;
        } else if (grain > p.grain) {
            result = -3;
        } else if (gold > p.gold) {
            result = -4;
        } else {
            p.copper -= copper;
            p.grain -= grain;
            p.gold -= gold;
            p.country.copper += copper;
            p.country.grain += grain;
            p.country.score += copper / 100 + grain / 100 + 10 * gold;
            p.score += copper / 100 + grain / 100 + 10 * gold;
        }
        Out o = new Out().b(result).l(p.copper).l(p.grain).l(p.gold).l(p.score).b(0);
        countryBlock(o, p.country);
        limits(o, p);
        c.reply(o);
    }

    /**
     * CountryScreen.readCountryData (SessionConfig): {@code int level; long score; long next
     * level's score; int 0; long treasury copper; long treasury grain; short 0 x 4}.
     */
    static void countryBlock(Out o, World.Country k) {
        o.i(k.level).l(k.score).l(1000L * (k.level + 1)).i(0).l(k.copper).l(k.grain).s(0).s(0).s(0).s(0);
    }

    /**
     * SessionConfig.readTimers: twelve longs, of which 3 and 4 are what the player may still
     * donate in copper and grain, and 5 and 6 what the treasury still takes.
     */
    static void limits(Out o, World.Player p) {
        o.l(0L).l(0L).l(p.copper).l(p.grain).l(1000000L - p.country.copper).l(1000000L - p.country.grain);
        for (int i = 0; i < 6; i++) {
            o.l(0L);
        }
    }

    /** CountryScreen.readSlotData: {@code short 1; short 1; byte n; n x country}. */
    static void countries(Out o, World w) {
        o.s(1).s(1).b(w.countries.size());
        for (World.Country k : w.countries) {
            o.b(0).l(k.id).utf(k.name).utf(k.name).utf(k.king).b(k.flag).s(k.cities.size());
        }
    }
}
