/* Part of the stand-in for the game's servers: see GameServer. */
package server;

/**
 * Cities and battles: the world-city screen (BattleScreen's class comment gives its layouts), the
 * city attack and defence stages (CityBattlePanel's), the war news (CityMenu) and the real-time
 * battle (BattleLoader, BattleController). The stand-in fights no battle in real time: a
 * challenge is decided at once from the player's soldiers against the stage's level, and the
 * battle reply then says the battle is over ({@code 0x8700 {byte 1; boolean false}}).
 */
final class BattleReplies {
    private BattleReplies() {
    }

    /** Stages per side of the city attack and defence panel. */
    static final int STAGES = 5;

    static void register(GameServer server) {
        // 0x1300 {byte 0; byte flag; long cityId; UTF name} -> 0x8300 {byte 0 (sub-type); byte
        // result; byte flag; the city in the layout of that flag}, or {byte 0; byte 1; UTF
        // message}.
        server.on(0x1300, c -> {
            c.in.b();
            int flag = c.in.b();
            World.City city = city(c);
            if (city == null) {
                c.reply(new Out().b(0).b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            int fiefs = fiefsIn(p, city);
            String lord = city.owner.king;
            Out o = new Out().b(0).b(0).b(flag);
            if (flag == 0) {
                o.l(city.id).b(city.kind).utf(city.name).s(city.x).s(city.y).b(0).b(1).s(10).i(fiefs)
                        .i(50).s(city.defence).s(city.troops).utf(city.notice).b(city.talent).utf(lord)
                        .i(10000).i(10000).i(600).i(600);
            } else {
                o.l(city.id).utf(city.name).utf(lord).b(0).utf(city.owner.name).utf(city.notice)
                        .i(10000).i(10000).i(600).i(600).s(city.x).s(city.y).i(fiefs).i(50).b(city.kind)
                        .b(0).b(city.talent).b(10).s(city.troops).s(city.defence).z(false).utf("").b(0)
                        .b(0).b(0);
            }
            c.reply(o);
        });
        // 0x1302 {long cityId; UTF name; byte page} -> 0x8302 {byte 0; UTF city; short x; short
        // y; byte page; byte 1; byte n; n x {long fiefId; UTF fief; short level; UTF lord}}: the
        // player's fiefs in the city.
        server.on(0x1302, c -> {
            World.City city = city(c);
            int page = c.in.b();
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            Out o = new Out().b(0).utf(city.name).s(city.x).s(city.y).b(Math.max(page, 1)).b(1).b(fiefsIn(p, city));
            for (World.Fief f : p.fiefs) {
                if (f.city == city) {
                    o.l(f.id).utf(f.name).s(f.level).utf(p.name);
                }
            }
            c.reply(o);
        });
        // 0x1304 {long cityId; UTF name; byte page} -> 0x8304 {byte 0; long cityId; the garrison
        // of the player's fiefs in the city (FiefScreen.readFiefData)}.
        server.on(0x1304, c -> {
            World.City city = city(c);
            c.in.b();
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            World.Player p = c.player();
            long fiefId = -1L;
            for (World.Fief f : p.fiefs) {
                if (f.city == city) {
                    fiefId = f.id;
                }
            }
            Out o = new Out().b(0).l(city.id).b(0);
            FiefReplies.garrison(o, p, fiefId);
            c.reply(o);
        });
        // 0x1308 {long cityId; UTF name} -> 0x8308 {byte 0; long cityId; byte talent level; short
        // percent; int cost; int time; int remaining 0}.
        server.on(0x1308, c -> {
            World.City city = city(c);
            if (city == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"));
                return;
            }
            c.reply(new Out().b(0).l(city.id).b(city.talent).s(10 * city.talent).i(10000 * city.talent)
                    .i(3600000).i(0));
        });
        // 0x1312 {long fiefId} -> 0x8312 {byte 0; UTF message}: the report lands in the inbox.
        server.on(0x1312, c -> {
            long fiefId = c.in.l();
            World.Player p = c.player();
            World.Fief f = p.fief(fiefId);
            if (f == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u5757\u9886\u5730"));
                return;
            }
            int soldiers = 0;
            for (World.Troop t : p.troops) {
                World.General g = p.general(t.generalId);
                if (g != null && g.fiefId == f.id) {
                    soldiers += t.count;
                }
            }
            World.Mail report = MailReplies.mail("\u7cfb\u7edf", "\u4fa6\u5bdf\u62a5\u544a",
                    f.name + "\uff1a" + f.buildings.size() + "\u5ea7\u5efa\u7b51\uff0c" + soldiers + "\u540d\u58eb\u5175");
            report.type = 17;
            p.inbox.add(report);
            c.reply(new Out().b(0).utf("\u4fa6\u5bdf\u62a5\u544a\u5df2\u5bc4\u5230\u4fe1\u7bb1"));
        });
        // 0x1320 {long cityId; UTF name; long targetId} -> 0x8320 {byte 1; UTF message}: a lord's
        // own city holds nothing of others to force out.
        server.on(0x1320, c -> c.reply(new Out().b(1).utf("\u6ca1\u6709\u53ef\u9a71\u9010\u7684\u5bf9\u8c61")));

        // A city's management (CityClient's class comment): 0x1306 talent upgrade, 0x1314 levy,
        // 0x1316 tax rate, 0x1318 garrison permission, 0x1322 notice, 0x1324 hand over, each
        // {long cityId; UTF name; ...} -> {byte 1; UTF why}: the cities are their kings', and
        // the player is lord of none.
        for (int code : new int[] {0x1306, 0x1314, 0x1316, 0x1318, 0x1322, 0x1324}) {
            server.on(code, c -> {
                World.City city = city(c);
                c.reply(new Out().b(1).utf(city == null ? "\u6ca1\u6709\u8fd9\u4e2a\u57ce\u6c60"
                        : city.name + "\u7684\u57ce\u4e3b\u662f" + city.owner.king));
            });
        }

        // 0x1900 {byte side; byte page} -> 0x8900 {byte 0; byte side; byte page; byte 1; int 0;
        // byte n; n x {short stageId; UTF name; short level; byte state (0 locked, 1 open, 2
        // passed); UTF reward}}.
        server.on(0x1900, c -> {
            int side = c.in.b() == 1 ? 1 : 0;
            int page = c.in.b();
            int passed = c.player().stagesPassed[side];
            Out o = new Out().b(0).b(side).b(page).b(1).i(0).b(STAGES);
            for (int i = 0; i < STAGES; i++) {
                o.s(stageId(side, i)).utf((side == 0 ? "\u653b\u57ce" : "\u5b88\u57ce") + (i + 1))
                        .s(5 * (i + 1)).b(i < passed ? 2 : i == passed ? 1 : 0)
                        .utf("\u94dc\u94b1" + 1000 * (i + 1));
            }
            c.reply(o);
        });
        // 0x1904 {byte side; short stageId} -> 0x8904 {byte 0; UTF message} and the battle's end
        // 0x8700 {byte 1; boolean false}, or {byte 1; UTF why}. The player wins when its soldiers
        // outnumber 100 per stage level.
        server.on(0x1904, c -> {
            int side = c.in.b() == 1 ? 1 : 0;
            int stage = c.in.s() - stageId(side, 0);
            World.Player p = c.player();
            if (stage < 0 || stage >= STAGES || stage > p.stagesPassed[side]) {
                c.reply(new Out().b(1).utf("\u8fd9\u4e00\u5173\u5c1a\u672a\u5f00\u542f"));
                return;
            }
            long soldiers = p.populationUsed();
            String message;
            if (soldiers > 100L * 5 * (stage + 1)) {
                if (stage == p.stagesPassed[side]) {
                    p.stagesPassed[side]++;
                    p.copper += 1000L * (stage + 1);
                }
                message = "\u80dc\u5229\uff01\u83b7\u5f97\u94dc\u94b1" + 1000 * (stage + 1);
            } else {
                message = "\u5175\u529b\u4e0d\u8db3\uff0c\u6218\u8d25";
            }
            c.reply(new Out().b(0).utf(message));
            c.reply(0x8700, new Out().b(1).z(false));
        });
        // 0x1600 {byte 7} -> 0x8600 GameData2.load: {short 0; byte 0}: no armies march.
        server.on(0x1600, c -> c.reply(new Out().s(0).b(0)));
        // 0x1702 {byte mode; long id} -> 0x8702 {byte 1}: the battle is over (none runs here);
        // 0x1706 (watching) -> 0x8706 {byte 4}: no such battle; 0x1704 {long; long} -> 0x8704
        // {byte 1}.
        server.on(0x1702, c -> c.reply(new Out().b(1)));
        server.on(0x1706, c -> c.reply(new Out().b(4)));
        server.on(0x1704, c -> c.reply(new Out().b(1)));

        // The dungeons (BattleResultPanel): a stage is a dungeon of scriptFB.sc (ItemData); the
        // first chapter holds its one dungeon, the second is locked. The player is in no team.
        // 0x1930 -> 0x8930 {byte 0; byte n; n x {short chapter; short image; short title image;
        // short caption image; UTF name; boolean open; open: byte m; m x {short dungeon; boolean
        // open; byte grade (-1 not passed)}}}; images -1: none.
        server.on(0x1930, c -> c.reply(new Out().b(0).b(2)
                .s(1).s(-1).s(-1).s(-1).utf("\u7b2c\u4e00\u7ae0").z(true).b(1).s(DUNGEON).z(true).b(-1)
                .s(2).s(-1).s(-1).s(-1).utf("\u7b2c\u4e8c\u7ae0").z(false)));
        // 0x1932 {short dungeon} -> 0x8932 {byte 0 teams}.
        server.on(0x1932, c -> c.reply(new Out().b(0)));
        // 0x1934 {short dungeon; int team} -> 0x8934 {byte 1; UTF message}.
        server.on(0x1934, c -> c.reply(new Out().b(1).utf(NO_TEAM)));
        // 0x1936 {short dungeon; int level; boolean} -> 0x8936 {byte 0; byte 1}: no team.
        server.on(0x1936, c -> c.reply(new Out().b(0).b(1)));
        // 0x1938 -> 0x8938 {byte 0}: the player's team state, in no team.
        server.on(0x1938, c -> c.reply(new Out().b(0)));
        // 0x193A {short dungeon; int team} -> 0x893A {byte 0; UTF ""}: out of the team.
        server.on(0x193A, c -> c.reply(new Out().b(0).utf("")));
        // 0x193B {short dungeon; int team; boolean} -> 0x893B {byte 1; UTF message}.
        server.on(0x193B, c -> c.reply(new Out().b(1).utf(NO_TEAM)));
        // 0x193C {short dungeon} -> 0x893C {short dungeon; byte 0 records}.
        server.on(0x193C, c -> c.reply(new Out().s(c.in.s()).b(0)));
        // 0x193D -> 0x893D {byte 0}; 0x193E {byte} -> 0x893E {byte 1}: no result to show.
        server.on(0x193D, c -> c.reply(new Out().b(0)));
        server.on(0x193E, c -> c.reply(new Out().b(1)));
    }

    /** The dungeon of scriptFB.sc. */
    static final int DUNGEON = 1;

    static final String NO_TEAM = "\u6ca1\u6709\u8fd9\u4e2a\u961f\u4f0d";

    static int stageId(int side, int index) {
        return 100 * (side + 1) + index + 1;
    }

    /** {long cityId; UTF name}: by id, or by name when the id is -1. */
    static World.City city(GameServer.Call c) throws java.io.IOException {
        long id = c.in.l();
        String name = c.in.utf();
        return id >= 0 ? c.world().city(id) : c.world().city(name);
    }

    static int fiefsIn(World.Player p, World.City city) {
        int n = 0;
        for (World.Fief f : p.fiefs) {
            if (f.city == city) {
                n++;
            }
        }
        return n;
    }
}
