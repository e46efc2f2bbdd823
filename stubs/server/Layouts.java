/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.List;
import java.util.Map;

/**
 * The blocks that several replies share, each written in the order that the client's reader of
 * it reads (the reader is named on each method).
 */
final class Layouts {
    private Layouts() {
    }

    /** 0x8004 after {@code byte 0; byte 0; long serverTime}: PlayerInfo.loadAllState. */
    static void allState(Out o, World w, World.Player p) {
        player(o, p);
        o.raw(FiefReplies.research(p).toBytes()); // RecordTable2.initArrays
        fiefs(o, p);
        o.b(0); // slot counts: RecordStore2.loadSlotCounts
        generals(o, p);
        o.b(0); // group 1, the captives held in the fiefs
        links(o, p);
        troops(o, p);
        cities(o, w, p);
        o.z(RelationReplies.head(p) != null).z(p.brothers != null); // in a school, sworn brothers
    }

    /** PlayerInfo.loadState; the first long after the office is the prestige (声望, its timer). */
    static void player(Out o, World.Player p) {
        o.l(p.id).utf(p.name).b(p.level).l(p.copper).l(p.grain).l(p.country == null ? -1L : p.country.id);
        o.b(0).s(World.office(p.country, p.name)).l(p.score).l(0L).l(0L).l(0L).b(0);
        o.i(rateA(p)).i(rateB(p));
        o.l(0L).l(0L).l(p.populationUsed()).l(populationCap(p));
        o.b(World.FIEF_LIMIT).b(10).b(0).b(0).b(0).s(World.office(p.country, p.name));
        o.i(0).i(0).i(0).i(0).i(0).l(0L).l(0L).i(0);
    }

    static int rateA(World.Player p) {
        int n = 0;
        for (World.Fief f : p.fiefs) {
            n += f.copperPerHour;
        }
        return n;
    }

    static int rateB(World.Player p) {
        int n = 0;
        for (World.Fief f : p.fiefs) {
            n += f.grainPerHour;
        }
        return n;
    }

    static long populationCap(World.Player p) {
        long n = 0;
        for (World.Fief f : p.fiefs) {
            n += 1000L * f.level;
        }
        return n;
    }

    /** GameStateLoader.load. */
    static void fiefs(Out o, World.Player p) {
        o.b(World.FIEF_SLOTS).b(p.fiefs.size());
        for (World.Fief f : p.fiefs) {
            o.l(f.id);
            fiefEntry(o, f);
            buildings(o, f);
        }
    }

    /** GameStateLoader.loadEntry, after the fief id. */
    static void fiefEntry(Out o, World.Fief f) {
        o.b(f.level).b(f.type).utf(f.name).l(f.city.id).i(f.copperPerHour).i(f.grainPerHour);
        o.s(0).s(0).b(1).s(0).s(0).b(0); // one build queue (GameStateLoader.tiers)
        // loadPages: no boosts running; the one extra queue entry, which getTierAt always reads,
        // has no time left
        o.b(0).b(0).b(1).b(0).l(0L).b(0);
        soldiers(o, f.idle, false);
        soldiers(o, f.wounded, false);
    }

    /**
     * One of the amount rows (GameStateLoader.loadEntry, loadQueues): {@code byte n; n x {byte
     * soldierType; int count}}; the sync's merge drops a type sent with 0, a whole row leaves it out.
     */
    static void soldiers(Out o, Map<Integer, Integer> soldiers, boolean zeros) {
        int n = 0;
        for (int count : soldiers.values()) {
            n += zeros || count > 0 ? 1 : 0;
        }
        o.b(n);
        for (Map.Entry<Integer, Integer> e : soldiers.entrySet()) {
            if (zeros || e.getValue() > 0) {
                o.b(e.getKey()).i(e.getValue());
            }
        }
    }

    /**
     * GameStateLoader.loadBuildings, each building followed by its production (SlotTable): a build
     * or upgrade under way has its time left in ms and a positive stamp.
     */
    static void buildings(Out o, World.Fief f) {
        o.b(f.buildings.size());
        for (World.Building b : f.buildings) {
            long left = b.doneAt == 0L ? 0L : Math.max(1L, b.doneAt - System.currentTimeMillis());
            o.b(b.position).l(b.id).b(b.key).b(b.level).i((int) left).i(0).l(left > 0L ? 1L : 0L);
            o.b(0).l(b.id); // SlotTable.loadSlots op 0: nothing in production
        }
    }

    /** RecordStore2.load, group 0. */
    static void generals(Out o, World.Player p) {
        o.b(p.generals.size());
        for (World.General g : p.generals) {
            general(o, g);
        }
    }

    /** One group-0 general, {@code long id} and the record RecordStore2.readEntry reads. */
    static void general(Out o, World.General g) {
        o.l(g.id).utf(g.name).b(g.level).b(0).s(0).s(0).b(0).i(0).i(0).s(1).s(99);
        o.s(g.level).s(0).s(0).s(g.stamina).s(100).s(0).s(0).i(g.power + g.defense + g.speed);
        o.b(0).b(0).s(g.power).s(g.defense).b(0).s(g.speed).s(100);
        o.l(g.fiefId).l(g.troopKey).i(0).i(0).s(0).s(0);
        o.l(0L).b(g.state).s(g.exp).s(0);
        o.i(1).i(0).s(0); // group 0 tail; state 3 (extra block) is never used
    }

    /** The equipment links, one block per general wearing something (RecordStore2.loadLinks). */
    static void links(Out o, World.Player p) {
        int n = 0;
        for (World.General g : p.generals) {
            if (worn(p, g.id) > 0) {
                n++;
            }
        }
        o.b(n);
        for (World.General g : p.generals) {
            if (worn(p, g.id) > 0) {
                link(o, p, g);
            }
        }
    }

    static int worn(World.Player p, long generalId) {
        int n = 0;
        for (World.Equip e : p.equips) {
            if (e.generalId == generalId) {
                n++;
            }
        }
        return n;
    }

    /** One general's links: {@code long generalId; byte k; k x long equipId;} its equipment. */
    static void link(Out o, World.Player p, World.General g) {
        o.l(g.id).b(worn(p, g.id));
        for (World.Equip e : p.equips) {
            if (e.generalId == g.id) {
                o.l(e.id);
            }
        }
        o.b(worn(p, g.id));
        for (World.Equip e : p.equips) {
            if (e.generalId == g.id) {
                equip(o, e);
            }
        }
    }

    /**
     * One entry of GameDataStore's equipment tables (loadCatalog and loadEntries): its count
     * block holds the level and the stars (getLevel, getStars); the world's pieces have no stars.
     */
    static void equip(Out o, World.Equip e) {
        o.l(e.id).s(e.key).b(2).b(e.level).b(0).s(0).b(0).b(0).s(0);
    }

    /** KeyValueTable.load. */
    static void troops(Out o, World.Player p) {
        o.b(p.troops.size());
        for (World.Troop t : p.troops) {
            o.l(t.key).l(t.generalId).b(t.soldierType).i(t.count);
        }
    }

    /** ItemStore.load: the world cities. */
    static void cities(Out o, World w) {
        cities(o, w, null);
    }

    /**
     * The flag (high nibble 1) marks the cities the player holds: a player whose country fell
     * holds the cities of its fiefs, where it may found a country (CountryScreen's founding form).
     */
    static void cities(Out o, World w, World.Player p) {
        List<World.City> all = w.cities();
        o.s(all.size());
        for (World.City c : all) {
            boolean held = p != null && p.country == null && BattleReplies.fiefsIn(p, c) > 0;
            o.l(c.id).b(c.kind & 0xF | (held ? 0x10 : 0)).utf(c.name).s(c.x).s(c.y);
        }
    }

    /**
     * RecordDatabase.loadRecords: the gold, the bag's items, the equipment not worn (the catalog
     * of GameDataStore), and the bag's capacity.
     */
    static void bag(Out o, World.Player p) {
        o.l(p.gold).l(p.giftGold).s(p.bag.size());
        for (Map.Entry<Integer, Integer> e : p.bag.entrySet()) {
            o.s(e.getKey()).s(e.getValue());
        }
        int free = 0;
        for (World.Equip e : p.equips) {
            if (e.generalId < 0) {
                free++;
            }
        }
        o.s(free);
        for (World.Equip e : p.equips) {
            if (e.generalId < 0) {
                equip(o, e);
            }
        }
        o.s(40).s(0).s(0).b(0);
    }

    /** A mail list as MailScreen.onMailList reads it. */
    static void mails(Out o, List<World.Mail> mails) {
        int n = Math.min(mails.size(), 50);
        o.b(n);
        for (int i = 0; i < n; i++) {
            World.Mail m = mails.get(mails.size() - 1 - i);
            o.l(m.id).b(m.type).utf(m.sender).utf(m.title).l(m.time).b(m.read ? 1 : 0);
        }
    }
}
