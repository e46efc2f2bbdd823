/* Part of the stand-in for the game's servers: see GameServer. */
package server;

/**
 * The generals (GeneralPanel's class comment gives these layouts): the list, the recruit list and
 * hiring, renaming, items used on a general, and putting on, taking off and strengthening
 * equipment. Every reply starts with {@code byte result (0 done); UTF message}.
 */
final class GeneralReplies {
    private GeneralReplies() {
    }

    /** The most generals a player may have. */
    static final int LIMIT = 10;

    static void register(GameServer server) {
        // 0x1214 {long fiefId; byte kind} -> 0x8214 {0; ""; the generals; byte n; n x LINKS}.
        server.on(0x1214, c -> {
            World.Player p = c.player();
            Out o = new Out().b(0).utf("");
            Layouts.generals(o, p);
            Layouts.links(o, p);
            c.reply(o);
        });
        // 0x1216 experience, 0x1218 stamina, 0x121D reset {long generalId; short itemId; short
        // count}, and 0x122A a status item {long generalId; short itemId} -> {0; message; BAG;
        // GENERAL} or {1; message}.
        for (int code : new int[] {0x1216, 0x1218, 0x121D, 0x122A}) {
            server.on(code, c -> {
                World.Player p = c.player();
                World.General g = p.general(c.in.l());
                int itemId = c.in.s();
                int count = c.code == 0x122A ? 1 : c.in.s();
                if (g == null) {
                    c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4e2a\u6b66\u5c06"));
                    return;
                }
                if (!p.take(itemId, count)) {
                    c.reply(new Out().b(1).utf("\u9053\u5177\u4e0d\u8db3"));
                    return;
                }
                String message;
                if (c.code == 0x1216) {
                    g.exp += 100 * count;
                    while (g.exp >= 100 * g.level) {
                        g.exp -= 100 * g.level;
                        g.level++;
                    }
                    message = g.name + "\u83b7\u5f97\u7ecf\u9a8c" + 100 * count;
                } else if (c.code == 0x1218) {
                    g.stamina = 100;
                    message = g.name + "\u4f53\u529b\u5df2\u6062\u590d";
                } else if (c.code == 0x121D) {
                    int total = g.power + g.defense + g.speed;
                    g.power = total / 3;
                    g.defense = total / 3;
                    g.speed = total - 2 * (total / 3);
                    message = g.name + "\u5c5e\u6027\u5df2\u91cd\u7f6e";
                } else {
                    message = g.name + "\u72b6\u6001\u5df2\u6539\u53d8";
                }
                Out o = new Out().b(0).utf(message);
                Layouts.bag(o, p);
                Layouts.general(o, g);
                c.reply(o);
            });
        }
        // 0x121B {byte kind (0 the candidates, 1 a new draw)} -> 0x821B {0; ""; byte n; n x {long
        // candidateId; UTF name; byte level; byte titleCode; short imageId; short power; short
        // defense; short speed; int price}}.
        server.on(0x121B, c -> {
            World.Player p = c.player();
            if (c.in.b() == 1) {
                c.world().drawCandidates(p);
            }
            Out o = new Out().b(0).utf("").b(p.candidates.size());
            for (World.General g : p.candidates) {
                o.l(g.id).utf(g.name).b(g.level).b(0).s(0).s(g.power).s(g.defense).s(g.speed).i(g.price);
            }
            c.reply(o);
        });
        // 0x121F {long fiefId; long candidateId} -> 0x821F {0; message; long candidateId; the
        // generals} or {1; message}: the candidate joins for its price in copper.
        server.on(0x121F, c -> {
            World.Player p = c.player();
            World.Fief f = p.fief(c.in.l());
            long id = c.in.l();
            World.General hired = null;
            for (World.General g : p.candidates) {
                if (g.id == id) {
                    hired = g;
                }
            }
            String refusal = null;
            if (hired == null || f == null) {
                refusal = "\u6ca1\u6709\u8fd9\u4e2a\u6b66\u5c06";
            } else if (p.generals.size() >= LIMIT) {
                refusal = "\u6b66\u5c06\u5df2\u6ee1";
            } else if (p.copper < hired.price) {
                refusal = "\u94dc\u94b1\u4e0d\u8db3";
            }
            if (refusal != null) {
                c.reply(new Out().b(1).utf(refusal));
                return;
            }
            p.copper -= hired.price;
            p.candidates.remove(hired);
            hired.fiefId = f.id;
            p.generals.add(hired);
            Out o = new Out().b(0).utf(hired.name + "\u5df2\u52a0\u5165").l(id);
            Layouts.generals(o, p);
            c.reply(o);
        });
        // 0x1220 {long generalId; UTF name} -> 0x8220 {0; ""; long generalId; UTF name} or {1;
        // message}.
        server.on(0x1220, c -> {
            World.General g = c.player().general(c.in.l());
            String name = c.in.utf().trim();
            if (g == null || name.length() == 0 || name.length() > 6) {
                c.reply(new Out().b(1).utf("\u540d\u5b57\u987b\u4e3a1\u52306\u4e2a\u5b57"));
                return;
            }
            g.name = name;
            c.reply(new Out().b(0).utf("").l(g.id).utf(g.name));
        });
        // 0x1222 {long generalId; long equipId; byte flag (0 put on, 1 take off)} -> 0x8222 {0;
        // ""; BAG; LINKS; GENERAL} or {1; message}.
        server.on(0x1222, c -> {
            World.Player p = c.player();
            World.General g = p.general(c.in.l());
            World.Equip e = equip(p, c.in.l());
            boolean off = c.in.b() == 1;
            if (g == null || e == null || (off ? e.generalId != g.id : e.generalId >= 0)) {
                c.reply(new Out().b(1).utf("\u4e0d\u80fd\u6362\u88c5"));
                return;
            }
            e.generalId = off ? -1L : g.id;
            Out o = new Out().b(0).utf("");
            Layouts.bag(o, p);
            Layouts.link(o, p, g);
            Layouts.general(o, g);
            c.reply(o);
        });
        // 0x1224 {long equipId; byte levels} -> 0x8224 {0; message; BAG; boolean worn; LINKS of
        // its general when worn} or {1; message}: 500 copper a level.
        server.on(0x1224, c -> {
            World.Player p = c.player();
            World.Equip e = equip(p, c.in.l());
            int levels = Math.max(c.in.b(), 1);
            if (e == null) {
                c.reply(new Out().b(1).utf("\u6ca1\u6709\u8fd9\u4ef6\u88c5\u5907"));
                return;
            }
            if (p.copper < 500L * levels) {
                c.reply(new Out().b(1).utf("\u94dc\u94b1\u4e0d\u8db3"));
                return;
            }
            p.copper -= 500L * levels;
            e.level += levels;
            Out o = new Out().b(0).utf("\u5f3a\u5316\u6210\u529f\uff0c\u7b49\u7ea7" + e.level);
            Layouts.bag(o, p);
            World.General g = p.general(e.generalId);
            o.z(g != null);
            if (g != null) {
                Layouts.link(o, p, g);
            }
            c.reply(o);
        });
    }

    static World.Equip equip(World.Player p, long id) {
        for (World.Equip e : p.equips) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }
}
