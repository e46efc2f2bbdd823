/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * The armies (ArmyPanel's class comment gives these layouts): the targets around a fief (wild
 * troops on tab 0, resource fields on tab 1), the march preview and the expedition (to such a
 * target or to a city of the world), recall, strategy, the barracks (the fief's idle soldiers)
 * and the graveyard. An expedition is decided at once: the armies' soldiers against the target's
 * power; a beaten target of tab 0 pays its copper and comes back stronger, one of tab 1 is held
 * until given up, a lost fight leaves a quarter of the soldiers behind (half of them wounded in
 * their fief); a city is reached. The armies are home again when the reply comes, and the report
 * lands in the inbox: a fight's as a battle mail (BattleReport), a city reached as a plain one.
 * An expedition into a dungeon (0x1576) goes to its team (BattleReplies.enter).
 */
final class ArmyReplies {
    private ArmyReplies() {
    }

    static void register(GameServer server) {
        // 0x1560 {byte tab; byte mode; short x; short y; byte page} -> 0x8560 {byte tab; byte
        // page; byte 1; byte n; n x target}.
        server.on(0x1560, c -> {
            int tab = c.in.b() == 1 ? 1 : 0;
            c.in.b();
            c.in.s();
            c.in.s();
            int page = c.in.b();
            World.Player p = c.player();
            List<World.Target> targets = c.world().targets(tab);
            Out o = new Out().b(tab).b(page).b(1).b(targets.size());
            for (World.Target t : targets) {
                target(o, p, t);
            }
            c.reply(o);
        });
        // 0x1500 {byte type; long targetId; long fiefId; byte n; n x long generalId} -> 0x8500
        // {byte 0; int seconds; int copper; short x; short y} or {byte 1; UTF message}. A dungeon
        // (type 14, its packed id the target) is no place of the map: no march, no cost, x -1.
        server.on(0x1500, c -> {
            int type = c.in.b();
            long id = c.in.l();
            World.Target t = c.world().target(id);
            World.City city = c.world().city(id);
            World.Fief f = c.player().fief(c.in.l());
            int n = c.in.b();
            if (type == 14 && f != null && n > 0) {
                boolean open = BattleReplies.open(c.player(), (short) id);
                c.reply(open ? new Out().b(0).i(0).i(0).s(-1).s(-1) : new Out().b(1).utf(NO_TARGET));
                return;
            }
            if (t == null && city == null || f == null || n <= 0) {
                c.reply(new Out().b(1).utf(t == null && city == null ? NO_TARGET : NO_ARMY));
                return;
            }
            int x = t != null ? t.x : city.x;
            int y = t != null ? t.y : city.y;
            int distance = Math.abs(x - f.city.x) + Math.abs(y - f.city.y);
            c.reply(new Out().b(0).i(60 * distance).i(10 * distance * n).s(x).s(y));
        });
        // 0x1502 (0x1576 for a dungeon) {byte type; byte n; n x long generalId; long targetId;
        // byte strategy; byte; byte; long} -> {byte result; UTF message; on 0 the generals
        // (RecordStore2.load, group 0)}, after a lost fight with its troops (0x8522).
        server.on(0x1502, c -> {
            World.Player p = c.player();
            c.in.b();
            int n = c.in.b();
            long[] ids = new long[Math.max(n, 0)];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = c.in.l();
            }
            long targetId = c.in.l();
            World.Target t = c.world().target(targetId);
            World.City city = c.world().city(targetId);
            long soldiers = 0;
            int armies = 0;
            for (long id : ids) {
                World.Troop troop = FiefReplies.troopOf(p, id);
                if (p.general(id) != null && troop != null) {
                    soldiers += troop.count;
                    armies++;
                }
            }
            if (t == null && city == null || armies == 0) {
                c.reply(new Out().b(1).utf(t == null && city == null ? NO_TARGET : NO_ARMY));
                return;
            }
            String outcome;
            String title = "\u51fa\u5f81" + (t == null ? city.name : t.name);
            if (t == null) {
                outcome = "\u5230\u8fbe" + city.name;
                World.Mail report = MailReplies.mail("\u7cfb\u7edf", title, outcome);
                report.type = 17;
                p.inbox.add(report);
            } else {
                // the armies against the target's troop (target), which a won fight beats whole
                BattleReport fight = new BattleReport(t.name);
                boolean won = soldiers * 10 >= t.power;
                fight.army(false, t.name, World.SOLDIER_TYPES[0], t.power / 10, won ? 0 : t.power / 10);
                for (long id : ids) {
                    World.Troop troop = FiefReplies.troopOf(p, id);
                    if (p.general(id) != null && troop != null) {
                        int lost = won ? 0 : troop.count / 4;
                        fight.army(true, p.general(id).name, troop.soldierType, troop.count, troop.count - lost);
                        if (!won) {
                            World.wound(p, id, troop.soldierType, lost);
                            troop.count -= lost;
                            troop(c, troop);
                        }
                    }
                }
                fight.spoils = won && t.tab == 0 ? "\u94dc\u94b1" + t.reward : "";
                outcome = won ? win(p, t) : "\u6218\u8d25\uff0c\u58eb\u5175\u6298\u635f\u56db\u5206\u4e4b\u4e00";
                fight.outcome = outcome;
                p.inbox.add(fight.mail(title));
            }
            Out o = new Out().b(0).utf(outcome);
            Layouts.generals(o, p);
            c.reply(o);
        });
        server.on(0x1576, c -> {
            c.in.b();
            long[] ids = new long[Math.max(c.in.b(), 0)];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = c.in.l();
            }
            BattleReplies.enter(c, ids, c.in.l());
        });
        // 0x1510 {byte kind; byte n; n x long id} -> 0x8510 {byte 0; UTF message; the generals}:
        // every army is home already.
        server.on(0x1510, c -> {
            Out o = new Out().b(0).utf("\u519b\u961f\u5df2\u5728\u9886\u5730");
            Layouts.generals(o, c.player());
            c.reply(o);
        });
        // 0x1512 {byte kind; long id; byte strategy} -> 0x8512 {byte result; UTF message}.
        server.on(0x1512, c -> {
            c.in.b();
            World.General g = c.player().general(c.in.l());
            int strategy = c.in.b();
            if (g == null || strategy < 0 || strategy > 3) {
                c.reply(new Out().b(1).utf(NO_ARMY));
                return;
            }
            g.strategy = strategy;
            c.reply(new Out().b(0).utf(""));
        });
        // 0x1520 {long marchId; short itemId} -> 0x8520 {byte 1; UTF message}: nothing marches.
        server.on(0x1520, c -> c.reply(new Out().b(1).utf("\u6ca1\u6709\u884c\u519b\u4e2d\u7684\u519b\u961f")));
        // 0x152B {long fieldId} -> 0x852B {byte result; UTF message}: a held field is given up.
        server.on(0x152B, c -> {
            World.Target t = c.world().target(c.in.l());
            if (t == null || t.holder != c.player()) {
                c.reply(new Out().b(1).utf("\u4f60\u6ca1\u6709\u5360\u9886\u8fd9\u5757\u8d44\u6e90"));
                return;
            }
            t.holder = null;
            c.reply(new Out().b(0).utf("\u5df2\u653e\u5f03" + t.name));
        });
        // 0x1540 {long fiefId} -> 0x8540 {byte n; n x {byte soldierType; UTF name; short icon;
        // int count}}: the fief's idle soldiers.
        server.on(0x1540, c -> {
            World.Fief f = c.player().fief(c.in.l());
            Map<Integer, Integer> idle = new java.util.LinkedHashMap<Integer, Integer>();
            for (Map.Entry<Integer, Integer> e : f == null ? idle.entrySet() : f.idle.entrySet()) {
                if (e.getValue() > 0) {
                    idle.put(e.getKey(), e.getValue());
                }
            }
            Out o = new Out().b(idle.size());
            for (Map.Entry<Integer, Integer> e : idle.entrySet()) {
                o.b(e.getKey()).utf(soldierName(e.getKey())).s(ICON).i(e.getValue());
            }
            c.reply(o);
        });
        // 0x1550 {long fiefId} -> 0x8550 {byte 0}: no general has fallen.
        server.on(0x1550, c -> c.reply(new Out().b(0)));
        // 0x1552 {long generalId; long fiefId} -> 0x8552 {byte 1; UTF message}.
        server.on(0x1552, c -> c.reply(new Out().b(1).utf("\u6ca1\u6709\u9635\u4ea1\u7684\u6b66\u5c06")));
    }

    /** The image of every target, troop and soldier row: an id the client holds in /data. */
    static final int ICON = 2126;
    static final String NO_TARGET = "\u76ee\u6807\u4e0d\u5b58\u5728";
    static final String NO_ARMY = "\u6ca1\u6709\u53ef\u51fa\u5f81\u7684\u519b\u961f";

    /** 0x8522 (ArmyPanel.onPacket8522) {long troopKey; int count}: the troop after a fight. */
    static void troop(GameServer.Call c, World.Troop t) {
        c.reply(0x8522, new Out().l(t.key).i(t.count));
    }

    /** A soldier type's name in the client's soldier table, scriptSoldier.sc, read as DataTable.load reads it. */
    static String soldierName(int type) {
        try (DataInputStream in = new DataInputStream(ArmyReplies.class.getResourceAsStream("/script/scriptSoldier.sc"))) {
            for (int n = in.readShort(); n > 0; n--) {
                int id = in.readShort();
                in.readShort();
                String name = in.readUTF();
                if (id == type) {
                    return name;
                }
                in.skipBytes(23);
                in.readUTF();
                in.skipBytes(18);
                for (int k = in.readByte(); k > 0; k--) {
                    in.readShort();
                    in.skipBytes(2 * in.readByte());
                }
            }
        } catch (IOException e) {
            // a type the table lacks: its number names it
        }
        return "\u5175\u79cd" + type;
    }

    private static String win(World.Player p, World.Target t) {
        if (t.tab == 1) {
            t.holder = p;
            return "\u80dc\u5229\uff0c\u5360\u9886" + t.name;
        }
        p.copper += t.reward;
        t.power += t.power / 2;
        return "\u80dc\u5229\uff0c\u83b7\u5f97\u94dc\u94b1" + t.reward;
    }

    /**
     * {@code long id; UTF name; short icon; byte flag (1 held by the player); short x; short y;
     * int minPower; int maxPower; UTF title; byte d; d x {short itemId; byte count; byte
     * chance}; byte g; g x {UTF name; short icon; byte tier; byte rank; byte soldierType; int
     * count}}.
     */
    static void target(Out o, World.Player p, World.Target t) {
        o.l(t.id).utf(t.name).s(ICON).b(t.holder == p ? 1 : 0).s(t.x).s(t.y).i(t.power * 9 / 10).i(t.power * 11 / 10)
                .utf(t.tab == 0 ? "\u8d3c\u5175" : "\u8d44\u6e90");
        o.b(1).s(World.ITEM_IDS[0]).b(1).b(50);
        o.b(1).utf(t.name).s(ICON).b(1).b(1).b(World.SOLDIER_TYPES[0]).i(t.power / 10);
    }
}
