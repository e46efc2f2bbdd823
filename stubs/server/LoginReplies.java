/* Part of the stand-in for the game's servers: see GameServer. */
package server;

/**
 * The game login and what follows it (protocol.md 1.5): the account login (0x1001 with the
 * passport session, 0x1000 with account and password, 0x1003 in UI mode 1), the role and country
 * choice, the game login with the whole player state (0x1004, GameState's layout), the bag
 * (0x1104), the chat style (0x1113), the heartbeat (0x1110), activation, role selection and the
 * anti-addiction check.
 */
final class LoginReplies {
    /** The role portraits of the mode-1 role creation, by the look chosen there (0x1007). */
    private static final int[] PORTRAITS = {128, 129, 130, 131, 132, 717, 718, 719};

    /** The image id of the role's portrait. */
    static int portrait(World.Player p) {
        return PORTRAITS[p.race % PORTRAITS.length];
    }

    private LoginReplies() {
    }

    static void register(GameServer server) {
        // 0x1001 {UTF user; UTF passport session; UTF channel} and 0x1000 {UTF account; UTF
        // password; UTF channel} -> 0x8001 {byte 0; long batchId} (PacketBatch.setBatchId), then
        // 0x8000 (LoginScreen2.handleAccountLogin) {byte result; long batchId}: 0 goes on to 0x1004.
        server.on(0x1001, c -> {
            String user = c.in.utf();
            String account = server.passport.account(c.in.utf());
            accountLogin(c, account, user);
        });
        server.on(0x1000, c -> {
            String user = c.in.utf();
            String password = c.in.utf();
            accountLogin(c, server.passport.check(user, password) ? user : null, user);
        });
        // 0x1003 {UTF user; UTF session; UTF channel} (UI mode 1). Asked first for the account's
        // roles -> 0x8003 (LoginScreen.onServiceListResult) {byte code; UTF message; long
        // batchId}, code 0: {long login time; byte chosen; int n; n x {long roleId; short
        // portrait; UTF name; byte level; UTF country; UTF note}}, or while the account has no
        // monarch code 100: {long countryId; UTF country}, the country its role is made in
        // (0x1007); asked again after 0x1016 chose the role ("enter the game") -> 0x8001 and
        // 0x8000 (LoginScreen.onLoginPacket) {byte 0; long batchId}, which goes on to 0x1004;
        // while the role is being transferred, 0x8926.
        server.on(0x1003, c -> {
            String user = c.in.utf();
            String account = server.passport.account(c.in.utf());
            if (account == null) {
                c.reply(new Out().b(7).utf("\u901a\u884c\u8bc1\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55").l(0L));
                return;
            }
            World.Player p = c.world().login(account);
            GameServer.Session s = server.open(p);
            c.reply(0x8001, new Out().b(0).l(s.id));
            if (ShiftReplies.underWay(c, p)) {
                return;
            }
            // a player whose country fell has none until he chooses another (state 52)
            String country = p.country == null ? "" : p.country.name;
            if (p.name.length() == 0) {
                c.reply(new Out().b(100).utf("").l(s.id).l(p.country == null ? -1L : p.country.id).utf(country));
                return;
            }
            if (s.roleChosen) {
                s.roleChosen = false;
                c.reply(0x8000, new Out().b(0).l(s.id));
                return;
            }
            c.reply(new Out().b(0).utf("").l(s.id).l(System.currentTimeMillis()).b(0).i(1)
                    .l(p.id).s(portrait(p)).utf(p.name).b(p.level).utf(country).utf(user));
        });
        // 0x1004 {long -1} -> 0x8004 {byte 0; byte 0; long serverTime; the player state}. The
        // next heartbeat syncs, with the real-name notice while the account is unverified.
        server.on(0x1004, c -> {
            c.player().resync = true;
            c.player().remind = !c.player().verified;
            Out o = new Out().b(0).b(0).l(System.currentTimeMillis());
            Layouts.allState(o, c.world(), c.player());
            c.reply(o);
            FiefReplies.listed(c.player());
            // the player's own country comes with the login, as the from-0 reply of 0x100A
            if (c.player().country != null) {
                c.reply(0x800A, ownCountry(c.player()));
            }
            // and the item groups (0x8146), which a fief's rename reads before any item list has
            // asked for them (FiefScreen.initSelectView)
            c.reply(0x8146, RoleReplies.itemGroups());
        });
        // 0x1104 {byte 0} -> 0x8104 the bag (RecordDatabase.loadRecords).
        server.on(0x1104, c -> {
            Out o = new Out();
            Layouts.bag(o, c.player());
            c.reply(o);
        });
        // 0x1113 {byte style} -> 0x8113, acknowledged and ignored by the client.
        server.on(0x1113, c -> {
            c.player().chatStyle = c.in.b();
            c.reply(new Out());
        });
        // 0x1110 heartbeat -> 0x8110 the sync (MailReplies.sync), or {byte 0}: nothing to sync.
        server.on(0x1110, c -> {
            Out sync = MailReplies.sync(c.world(), c.player());
            c.reply(sync != null ? sync : new Out().b(0));
        });
        // 0x1006 {UTF name; byte gender; byte race} (mode 0) and 0x1007 {UTF name; byte body;
        // byte look; long countryId} (mode 1) -> {byte code (0 done, 1 bad name, 2 name taken);
        // UTF message}: the role takes the name; a new monarch gets the welcome mail.
        GameServer.Handler createRole = c -> {
            String name = c.in.utf().trim();
            int sex = c.in.b();
            int race = c.in.b();
            World.Player p = c.player();
            World.Player other = c.world().playerNamed(name);
            if (name.length() == 0 || name.length() > 7) {
                c.reply(new Out().b(1).utf("\u540d\u5b57\u987b\u4e3a1\u52307\u4e2a\u5b57"));
            } else if (other != null && other != p || c.world().lord(name) != null) {
                c.reply(new Out().b(2).utf("\u540d\u5b57\u5df2\u88ab\u4f7f\u7528"));
            } else {
                boolean first = p.name.length() == 0;
                p.name = name;
                if (first) {
                    World.welcome(p);
                }
                p.sex = sex;
                p.race = race;
                // a mode-1 role is made in the country its login named (code 100), a newcomer's
                // first choice (CourtReplies.join)
                if (c.code == 0x1007 && c.in.more()) {
                    World.Country country = c.world().country(c.in.l());
                    if (country != null) {
                        CourtReplies.join(c.world(), p, country);
                    }
                }
                p.chose |= c.code == 0x1007;
                c.reply(new Out().b(0).utf(""));
            }
        };
        server.on(0x1006, createRole);
        server.on(0x1007, createRole);
        // 0x100A {byte 0; long countryId | byte 1; UTF name; byte from} -> 0x800A {byte from;
        // byte result 0}, then for from 1 a country's information {UTF name; UTF name; UTF king;
        // UTF notice; UTF capital; int efficiency; int rank; short tech level; short cities; int
        // members; long merit (battles won); int 0; long countryId} (LoginScreen.readCountryInfo
        // and CountryScreen.onCountryInfoResult read the same layout, LoginScreen2's country
        // detail shows it), for from 0 the player's own country (SessionConfig.readBaseConfig).
        server.on(0x100A, c -> {
            World.Country country = null;
            if (c.in.b() == 0) {
                country = c.world().country(c.in.l());
            } else {
                String name = c.in.utf();
                for (World.Country k : c.world().countries) {
                    if (k.name.equals(name)) {
                        country = k;
                    }
                }
            }
            int from = c.in.b();
            if (from == 0) {
                c.reply(ownCountry(c.player()));
                return;
            }
            if (country == null) {
                country = c.player().country;
            }
            int members = SocialReplies.members(c.world(), country);
            Out o = new Out().b(from).b(0).utf(country.name).utf(CountryReplies.title(country)).utf(country.king)
                    .utf(country.notice).utf(country.cities.get(0).name).i(100)
                    .i(c.world().countries.indexOf(country) + 1).s(country.level).s(country.cities.size()).i(members)
                    .l(SocialReplies.battles(c.world(), country, null)[0]).i(0).l(country.id);
            c.reply(o);
        });
        // 0x100B {long countryId} -> 0x800B {byte result; UTF message; long countryId}: the player
        // joins the country (a newcomer's first fief goes to it, other fiefs stay where they are),
        // or, where its king asks for approval or takes no one, is told that his request is filed
        // or that he is refused (CourtReplies.choose).
        server.on(0x100B, c -> {
            long id = c.in.l();
            World.Country country = c.world().country(id);
            String refusal = country == null ? "\u6ca1\u6709\u8fd9\u4e2a\u56fd\u5bb6" : CourtReplies.choose(c.world(), c.player(), country);
            if (refusal != null) {
                c.reply(new Out().b(1).utf(refusal).l(id));
                return;
            }
            c.reply(new Out().b(0).utf("\u5df2\u52a0\u5165" + country.name).l(id));
        });
        // 0x1005 {UTF passport user; UTF passport session; UTF channel; UTF code; boolean}, the
        // login with an activation code -> 0x8005 {byte 1} and the account login that follows it
        // when the code is one of the second server's (each lets one account in), else {byte 0}.
        server.on(0x1005, c -> {
            c.in.utf();
            String account = server.passport.account(c.in.utf());
            c.in.utf();
            String code = c.in.utf().trim().toUpperCase();
            if (account == null || !server.activationCodes.remove(code)) {
                c.reply(new Out().b(0));
                return;
            }
            server.activated.add(account);
            c.reply(new Out().b(1));
            accountLogin(c, account, account);
        });
        // 0x1016 {long roleId} -> 0x8016 {byte result; UTF message}: the one role of the account,
        // chosen for the next 0x1003.
        server.on(0x1016, c -> {
            long id = c.in.l();
            if (id == c.player().id) {
                c.session.roleChosen = true;
                c.reply(new Out().b(0).utf(""));
            } else {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u89d2\u8272"));
            }
        });
        // 0x1024 {UTF passport; UTF user; UTF name; UTF id number; byte} -> 0x8024 {byte 0}: the
        // check passes for a name and an 18-character number, and the account is verified; else
        // {byte 1}.
        server.on(0x1024, c -> {
            c.in.utf();
            c.in.utf();
            String name = c.in.utf().trim();
            boolean passed = name.length() > 0 && c.in.utf().trim().matches("[0-9]{17}[0-9Xx]");
            if (passed) {
                c.player().verified = true;
            }
            c.reply(new Out().b(passed ? 0 : 1));
        });
    }

    /**
     * Opens the session of a known account, or answers code 6 with the reason; on the second
     * server an account not yet activated gets code 8 (the activation code screen).
     */
    private static void accountLogin(GameServer.Call c, String account, String user) {
        if (account == null) {
            c.reply(0x8000, new Out().b(6).l(0L).utf("\u8d26\u53f7\u6216\u901a\u884c\u8bc1\u65e0\u6548\uff1a" + user));
            return;
        }
        World.Player p = c.world().login(account);
        GameServer.Session s = c.server.open(p);
        c.reply(0x8001, new Out().b(0).l(s.id));
        if (c.newServer && !c.server.activated.contains(account)) {
            c.reply(0x8000, new Out().b(8).l(s.id));
            return;
        }
        if (p.chose) {
            c.reply(0x8000, new Out().b(0).l(s.id));
            return;
        }
        // no monarch yet: result 1, or a monarch that no country has taken yet (its request waits
        // or was deleted): result 2; and the countries to join (LoginScreen2.loadCountryData), in
        // two groups {byte n; n x {long id; UTF name; UTF title; UTF king; byte level; short
        // cities}}: all countries, and none in the second
        Out o = new Out().b(p.name.length() > 0 ? 2 : 1).l(s.id).b(c.world().countries.size());
        for (World.Country k : c.world().countries) {
            o.l(k.id).utf(k.name).utf(CountryReplies.title(k)).utf(k.king).b(k.level).s(k.cities.size());
        }
        c.reply(0x8000, o.b(0));
    }

    /** 0x800A from 0 {byte 0; byte 0; the player's own country} (SessionConfig.readBaseConfig). */
    static Out ownCountry(World.Player p) {
        World.Country k = p.country;
        Out o = new Out().b(0).b(0).l(k.id).utf(k.name).i(100).utf(k.king);
        CountryReplies.countryBlock(o, k);
        World.City capital = k.cities.get(0);
        return o.utf(k.notice).utf(k.declaration).l(0L).utf(k.king).l(capital.id).utf(capital.name);
    }
}
