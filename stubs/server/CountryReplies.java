/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The country screen (CountryScreen; its legion tab is LegionReplies'). The player is a member of
 * its country (its office is World.office: the king's, one the king appointed, or a citizen's):
 * the country's cities, members, notice, offices, treasury, techs and donations are answered
 * from the world, as is proposing a country after a fall; what the player's office may not do is
 * refused with the failure that its reader shows.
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
            FiefReplies.listed(c.player());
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
        // 0x1406 {long countryId; byte tab; short page} -> 0x8406 {byte 0; the country's members
        // (members)}.
        server.on(0x1406, c -> {
            World.Country k = country(c, c.in.l());
            int tab = c.in.b();
            int page = c.in.s();
            Out o = new Out().b(0);
            members(o, c.world(), k, tab, page);
            c.reply(o);
        });
        // 0x140A {byte currency (0 copper, 1 gold); int amount} and 0x140C {long copper; long
        // grain; long gold} -> {byte result (0 done, -1 nothing given, -4 more copper or grain
        // than the purse holds, -6 more gold); long copper; long grain; long gold; long points;
        // byte 0; country; limits} (CountryScreen.handleDonateReply):
        // donations to the country's treasury, 100 copper a point.
        server.on(0x140A, c -> {
            int currency = c.in.b();
            long amount = c.in.i();
            donate(c, currency == 0 ? amount : 0L, 0L, currency == 0 ? 0L : amount);
        });
        server.on(0x140C, c -> donate(c, c.in.l(), c.in.l(), c.in.l()));
        // 0x1408 {byte kind (0 attack, 1 defence, 2 resources); short points} -> 0x8408 {byte
        // result (0 done, -2 no right, -3 too few free points, -6 failed); long copper; long
        // grain; long gold; byte 0; country}: the king and the first rank of officials add the
        // country's free points to its techs.
        server.on(0x1408, c -> {
            World.Player p = c.player();
            int kind = c.in.b();
            int points = c.in.s();
            World.Country k = p.country;
            int result = rank(p) > 1 ? -2 : points <= 0 || points > freePoints(k) ? -3 : kind < 0 || kind > 2 ? -6 : 0;
            if (result == 0) {
                k.techs[kind] += points;
            }
            Out o = new Out().b(result).l(p.copper).l(p.grain).l(p.gold).b(0);
            countryBlock(o, k);
            c.reply(o);
        });
        // 0x140E {byte kind (0 the notice, 1 the declaration); UTF text} -> 0x840E {byte result
        // (0 kept, -1 no country, -2 no right); byte kind}: the king's text is the country's, which its members
        // have with their login (0x800A) and their next sync.
        server.on(0x140E, c -> {
            World.Country k = c.player().country;
            int kind = c.in.b();
            String text = c.in.utf();
            int result = k == null ? -1 : c.player().name.equals(k.king) ? 0 : -2;
            if (result == 0 && kind == 0) {
                k.notice = text;
            } else if (result == 0) {
                k.declaration = text;
            }
            c.reply(new Out().b(result).b(kind));
        });
        // 0x1426 {short page; byte kind} -> 0x8426 {byte 0; the countries as readSlotData reads
        // them (countries)}, or for kind 2 (the change-country list's second tab, which the client
        // fills from result 2) {byte 2; the foundings under way (FoundingReplies.list)}.
        server.on(0x1426, c -> {
            c.in.s();
            boolean foundings = c.in.b() == 2;
            Out o = new Out().b(foundings ? 2 : 0);
            if (foundings) {
                FoundingReplies.list(o, c.world());
            } else {
                countries(o, c.world());
            }
            c.reply(o);
        });
        // The rest is for kings and officials; each gets the refusal its reader shows.
        // 0x1416 {byte 0} -> 0x8416 (CountryScreen.readDutyList) {byte 0; byte n; n x {UTF rank;
        // byte seats; byte m; m x {short office; UTF name; byte 0 held: UTF holder; byte 0 | byte
        // 1 vacant}}}: the ranks of officials the king appoints.
        server.on(0x1416, c -> {
            World.Country k = c.player().country;
            Out o = new Out().b(0).b(OFFICIALS);
            for (int rank = 1; rank <= OFFICIALS; rank++) {
                String[] names = World.OFFICES[rank];
                o.utf("\u4e00\u4e8c\u4e09".charAt(rank - 1) + "\u54c1").b(names.length).b(names.length);
                for (int place = 0; place < names.length; place++) {
                    String holder = k.officials.get(10 * rank + place + 1);
                    o.s(10 * rank + place + 1).utf(names[place]).b(holder == null ? 1 : 0);
                    if (holder != null) {
                        o.utf(holder).b(0);
                    }
                }
            }
            c.reply(o);
        });
        // 0x1418 {short office (0: dismiss); byte 0; long id | byte 1; UTF name} -> 0x8418
        // (CountryScreen.onDutyUpdate) {byte 0; short office; UTF holder ("" dismissed); byte 0},
        // or {byte -1 (not the king) | -3 (no such member, or one with an office already)}: the
        // king appoints a member of the country to an office, in the place of its holder, or
        // dismisses one.
        server.on(0x1418, c -> {
            World.Player p = c.player();
            int office = c.in.s();
            String name = target(c);
            World.Country k = p.country;
            int held = World.office(k, name);
            boolean member = member(c.world(), k, name) && held != World.KING;
            int result = -3;
            if (World.office(k, p.name) != World.KING) {
                result = -1;
            } else if (member && office == 0 && held != World.CITIZEN) {
                k.officials.remove(held);
                k.record(name + "\u88ab\u514d\u53bb" + officeName(held));
                office = held;
                name = "";
                result = 0;
            } else if (member && held == World.CITIZEN && rank(office) >= 1 && rank(office) <= OFFICIALS) {
                k.officials.put(office, name);
                k.record(name + "\u88ab\u4efb\u547d\u4e3a" + officeName(office));
                result = 0;
            }
            c.reply(result == 0 ? new Out().b(0).s(office).utf(name).b(0) : new Out().b(result));
        });
        // 0x141D {UTF name} -> 0x841D (CountryScreen.onAssignObjectReply) {byte 0; byte 0; UTF
        // name; long copper; long grain} (what the member may be given: the treasury's), {byte 0;
        // byte 1} (no such member) or {byte 1} (no right): the treasury's distribution to a member,
        // by the king and the first rank of officials.
        server.on(0x141D, c -> {
            World.Player p = c.player();
            String name = c.in.utf();
            if (rank(p) > 1) {
                c.reply(new Out().b(1));
            } else if (!member(c.world(), p.country, name)) {
                c.reply(new Out().b(0).b(1));
            } else {
                c.reply(new Out().b(0).b(0).utf(name).l(p.country.copper).l(p.country.grain));
            }
        });
        // 0x1422 {long copper; long grain; UTF reason} -> 0x8422 (CountryScreen.onApplySubmitReply)
        // {byte 0 (granted) | 1}: one with the country's rights (its king, SessionConfig.hasFlag
        // 10) has copper and grain from the treasury.
        server.on(0x1422, c -> {
            World.Player p = c.player();
            long copper = c.in.l();
            long grain = c.in.l();
            World.Country k = p.country;
            boolean granted = World.office(k, p.name) == World.KING && copper >= 0 && grain >= 0 && copper + grain > 0
                    && copper <= k.copper && grain <= k.grain;
            if (granted) {
                k.copper -= copper;
                k.grain -= grain;
                p.copper += copper;
                p.grain += grain;
            }
            c.reply(new Out().b(granted ? 0 : 1));
        });
        // 0x1440 {long cityId; UTF name; UTF title; UTF declaration} -> 0x8440
        // (CountryScreen.onCountryView) {byte 0; UTF message; long copper} or {byte 1; UTF
        // message}: a player whose country fell, in no founding, proposes a country with the seal
        // (World.SEAL) at a city it holds (Layouts.cities) where no founding is under way; the
        // founding (FoundingReplies) is founded at its deadline, the player its king, its title
        // (国号) listed with its name.
        server.on(0x1440, c -> {
            World.Player p = c.player();
            World.City city = c.world().city(c.in.l());
            String name = c.in.utf().trim();
            String title = c.in.utf().trim();
            String declaration = c.in.utf();
            String refusal = p.country != null ? "\u4f60\u5df2\u6709\u56fd\u5bb6"
                    : FoundingReplies.of(c.world(), p) != null ? "\u4f60\u5df2\u5728\u5efa\u56fd\u4e2d"
                    : p.count(World.SEAL) <= 0 ? "\u6ca1\u6709\u7389\u73ba"
                    : city == null || BattleReplies.fiefsIn(p, city) == 0 ? "\u4f60\u6ca1\u6709\u8fd9\u5ea7\u57ce\u6c60"
                    : FoundingReplies.at(c.world(), city) ? "\u8fd9\u5ea7\u57ce\u6c60\u5df2\u5728\u5efa\u56fd\u4e2d"
                    : name.length() < 3 || name.length() > 7 || named(c.world(), name) || FoundingReplies.named(c.world(), name)
                    ? "\u56fd\u540d\u4e0d\u53ef\u7528" : null;
            if (refusal != null) {
                c.reply(new Out().b(1).utf(refusal));
                return;
            }
            p.take(World.SEAL, 1);
            FoundingReplies.propose(c.world(), p, city, name, title, declaration);
            c.reply(new Out().b(0).utf(name + "\u5efa\u56fd\u51c6\u5907\u5f00\u59cb\uff0c" + FoundingReplies.FOUNDING_TIME / 1000L
                    + "\u79d2\u540e\u5efa\u56fd").l(p.copper));
        });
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
        // 0x141E {byte 0; long id | byte 1; UTF name; byte slot (0 copper, 1 grain); long amount}
        // -> 0x841E (CountryScreen.onAssignResourceReply) {byte result (0 done, -1 no such member,
        // -2 the treasury has too little, -5 no right, -6 failed); UTF message; the country
        // section of the sync (update)}: the treasury gives a member copper or grain.
        server.on(0x141E, c -> {
            World.Player p = c.player();
            String name = target(c);
            int slot = c.in.b();
            long amount = c.in.l();
            World.Country k = p.country;
            int result = rank(p) > 1 ? -5 : !member(c.world(), k, name) ? -1 : amount <= 0 || slot < 0 || slot > 1 ? -6
                    : amount > (slot == 0 ? k.copper : k.grain) ? -2 : 0;
            String message = "";
            if (result == 0) {
                World.Player q = c.world().playerNamed(name);
                if (slot == 0) {
                    k.copper -= amount;
                } else {
                    k.grain -= amount;
                }
                if (q != null && slot == 0) {
                    q.copper += amount;
                } else if (q != null) {
                    q.grain += amount;
                }
                message = "\u56fd\u5e93\u5206\u914d\u7ed9" + name + (slot == 0 ? "\u94dc\u94b1" : "\u7cae\u98df") + amount;
            }
            Out o = new Out().b(result).utf(message);
            update(o, c.world(), p);
            c.reply(o);
        });
    }

    private static void refuse(GameServer server, int code, final Out reply) {
        final byte[] bytes = reply.toBytes();
        server.on(code, c -> c.reply(new Out().raw(bytes)));
    }

    /** The ranks of officials the king appoints (World.OFFICES' rows 1 to 3). */
    static final int OFFICIALS = 3;

    /** The rank (World.OFFICES' row) of an office id, or -1 for no office. */
    static int rank(int office) {
        int rank = (office - 1) / 10;
        return office > 0 && rank < World.OFFICES.length && (office - 1) % 10 < World.OFFICES[rank].length ? rank : -1;
    }

    /** The name of an office (World.office) in the office table, World.OFFICES. */
    static String officeName(int office) {
        return World.OFFICES[rank(office)][(office - 1) % 10];
    }

    /** The rank of the player's office: 0 the king, 1 the first rank of officials. */
    static int rank(World.Player p) {
        return rank(World.office(p.country, p.name));
    }

    /** Whether a player or a lord of that name is a member of the country. */
    static boolean member(World w, World.Country k, String name) {
        World.Player q = w.playerNamed(name);
        World.Lord l = w.lord(name);
        return k != null && (q != null && q.country == k && q.chose || l != null && l.country == k);
    }

    /**
     * CountryScreen.parseMemberList: {@code byte tab; short pages; short page; byte n; n x {UTF
     * name; byte sex; byte level; tab 0 and 4 (the king's list to appoint from): short office,
     * else long score}}, the country's members.
     */
    static void members(Out o, World w, World.Country k, int tab, int page) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (World.Player q : w.playersOf(k)) {
            rows.add(new Object[] {q.name, q.sex, q.level, World.office(k, q.name), q.score});
        }
        for (World.Lord l : w.lords) {
            if (l.country == k) {
                rows.add(new Object[] {l.name, l.sex, l.level, World.office(k, l.name), l.score});
            }
        }
        o.b(tab).s(1).s(Math.max(page, 1)).b(rows.size());
        for (Object[] r : rows) {
            o.utf((String) r[0]).b((Integer) r[1]).b((Integer) r[2]);
            if (tab == 0 || tab == 4) {
                o.s((Integer) r[3]);
            } else {
                o.l((Long) r[4]);
            }
        }
    }

    /** Whether a country has that name. */
    static boolean named(World w, String name) {
        for (World.Country k : w.countries) {
            if (k.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A member named as the requests name one: {byte 0; long id | byte 1; UTF name}. */
    static String target(GameServer.Call c) throws java.io.IOException {
        if (c.in.b() == 0) {
            long id = c.in.l();
            World.Lord l = c.world().lord(id);
            return l != null ? l.name : c.player().id == id ? c.player().name : "";
        }
        return c.in.utf();
    }

    /** The country's tech points not yet added to its techs: three a level. */
    static int freePoints(World.Country k) {
        return 3 * k.level - k.techs[0] - k.techs[1] - k.techs[2];
    }

    /**
     * SessionConfig.readUpdate, the country section of the sync: {byte 1} when the player's
     * country fell, else {byte 0; int 0 (no deadline); byte n; n x {byte tag; value}} with the
     * tags 27 (its members), 28 (its cities) and 29 (the realm's), 5 and 6 (its treasury's
     * copper and grain), 11 and 12 (its notice and declaration), 13 (its king, once the crown
     * passed: CourtReplies.reign), 44 (the king's successor and the ms left, "" and 0 for none),
     * 15 to 26 (the figures of readTimers) and 30 to 40 (the player's legion, LegionReplies.update);
     * then the office table (boolean true; byte rows; rows x {byte n; n x {short office; UTF
     * name}}), World.OFFICES.
     */
    static void update(Out o, World w, World.Player p) {
        World.Country k = p.country;
        if (k == null) {
            o.b(1);
        } else {
            CourtReplies.reign(w, k);
            o.b(0).i(0).b(21 + LegionReplies.tags(p)).b(27).s(SocialReplies.members(w, k)).b(28).s(k.cities.size()).b(29).s(w.cities().size());
            o.b(5).l(k.copper).b(6).l(k.grain).b(11).utf(k.notice).b(12).utf(k.declaration);
            o.b(13).l(0L).utf(k.king).b(44).utf(k.successor == null ? "" : k.successor).i((int) CourtReplies.left(k));
            long[] figures = figures(p);
            for (int i = 0; i < figures.length; i++) {
                o.b(15 + i).l(figures[i]);
            }
            LegionReplies.update(o, w, p);
        }
        o.z(true).b(World.OFFICES.length);
        for (int rank = 0; rank < World.OFFICES.length; rank++) {
            o.b(World.OFFICES[rank].length);
            for (int place = 0; place < World.OFFICES[rank].length; place++) {
                o.s(10 * rank + place + 1).utf(World.OFFICES[rank][place]);
            }
        }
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
        } else if (copper > p.copper || grain > p.grain) {
            result = -4;
        } else if (gold > p.gold) {
            result = -6;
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
     * level's score; int 0; long treasury copper; long treasury grain; short free tech points;
     * short attack, defence and resource bonuses}.
     */
    static void countryBlock(Out o, World.Country k) {
        o.i(k.level).l(k.score).l(1000L * (k.level + 1)).i(0).l(k.copper).l(k.grain).s(freePoints(k))
                .s(k.techs[0]).s(k.techs[1]).s(k.techs[2]);
    }

    /** SessionConfig.readTimers: the twelve figures. */
    static void limits(Out o, World.Player p) {
        for (long figure : figures(p)) {
            o.l(figure);
        }
    }

    /**
     * The figures of SessionConfig.readTimers: 2 the copper the player may donate to the techs,
     * 3 and 4 what it may still donate to the treasury in copper and grain, 5 and 6 what the
     * treasury still takes, 7 and 8 what it holds to distribute (the rest are 0).
     */
    static long[] figures(World.Player p) {
        World.Country k = p.country;
        return new long[] {0L, p.copper, p.copper, p.grain, 1000000L - k.copper, 1000000L - k.grain, k.copper, k.grain,
            0L, 0L, 0L, 0L};
    }

    /** The titles (国号) of the countries founded (FoundingReplies.due), by country. */
    static final Map<World.Country, String> TITLES = new WeakHashMap<World.Country, String>();

    /** A country's title (国号): the one it was founded with, else its name, a title itself. */
    static String title(World.Country k) {
        String title = TITLES.get(k);
        return title != null ? title : k.name;
    }

    /**
     * CountryScreen.readSlotData: {@code short 1; short 1; byte n; n x {byte 0; long id; UTF name;
     * UTF title; UTF king; byte flag; short cities}}.
     */
    static void countries(Out o, World w) {
        o.s(1).s(1).b(w.countries.size());
        for (World.Country k : w.countries) {
            o.b(0).l(k.id).utf(k.name).utf(title(k)).utf(k.king).b(k.flag).s(k.cities.size());
        }
    }
}
