/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The small world the stand-in keeps in memory: a realm of three countries with two cities each
 * and a few lords (the kings among them), and for each account that logs in a player made at
 * its first login (a fief with buildings, generals with their troops, items, equipment, mail,
 * friends, tasks and an online gift). Every reply is computed from it and from the request, and the requests change it.
 * A country that holds no city falls (the console's {@code fall}, GameServer.command).
 *
 * <p>The client draws its names and pictures from its own script tables (/script/*.sc), and a
 * reader meeting an unknown id reads less than it should, so the ids below are the only table ids
 * the world uses; they must be rows of the shipped tables.
 */
final class World {
    /**
     * scriptBuilding.sc keys of the fief's buildings, and their positions on the fief map. The
     * first, at slot 0, is the keep (key 0): the build map asks for the whole state (0x114B) when
     * a key-0 building ends an upgrade (FiefBuildMap.updateCellState), and the keep's level opens
     * new fiefs (World.settle).
     */
    static final int[] BUILDING_KEYS = {0, 2, 3, 4};
    static final int KEEP = 0;
    /** The most fiefs a player holds (PlayerInfo's slotA). */
    static final int FIEF_LIMIT = 3;
    /**
     * A build or an upgrade takes this long a level it reaches, in ms: scriptBuilding.sc's time,
     * which the build panel shows and the build map's bar divides by.
     */
    static final long BUILD_TIME = 10000L;
    /** scriptSoldier.sc: a soldier's copper and grain (DataTable.getPriceTier, getLevel). */
    static final int SOLDIER_COPPER = 1;
    static final int SOLDIER_GRAIN = 10;
    /** scriptItem.sc ids of the items in a new player's bag, with their counts. */
    static final int[] ITEM_IDS = {1, 2, 3};
    static final int[] ITEM_COUNTS = {5, 3, 1};
    /**
     * scriptItem.sc ids of the goods the mall sells; 7 and 8 the orders a fief is renamed and moved
     * with (改名令, 迁封令), 9 the horn a world-channel line takes (0x1112), 112 the seal (玉玺) a country is
     * founded with.
     */
    static final int[] GOODS_IDS = {1, 2, 3, 7, 8, 9, 112};
    static final int SEAL = 112;
    static final int HORN = 9;
    /** scriptItem.sc ids of the orders a new player holds one of: renaming a fief, moving one. */
    static final int[] FIEF_ORDERS = {7, 8};
    /** scriptEquip.sc type key of the equipment a new player holds. */
    static final int EQUIP_KEY = 1;
    /** scriptBanyou.sc ids of the items the growth guide offers. */
    static final int[] GUIDE_IDS = {1};
    /** scriptSoldier.sc types of the troops. */
    static final int[] SOLDIER_TYPES = {1, 2};
    /** Building positions on a fief map. */
    static final int FIEF_SLOTS = 23;
    /** World map size in 64-pixel cells, and the block size of the map replies in pixels. */
    static final int MAP_CELLS = 40;
    static final int CELL = 64;
    static final int BLOCK = 320;
    /** The online time after which a new player's gift may be claimed, in ms. */
    static final long GIFT_TIME = 60000L;
    /** The countries' flag: the art id the client falls back to (CountryScreen's country list). */
    static final short FLAG = 2126;
    /**
     * The offices by rank (the rows of the sync's office table, SessionConfig.codeIds, which
     * PlayerInfo.getGroupIndex ranks): the king, three ranks of officials the king appoints, the
     * citizens (国民) and the vagrants (游民). An office's id is 10 x rank + place + 1.
     */
    static final String[][] OFFICES = {{"\u56fd\u738b"}, {"\u4e1e\u76f8", "\u5927\u90fd\u7763"},
        {"\u5c1a\u4e66\u4ee4", "\u9aa0\u9a91\u5c06\u519b"}, {"\u4f8d\u4e2d", "\u536b\u5c06\u519b"},
        {"\u56fd\u6c11"}, {"\u6e38\u6c11"}};
    static final int KING = 1;
    static final int CITIZEN = 41;
    static final int VAGRANT = 51;
    /** The stand-in's own account (printed at its start): its monarch is the first country's king, above level 30. */
    static final String VETERAN = "caocao";
    static final int VETERAN_LEVEL = 35;

    private static long nextId = 1000L;

    static synchronized long newId() {
        return nextId++;
    }

    static final class Country {
        long id;
        String name;
        String king;
        short flag;
        List<City> cities = new ArrayList<City>();
        String notice = "";
        String declaration = "";
        /** The offices the king appointed: the holder's name by office id. */
        Map<Integer, String> officials = new HashMap<Integer, String>();
        /** The tech points added to the attack, defence and resource bonuses. */
        int[] techs = new int[3];
        int level = 1;
        long score;
        long copper = 100000L;
        long grain = 100000L;
        /** Who may join (0x1412): 0 anyone, 1 by a request the king approves (0x100B), 2 no one. */
        int joinMode;
        /** The players asking to join while joinMode is 1 (CourtReplies). */
        List<Player> requests = new ArrayList<Player>();
        /** The members the king set as vagrants (游民, office VAGRANT), by name (CourtReplies). */
        List<String> vagrants = new ArrayList<String>();
        /** The member the king hands the crown to (0x142F), and when it passes; null for none. */
        String successor;
        long crownAt;
        /** The countries allied with it, and the alliance requests it has sent, with their times (AllianceReplies). */
        List<Country> allies = new ArrayList<Country>();
        Map<Country, Long> asked = new LinkedHashMap<Country, Long>();
        /** What happened to it, oldest first, as {Long time, String text}: the trends' news (0x142C tab 1). */
        List<Object[]> news = new ArrayList<Object[]>();

        /** Records a news item of the country, as of now. */
        void record(String text) {
            news.add(new Object[] {System.currentTimeMillis(), text});
        }
    }

    /**
     * A legion (军团) of a country's players (LegionReplies): its first member is its leader; its
     * recruiting is 0 closed, 1 by the approval of its leader or a deputy, 2 free.
     */
    static final class Legion {
        long id;
        String name;
        Country country;
        List<Player> members = new ArrayList<Player>();
        List<Player> deputies = new ArrayList<Player>();
        List<Player> applicants = new ArrayList<Player>();
        int recruiting = 1;
        int cap = LegionReplies.CAP;
        String notice = "";
        String declaration = "";
    }

    static final class City {
        long id;
        String name;
        int x;
        int y;
        int kind;
        Country owner;
        int defence = 1000;
        int troops = 500;
        int talent = 1;
        String notice = "";
    }

    /** Another lord of the realm: a friend, a mailer, a rank entry; a player is one too. */
    static class Lord {
        long id;
        String name;
        int level;
        int sex;
        Country country;
        long score;
    }

    /** A target of the army panel: wild troops (tab 0) or a resource field (tab 1). */
    static final class Target {
        long id;
        int tab;
        String name;
        int x;
        int y;
        int power;
        int reward;
        Player holder;
    }

    static final class Fief {
        long id;
        String name;
        int level = 1;
        int type = 0;
        City city;
        int copperPerHour = 600;
        int grainPerHour = 600;
        List<Building> buildings = new ArrayList<Building>();
        /** Idle and wounded soldiers, by soldier type (GameStateLoader's two amount rows). */
        Map<Integer, Integer> idle = new LinkedHashMap<Integer, Integer>();
        Map<Integer, Integer> wounded = new LinkedHashMap<Integer, Integer>();
    }

    static final class Building {
        int position;
        long id;
        int key;
        int level;
        /** When the build or upgrade under way ends (the level then goes up), 0 for none. */
        long doneAt;
    }

    static final class General {
        long id;
        String name;
        int level;
        int power;
        int defense;
        int speed;
        int stamina = 100;
        int exp;
        long fiefId;
        long troopKey = -1L;
        int state;
        int price;
        int strategy;
    }

    static final class Troop {
        long key;
        long generalId;
        int soldierType;
        int count;
    }

    static final class Equip {
        long id;
        int key;
        int level = 1;
        long generalId = -1L;
    }

    static final class Mail {
        long id;
        int type;
        String sender;
        String title;
        String content;
        long time;
        boolean read;
        /** Sent to the client in a heartbeat's sync (MailReplies.sync). */
        boolean delivered;
        /** A battle mail's fight (type 16), else null. */
        BattleReport report;
    }

    /** A chat line: its channel (ChatPanel's flag), the city or the player it is said to. */
    static final class Line {
        int channel;
        long target;
        String to;
        String text;
        Player from;
    }

    static final class Task {
        long id;
        String title;
        String goal;
        String reward;
        long rewardCopper;
        long rewardGrain;
        boolean done;
        boolean rewarded;
    }

    static final class Player extends Lord {
        String account;
        int race;
        long copper = 50000L;
        long grain = 50000L;
        long gold = 100L;
        long giftGold;
        int silver = 20;
        int chatStyle;
        /** The server the role lives on, and a transfer under way (ShiftReplies): target, end, token. */
        String serverKey = ShiftReplies.HOME_KEY;
        String shiftTarget;
        long shiftEnd;
        long shiftToken;
        /** The first sync greets the player in the system channel; notices copied to the inbox. */
        boolean greeted;
        int noticesGiven;
        /** The chat lines of the realm (World.chat) looked at by the syncs so far. */
        int chatSeen;
        /** Real-name checked: an account registered from the login screen is not, until 0x1024 passes. */
        boolean verified = true;
        /**
         * Has chosen its country: a newcomer has not until it joins one (CourtReplies.join), and
         * until then it is no country's member.
         */
        boolean chose;
        /** The next heartbeat sends a sync (set by each game login). */
        boolean resync;
        /** The next sync carries the real-name notice (once a game login while unverified). */
        boolean remind;
        /** The purse as the last sync sent it. */
        long syncedCopper;
        long syncedGrain;
        /** The country section (CountryReplies.update) as the last sync sent it. */
        byte[] syncedCountry;
        /** The battles of the war news the client was last sent (BattleReplies.warNews), or null before it asked. */
        List<Long> newsFights;
        /** When the purse last grew by the fiefs' hourly rates (World.produce). */
        long copperAt = System.currentTimeMillis();
        long grainAt = copperAt;
        /** The online gift: a task that may be claimed from giftAt on. */
        Task gift;
        long giftAt;
        List<Fief> fiefs = new ArrayList<Fief>();
        List<General> generals = new ArrayList<General>();
        List<General> candidates = new ArrayList<General>();
        List<Troop> troops = new ArrayList<Troop>();
        Map<Integer, Integer> bag = new LinkedHashMap<Integer, Integer>();
        List<Equip> equips = new ArrayList<Equip>();
        /** Levels of the techs researched, by tech id. */
        Map<Integer, Integer> techs = new LinkedHashMap<Integer, Integer>();
        List<Mail> inbox = new ArrayList<Mail>();
        List<Mail> outbox = new ArrayList<Mail>();
        List<Lord> friends = new ArrayList<Lord>();
        List<Lord> enemies = new ArrayList<Lord>();
        List<Task> tasks = new ArrayList<Task>();
        /** Stages passed on each side of the city attack (0) and defence (1) panel. */
        int[] stagesPassed = new int[2];
        /** The grades of the dungeons passed, by dungeon id, and the dungeon team the player is in. */
        Map<Integer, Integer> dungeonGrades = new HashMap<Integer, Integer>();
        BattleReplies.Team team;
        /** The legion the player is a member of, or null. */
        Legion legion;
        /** Achievements reached, by id: 1 told to the player, 2 its reward claimed (AchievementReplies). */
        Map<Long, Integer> achievements = new HashMap<Long, Integer>();
        /** The nickname worn: the id of its achievement, -1 for none. */
        long nickname = -1L;
        /**
         * The master-apprentice tie (RelationReplies): the player's master, or null, with the level
         * and the time it joined at; its apprentices when it is a master.
         */
        Player master;
        int joinedLevel;
        long joinedAt;
        List<Player> apprentices = new ArrayList<Player>();
        /** Waiting: who asked the player to be their master, who invited it to be their apprentice, who asked to swear brotherhood. */
        List<Player> masterAsks = new ArrayList<Player>();
        List<Player> apprenticeAsks = new ArrayList<Player>();
        List<Player> brotherAsks = new ArrayList<Player>();
        /** The sworn brothers, the player among them (one list shared by them all), or null. */
        List<Player> brothers;

        Player() {
            level = 5;
            score = 120L;
        }

        Fief fief(long id) {
            for (Fief f : fiefs) {
                if (f.id == id) {
                    return f;
                }
            }
            return null;
        }

        General general(long id) {
            for (General g : generals) {
                if (g.id == id) {
                    return g;
                }
            }
            return null;
        }

        Mail mail(long id) {
            for (Mail m : inbox) {
                if (m.id == id) {
                    return m;
                }
            }
            for (Mail m : outbox) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }

        int count(int itemId) {
            Integer n = bag.get(itemId);
            return n == null ? 0 : n;
        }

        /** Takes n of an item from the bag; false, and nothing taken, when there are fewer. */
        boolean take(int itemId, int n) {
            int have = count(itemId);
            if (have < n || n <= 0) {
                return false;
            }
            if (have == n) {
                bag.remove(itemId);
            } else {
                bag.put(itemId, have - n);
            }
            return true;
        }

        void give(int itemId, int n) {
            bag.put(itemId, count(itemId) + n);
        }

        long populationUsed() {
            long n = 0;
            for (Troop t : troops) {
                n += t.count;
            }
            return n;
        }
    }

    final List<Country> countries = new ArrayList<Country>();
    final List<Lord> lords = new ArrayList<Lord>();
    /** System notices (mail type 48) for every player, made by GameServer.announce. */
    final List<Mail> notices = new ArrayList<Mail>();
    /** The chat lines said (0x1112), each relayed by the syncs to the players of its channel. */
    final List<Line> chat = new ArrayList<Line>();
    final List<Target> targets = new ArrayList<Target>();
    /** The battles fought and being fought (BattleReplies). */
    final List<BattleReplies.Fight> fights = new ArrayList<BattleReplies.Fight>();
    /** The dungeon teams, waiting for players or running (BattleReplies). */
    final List<BattleReplies.Team> teams = new ArrayList<BattleReplies.Team>();
    /** The legions founded (LegionReplies), in the order of their founding. */
    final List<Legion> legions = new ArrayList<Legion>();
    private final Map<String, Player> players = new HashMap<String, Player>();
    /** Accounts registered at the passport that have not made their monarch yet. */
    private final Set<String> newcomers = new HashSet<String>();

    World() {
        String[][] realm = {
            {"\u9b4f", "\u66f9\u64cd", "\u8bb8\u660c", "\u6d1b\u9633"},
            {"\u8700", "\u5218\u5907", "\u6210\u90fd", "\u6c49\u4e2d"},
            {"\u5434", "\u5b59\u6743", "\u5efa\u4e1a", "\u67f4\u6851"}};
        for (int c = 0; c < realm.length; c++) {
            Country country = new Country();
            country.id = newId();
            country.name = realm[c][0];
            country.king = realm[c][1];
            country.flag = FLAG;
            for (int k = 0; k < 2; k++) {
                City city = new City();
                city.id = newId();
                city.name = realm[c][2 + k];
                city.x = 6 + c * 12 + k * 4;
                city.y = 8 + k * 14;
                city.kind = k; // the client's kinds: 0 the capital (都城), 1 州城
                city.owner = country;
                country.cities.add(city);
            }
            countries.add(country);
        }
        String[] names = {"\u5173\u7fbd", "\u5f20\u98de", "\u8d75\u4e91", "\u5415\u8499", "\u5f20\u8fbd"};
        for (int i = 0; i < names.length; i++) {
            Lord lord = new Lord();
            lord.id = newId();
            lord.name = names[i];
            lord.level = 10 + 3 * i;
            lord.sex = 1;
            lord.country = countries.get(i % countries.size());
            lord.score = 1000L - 150L * i;
            lords.add(lord);
        }
        // each country's king is a lord of the realm until a player takes his role (login)
        for (Country country : countries) {
            Lord king = new Lord();
            king.id = newId();
            king.name = country.king;
            king.level = VETERAN_LEVEL;
            king.sex = 1;
            king.country = country;
            lords.add(king);
        }
        String[] camps = {"\u5c71\u8d3c", "\u9ec4\u5dfe\u519b", "\u94dc\u77ff", "\u519c\u7530"};
        for (int i = 0; i < camps.length; i++) {
            Target t = new Target();
            t.id = newId();
            t.tab = i < 2 ? 0 : 1;
            t.name = camps[i];
            t.x = 10 + 3 * i;
            t.y = 12 + 2 * i;
            t.power = 1000 * (i % 2 + 1);
            t.reward = 500 * (i % 2 + 1);
            targets.add(t);
        }
    }

    List<Target> targets(int tab) {
        List<Target> list = new ArrayList<Target>();
        for (Target t : targets) {
            if (t.tab == tab) {
                list.add(t);
            }
        }
        return list;
    }

    Target target(long id) {
        for (Target t : targets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    List<City> cities() {
        List<City> all = new ArrayList<City>();
        for (Country c : countries) {
            all.addAll(c.cities);
        }
        return all;
    }

    City city(long id) {
        for (City c : cities()) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    City city(String name) {
        for (City c : cities()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    Country country(long id) {
        for (Country c : countries) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Lord lord(long id) {
        for (Lord l : lords) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    Lord lord(String name) {
        for (Lord l : lords) {
            if (l.name.equals(name)) {
                return l;
            }
        }
        return null;
    }

    Player player(String account) {
        return players.get(account);
    }

    /** A player of the realm by role name, or null. */
    Player playerNamed(String name) {
        for (Player p : players.values()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The players of a country who have made their monarch and chosen it. */
    List<Player> playersOf(Country k) {
        List<Player> list = new ArrayList<Player>();
        for (Player p : players.values()) {
            if (p.country == k && !p.name.isEmpty() && p.chose) {
                list.add(p);
            }
        }
        return list;
    }

    /** The office of a member of the country: the king's, one the king appointed, a vagrant's or a citizen's. */
    static int office(Country k, String name) {
        if (k == null) {
            return CITIZEN;
        }
        if (name.equals(k.king)) {
            return KING;
        }
        for (Map.Entry<Integer, String> e : k.officials.entrySet()) {
            if (e.getValue().equals(name)) {
                return e.getKey();
            }
        }
        return k.vagrants.contains(name) ? VAGRANT : CITIZEN;
    }

    /** The realm's players, with or without a monarch yet. */
    Iterable<Player> players() {
        return players.values();
    }

    /** A registered account: its first login makes a player without a name (no monarch yet). */
    void newcomer(String account) {
        newcomers.add(account);
    }

    /**
     * The account's player, made at its first login: named after the account (a newcomer's is
     * named when it makes its monarch; the stand-in's own takes the role of the first country's
     * king), in the first country, with one fief in that country's capital (a newcomer's fief
     * stays there while it chooses its country).
     */
    Player login(String account) {
        Player p = players.get(account);
        if (p != null) {
            return p;
        }
        p = new Player();
        p.account = account;
        p.id = newId();
        p.verified = !newcomers.remove(account);
        p.name = p.verified ? account : "";
        p.chose = p.verified;
        if (account.equals(VETERAN)) {
            Lord king = lord(countries.get(0).king);
            p.name = king.name;
            p.id = king.id;
            p.sex = king.sex;
            p.level = VETERAN_LEVEL;
            lords.remove(king);
        }
        p.chatSeen = chat.size();
        p.country = countries.get(0);
        Fief fief = new Fief();
        fief.id = newId();
        fief.name = account + "\u9886";
        fief.city = p.country.cities.get(0);
        for (int i = 0; i < BUILDING_KEYS.length; i++) {
            Building b = new Building();
            b.position = i;
            b.id = newId();
            b.key = BUILDING_KEYS[i];
            b.level = 1;
            fief.buildings.add(b);
        }
        p.fiefs.add(fief);
        String[] generalNames = {"\u674e\u5e7f", "\u97e9\u4fe1", "\u767d\u8d77"};
        for (int i = 0; i < generalNames.length; i++) {
            General g = new General();
            g.id = newId();
            g.name = generalNames[i];
            g.level = 3 + i;
            g.power = 40 + 5 * i;
            g.defense = 35 + 4 * i;
            g.speed = 30 + 3 * i;
            g.fiefId = fief.id;
            if (i < SOLDIER_TYPES.length) {
                Troop t = new Troop();
                t.key = newId();
                t.generalId = g.id;
                t.soldierType = SOLDIER_TYPES[i];
                t.count = 200 + 100 * i;
                g.troopKey = t.key;
                p.troops.add(t);
            }
            p.generals.add(g);
        }
        drawCandidates(p);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            p.give(ITEM_IDS[i], ITEM_COUNTS[i]);
        }
        for (int id : FIEF_ORDERS) {
            p.give(id, 1);
        }
        Equip e = new Equip();
        e.id = newId();
        e.key = EQUIP_KEY;
        p.equips.add(e);
        if (p.verified) {
            welcome(p);
        }
        p.friends.add(lords.get(0));
        p.friends.add(lords.get(1));
        p.enemies.add(lords.get(3));
        Task task = new Task();
        task.id = newId();
        task.title = "\u5347\u7ea7\u5efa\u7b51";
        task.goal = "\u5c06\u4efb\u4e00\u5efa\u7b51\u5347\u81f32\u7ea7";
        task.reward = "\u94dc\u94b11000";
        task.rewardCopper = 1000L;
        p.tasks.add(task);
        Task second = new Task();
        second.id = newId();
        second.title = "\u62db\u52df\u58eb\u5175";
        second.goal = "\u5f81\u53ec\u4e00\u6b21\u58eb\u5175";
        second.reward = "\u7cae\u98df1000";
        second.rewardGrain = 1000L;
        p.tasks.add(second);
        p.gift = new Task();
        p.gift.id = newId();
        p.gift.title = "\u5728\u7ebf\u793c\u5305";
        p.gift.goal = "\u5728\u7ebf1\u5206\u949f";
        p.gift.reward = "\u94dc\u94b1500";
        p.gift.rewardCopper = 500L;
        p.giftAt = System.currentTimeMillis() + GIFT_TIME;
        p.tasks.add(p.gift);
        players.put(account, p);
        return p;
    }

    /**
     * The purse grows by its fiefs' hourly rates, in whole units, each with its own clock, as the
     * client counts it between replies (PlayerInfo.updateTimers).
     */
    static void produce(Player p) {
        long now = System.currentTimeMillis();
        long copper = Layouts.rateA(p) * (now - p.copperAt) / 3600000L;
        if (copper >= 1) {
            p.copper += copper;
            p.copperAt += (copper * 3600000L + Layouts.rateA(p) - 1) / Layouts.rateA(p);
        }
        long grain = Layouts.rateB(p) * (now - p.grainAt) / 3600000L;
        if (grain >= 1) {
            p.grain += grain;
            p.grainAt += (grain * 3600000L + Layouts.rateB(p) - 1) / Layouts.rateB(p);
        }
    }

    /**
     * Ends the builds and upgrades whose time is up. A keep's upgrade opens a fief (the client's
     * hint 提示开辟封地): the player holds as many as his highest keep's level, up to FIEF_LIMIT.
     */
    static void settle(Player p) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < p.fiefs.size(); i++) {
            for (Building b : p.fiefs.get(i).buildings) {
                if (b.doneAt != 0L && b.doneAt <= now) {
                    b.level++;
                    b.doneAt = 0L;
                    if (b.key == KEEP && p.fiefs.size() < Math.min(b.level, FIEF_LIMIT)) {
                        openFief(p);
                    }
                }
            }
        }
    }

    /**
     * A new fief with a keep of level 1, in the first city of the player's country that holds
     * none of his fiefs (else in his base's city).
     */
    static void openFief(Player p) {
        Fief f = new Fief();
        f.id = newId();
        f.name = p.account + "\u9886" + (p.fiefs.size() + 1);
        f.city = p.fiefs.get(0).city;
        for (City city : p.country == null ? new ArrayList<City>() : p.country.cities) {
            if (BattleReplies.fiefsIn(p, city) == 0 && f.city == p.fiefs.get(0).city) {
                f.city = city;
            }
        }
        Building keep = new Building();
        keep.id = newId();
        keep.key = KEEP;
        keep.level = 1;
        f.buildings.add(keep);
        p.fiefs.add(f);
    }

    /** Soldiers of a type join a fief's idle or wounded soldiers (n may be negative). */
    static void add(Map<Integer, Integer> soldiers, int type, int n) {
        Integer have = soldiers.get(type);
        soldiers.put(type, (have == null ? 0 : have) + n);
    }

    /** Half the soldiers a fight cost a general's troop lie wounded in the general's fief. */
    static void wound(Player p, long generalId, int type, int lost) {
        General g = p.general(generalId);
        Fief f = g == null ? null : p.fief(g.fiefId);
        if (f != null && lost / 2 > 0) {
            add(f.wounded, type, lost / 2);
        }
    }

    /** The welcome mail, written once the monarch has its name. */
    static void welcome(Player p) {
        Mail welcome = new Mail();
        welcome.id = newId();
        welcome.type = MailReplies.SYSTEM;
        welcome.sender = "\u7cfb\u7edf";
        welcome.title = "\u6b22\u8fce";
        welcome.content = "\u6b22\u8fce\u4f60\uff0c" + p.name + "\uff01";
        welcome.time = System.currentTimeMillis();
        p.inbox.add(welcome);
    }

    /**
     * The console's fall (GameServer.command): the country's cities go to another country, and a
     * country that holds no city falls: its lords go over to the conqueror, its players are left
     * without a country, which their next sync tells them (MailReplies.sync), and it leaves the realm.
     */
    String fall(String name) {
        Country fallen = null;
        for (Country k : countries) {
            if (k.name.equals(name)) {
                fallen = k;
            }
        }
        if (fallen == null || countries.size() < 2) {
            return "no country to fall: " + name;
        }
        Country conqueror = countries.get(countries.indexOf(fallen) == 0 ? 1 : 0);
        for (City city : fallen.cities) {
            city.owner = conqueror;
            conqueror.cities.add(city);
        }
        fallen.cities.clear();
        for (Lord l : lords) {
            if (l.country == fallen) {
                l.country = conqueror;
            }
        }
        for (Player p : players.values()) {
            if (p.country == fallen) {
                p.country = null;
            }
        }
        countries.remove(fallen);
        for (Country k : countries) {
            k.allies.remove(fallen);
            k.asked.remove(fallen);
        }
        return fallen.name + " fell, its cities went to " + conqueror.name;
    }

    /**
     * A country founded (FoundingReplies.due, at the deadline of a founding proposed with 0x1440)
     * by a player whose country fell, at a city of its fiefs, which leaves its country; the player
     * is its king.
     */
    Country found(Player p, City city, String name, String declaration) {
        Country k = new Country();
        k.id = newId();
        k.name = name;
        k.king = p.name;
        k.flag = FLAG;
        k.declaration = declaration;
        city.owner.cities.remove(city);
        city.owner = k;
        k.cities.add(city);
        countries.add(k);
        p.country = k;
        k.record(p.name + "\u5efa\u7acb" + name);
        return k;
    }

    /**
     * A country being founded (FoundingReplies): proposed with the seal by a player whose country
     * fell, at a city of its fiefs, and founded at its deadline with the members its creator let in
     * from those who asked to join.
     */
    static final class Founding {
        long id;
        String name;
        String title;
        String declaration;
        City city;
        Player creator;
        long deadline;
        List<Player> members = new ArrayList<Player>();
        List<Player> applicants = new ArrayList<Player>();
    }

    /** The foundings under way. */
    final List<Founding> foundings = new ArrayList<Founding>();

    /** A fresh list of three generals the player may hire. */
    void drawCandidates(Player p) {
        p.candidates.clear();
        String[] names = {"\u738b\u7ffe", "\u5f20\u826f", "\u5b59\u6b66"};
        for (int i = 0; i < names.length; i++) {
            General g = new General();
            g.id = newId();
            g.name = names[i];
            g.level = 1 + i;
            g.power = 30 + 6 * i;
            g.defense = 30 + 5 * i;
            g.speed = 28 + 4 * i;
            g.price = 1000 * (i + 1);
            p.candidates.add(g);
        }
    }

    /** The task the task panel follows: the first not rewarded yet, or null. */
    static Task followedTask(Player p) {
        for (Task t : p.tasks) {
            if (!t.rewarded) {
                return t;
            }
        }
        return null;
    }

    /**
     * Checks the tasks' goals against the world, marking the reached ones done: the first wants a
     * building at level 2, the second recruited soldiers; the online gift its time.
     */
    static void checkTasks(Player p) {
        for (Fief f : p.fiefs) {
            for (Building b : f.buildings) {
                if (b.level >= 2) {
                    p.tasks.get(0).done = true;
                }
            }
        }
        for (Fief f : p.fiefs) {
            if (!f.idle.isEmpty()) {
                p.tasks.get(1).done = true;
            }
        }
        if (System.currentTimeMillis() >= p.giftAt) {
            p.gift.done = true;
        }
    }
}
