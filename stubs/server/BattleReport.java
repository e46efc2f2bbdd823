/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A fight's record, kept with its battle mail (type 16, MailScreen's battle view): the armies of
 * both sides with their soldiers before and after, the blows struck in between, the outcome and
 * the spoils. An expedition (ArmyReplies, 0x1502) and a stage battle (BattleReplies.Fight) write
 * one; the mail's content (0x8114), its 战果 (0x811F) and its 过程 (0x811D, a page at a time) are
 * read from it. Half the soldiers a side of the player lost lie wounded (World.wound), the rest
 * are dead; the stand-in's fights take no general prisoner.
 */
final class BattleReport {
    static final int TYPE = 16;
    /** The 过程 lines a page: four fit the 240x320 process panel unscrolled. */
    static final int PAGE = 4;

    final String target;
    String outcome = "";
    String spoils = "";
    /** The player's armies and the enemy's. */
    final List<Army> ours = new ArrayList<Army>();
    final List<Army> enemies = new ArrayList<Army>();
    /** The blows, in their order. */
    final List<String> log = new ArrayList<String>();

    BattleReport(String target) {
        this.target = target;
    }

    /** An army in the fight: its general, its soldiers' type, and how many before and after. */
    static final class Army {
        String general;
        int type;
        int before;
        int after;
    }

    void army(boolean player, String general, int type, int before, int after) {
        Army a = new Army();
        a.general = general;
        a.type = type;
        a.before = before;
        a.after = after;
        (player ? ours : enemies).add(a);
    }

    /** The battle mail to the player: its content for any other reader is the outcome. */
    World.Mail mail(String title) {
        World.Mail m = MailReplies.mail("\u7cfb\u7edf", title, outcome);
        m.type = TYPE;
        m.report = this;
        return m;
    }

    /**
     * MailScreen.readContent's type 16: {byte level (0, a battle whose result the view asks
     * for); UTF target; UTF outcome; byte 0 generals taken; byte 0 generals lost; int enemies
     * killed, then if any their {byte n; n x {short type; short count}}; int soldiers lost, then
     * if any the dead and the wounded, each as the killed; UTF spoils; byte n; n x UTF our
     * generals' entries (name, soldiers, losses)}.
     */
    void content(Out o) {
        o.b(0).utf(target).utf(outcome).b(0).b(0);
        Map<Integer, Integer> killed = losses(enemies, 1);
        o.i(total(killed));
        if (total(killed) > 0) {
            units(o, killed);
        }
        Map<Integer, Integer> dead = losses(ours, 2);
        Map<Integer, Integer> wounded = losses(ours, 0);
        o.i(total(dead) + total(wounded));
        if (total(dead) + total(wounded) > 0) {
            units(o, dead);
            units(o, wounded);
        }
        o.utf(spoils).b(ours.size());
        for (Army a : ours) {
            int lost = a.before - a.after;
            o.utf(a.general + "\n" + ArmyReplies.soldierName(a.type) + a.before + "\u4eba\n\u635f\u5931" + lost
                    + "\u4eba\uff08\u4f24\u5175" + lost / 2 + "\uff09");
        }
    }

    /** 0x811F (MailScreen.onBattleResult): {byte 0; long mailId; UTF the fight in figures}. */
    Out result(long mailId) {
        int dead = total(losses(ours, 2));
        int wounded = total(losses(ours, 0));
        String text = target + "\uff1a" + outcome + "\n\u6211\u519b" + ours.size() + "\u652f\u519b\u961f" + soldiers(ours)
                + "\u4eba\uff0c\u654c\u519b" + soldiers(enemies) + "\u4eba\n\u6d88\u706d\u654c\u5175" + total(losses(enemies, 1))
                + "\u4eba\uff0c\u635f\u5931\u5175\u529b" + (dead + wounded) + "\u4eba\uff08\u9635\u4ea1" + dead + "\uff0c\u4f24\u5175" + wounded
                + "\uff09" + (spoils.isEmpty() ? "" : "\n\u6218\u5229\u54c1\uff1a" + spoils);
        return new Out().b(0).l(mailId).utf(text);
    }

    /**
     * 0x811D (MailScreen.onProcess), the page asked for (1 the first): {byte 0; long mailId;
     * short lines; short pages; short page; short first line; byte n; n x UTF}, or {byte 1} for
     * a page the record has not. The lines: each army setting out, the blows, what is left of
     * each army, the outcome.
     */
    Out process(long mailId, int page) {
        List<String> lines = new ArrayList<String>();
        for (List<Army> side : Arrays.asList(ours, enemies)) {
            for (Army a : side) {
                lines.add(a.general + "\u7387" + ArmyReplies.soldierName(a.type) + a.before + "\u4eba\u51fa\u6218");
            }
        }
        lines.addAll(log);
        for (List<Army> side : Arrays.asList(ours, enemies)) {
            for (Army a : side) {
                lines.add(a.general + (a.after == 0 ? "\u5168\u519b\u8986\u6ca1" : "\u4f59\u5175" + a.after + "\u4eba"));
            }
        }
        lines.add(outcome);
        int pages = (lines.size() + PAGE - 1) / PAGE;
        if (page < 1 || page > pages) {
            return new Out().b(1);
        }
        int first = (page - 1) * PAGE;
        int end = Math.min(lines.size(), first + PAGE);
        Out o = new Out().b(0).l(mailId).s(lines.size()).s(pages).s(page).s(first).b(end - first);
        for (String line : lines.subList(first, end)) {
            o.utf(line);
        }
        return o;
    }

    /** A side's soldiers lost by type: all (1), the wounded half (0) or the dead rest (2). */
    private static Map<Integer, Integer> losses(List<Army> side, int part) {
        Map<Integer, Integer> by = new LinkedHashMap<Integer, Integer>();
        for (Army a : side) {
            int lost = a.before - a.after;
            int n = part == 1 ? lost : part == 0 ? lost / 2 : lost - lost / 2;
            if (n > 0) {
                Integer have = by.get(a.type);
                by.put(a.type, (have == null ? 0 : have) + n);
            }
        }
        return by;
    }

    /** A side's soldiers before the fight. */
    private static int soldiers(List<Army> side) {
        int n = 0;
        for (Army a : side) {
            n += a.before;
        }
        return n;
    }

    private static int total(Map<Integer, Integer> by) {
        int n = 0;
        for (int v : by.values()) {
            n += v;
        }
        return n;
    }

    /** {byte n; n x {short soldierType; short count}}. */
    private static void units(Out o, Map<Integer, Integer> by) {
        o.b(by.size());
        for (Map.Entry<Integer, Integer> e : by.entrySet()) {
            o.s(e.getKey()).s(e.getValue());
        }
    }
}
