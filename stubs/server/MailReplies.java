/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail (MailScreen's readers), chat (ChatPanel) and the heartbeat's sync. Box 0 is the inbox, box
 * 1 the sent mail. Personal mail has type 32 and the system's type 50, as MailScreen's tabs
 * filter them.
 */
final class MailReplies {
    private MailReplies() {
    }

    static final int PERSONAL = 32;
    static final int SYSTEM = 50;
    /** A system notice: unread and of today, the client opens it at once (SystemMailPage). */
    static final int NOTICE = 48;
    /** The country rights of the sync's tag 11, as many as SessionConfig.hasFlag asks for. */
    static final int RIGHTS = 11;
    /** The sync's real-name notice (AccountStore) to an account not checked yet. */
    static final String UNVERIFIED = "\u60a8\u7684\u8d26\u53f7\u5c1a\u672a\u901a\u8fc7\u9632\u6c89\u8ff7\u5b9e\u540d\u8ba4\u8bc1";

    static void register(GameServer server) {
        // 0x1114 {long mailId} -> 0x8114 {byte box; long mailId; UTF content, or a battle mail's
        // fight (BattleReport.content); boolean false (no attachment)}; the mail is read.
        server.on(0x1114, c -> {
            World.Player p = c.player();
            long id = c.in.l();
            World.Mail m = p.mail(id);
            if (m == null) {
                c.reply(new Out().b(0).l(-1L));
                return;
            }
            m.read = true;
            Out o = new Out().b(p.outbox.contains(m) ? 1 : 0).l(m.id);
            if (m.report != null) {
                m.report.content(o);
            } else {
                o.utf(m.content);
            }
            c.reply(o.z(false));
        });
        // 0x1116 {byte kind (0 delete, 1 mark read); byte code (the category; 0 and 7 the sent
        // box); long mailId (-1 the whole category)} -> 0x8116 {byte failed; byte code; byte mode}
        // then, for mode 1, {byte n; n x long mailId} marked read, else the box's new list.
        server.on(0x1116, c -> {
            World.Player p = c.player();
            int kind = c.in.b();
            int code = c.in.b();
            long id = c.in.l();
            List<World.Mail> box = code != 0 && code != 7 ? p.inbox : p.outbox;
            List<World.Mail> hit = new ArrayList<World.Mail>();
            for (World.Mail m : box) {
                if (id >= 0 ? m.id == id : code < 0 || box == p.outbox || m.type == code) {
                    hit.add(m);
                }
            }
            Out o = new Out().b(hit.isEmpty() ? 1 : 0).b(code).b(kind == 1 ? 1 : 0);
            if (kind == 1) {
                o.b(hit.size());
                for (World.Mail m : hit) {
                    m.read = true;
                    o.l(m.id);
                }
            } else {
                box.removeAll(hit);
                Layouts.mails(o, box);
            }
            c.reply(o);
        });
        // 0x1118 {byte kind; UTF receiver; UTF title; UTF content} -> 0x8118 {byte status; UTF
        // message} and, on 0, the new mail as a list: it is in the sender's sent box, and in the
        // receiver's inbox when the receiver is a player of this server.
        server.on(0x1118, c -> {
            World.Player p = c.player();
            c.in.b();
            String receiver = c.in.utf().trim();
            String title = c.in.utf();
            String content = c.in.utf();
            World.Player to = c.world().playerNamed(receiver);
            if (to == null && c.world().lord(receiver) == null) {
                c.reply(new Out().b(1).utf("\u6536\u4ef6\u4eba\u4e0d\u5b58\u5728\uff1a" + receiver));
                return;
            }
            World.Mail sent = mail(receiver, title, content);
            sent.read = true;
            p.outbox.add(sent);
            if (to != null) {
                World.Mail received = mail(p.name, title, content);
                to.inbox.add(received);
            }
            List<World.Mail> list = new ArrayList<World.Mail>();
            list.add(sent);
            Out o = new Out().b(0).utf("\u4fe1\u4ef6\u5df2\u53d1\u9001\u7ed9" + receiver);
            Layouts.mails(o, list);
            c.reply(o);
        });
        // 0x111A {byte 1} -> 0x811A the sent box as a list.
        server.on(0x111A, c -> {
            Out o = new Out();
            Layouts.mails(o, c.player().outbox);
            c.reply(o);
        });
        // 0x111D {long mailId; short page} -> 0x811D: that page of the battle mail's 过程
        // (BattleReport.process), or {byte 1} for a mail that is none.
        server.on(0x111D, c -> {
            World.Mail m = c.player().mail(c.in.l());
            int page = c.in.s();
            c.reply(m == null || m.report == null ? new Out().b(1) : m.report.process(m.id, page));
        });
        // 0x111F {long mailId} -> 0x811F: the battle mail's 战果 (BattleReport.result), or {byte 1}.
        server.on(0x111F, c -> {
            World.Mail m = c.player().mail(c.in.l());
            c.reply(m == null || m.report == null ? new Out().b(1) : m.report.result(m.id));
        });
        // 0x180A {byte 0} -> 0x880A {byte n; n x {long id; UTF name; short flag; byte sex; byte
        // level; UTF server}}: the friends to write to.
        server.on(0x180A, c -> {
            World.Player p = c.player();
            Out o = new Out().b(p.friends.size());
            for (World.Lord l : p.friends) {
                o.l(l.id).utf(l.name).s(0).b(l.sex).b(l.level).utf("\u672c\u673a\u670d\u52a1\u5668");
            }
            c.reply(o);
        });
        // 0x1112 {short channel; byte 0; long targetId | byte 1; UTF target; UTF text} -> 0x8112
        // (ChatPanel.onMessageReceived) {byte 0; int 0; byte 0 (no messages); boolean false}: the
        // line goes to the realm's chat, which the syncs relay to the players of its channel. A
        // world line (channel 2) takes a horn: {boolean true; bag} then, or {byte 1; int 0}
        // refused when there is none.
        server.on(0x1112, c -> {
            World.Line line = new World.Line();
            line.channel = c.in.s();
            if (c.in.b() == 0) {
                line.target = c.in.l();
            } else {
                line.to = c.in.utf();
            }
            line.text = c.in.utf();
            line.from = c.player();
            boolean world = line.channel == 2;
            if (world && !line.from.take(World.HORN, 1)) {
                c.reply(new Out().b(1).i(0));
                return;
            }
            c.world().chat.add(line);
            GameServer.log("chat " + line.channel + " from " + line.from.name + ": " + line.text);
            Out o = new Out().b(0).i(0).b(0).z(world);
            if (world) {
                Layouts.bag(o, line.from);
            }
            c.reply(o);
        });
    }

    /**
     * Whether a chat line reaches the player (ChatPanel's channel flags): the world channel (2)
     * every player, the country (16) its players, the legion (256) its members, the city (4) the
     * players with a fief in it, a private line (8) the one it names, the school (32) and the
     * brothers (64) theirs (RelationReplies); not its sender, whose client lists its own line as
     * it sends it (ChatPanel.sendMessage, outside the FCM channel).
     */
    static boolean hears(World.Line line, World.Player p) {
        if (line.from == p) {
            return false;
        }
        if (line.channel == 2) {
            return true;
        }
        if (line.channel == 16) {
            return p.country != null && p.country == line.from.country;
        }
        if (line.channel == 32) {
            return RelationReplies.schoolmates(p, line.from);
        }
        if (line.channel == 64) {
            return RelationReplies.sworn(p, line.from);
        }
        if (line.channel == 256) {
            return p.legion != null && p.legion == line.from.legion;
        }
        if (line.channel == 4) {
            for (World.Fief f : p.fiefs) {
                if (f.city.id == line.target) {
                    return true;
                }
            }
        }
        return line.channel == 8 && p.name.equals(line.to);
    }

    /**
     * The heartbeat's sync (0x8110 after {byte 1}), or null when there is nothing new: it goes out
     * after each game login, when the purse, the player's country (CountryReplies.update) or the
     * battles of the war news it was sent changed, with mail or chat lines for the player and
     * while the player's country has fallen. The notices the player has not had go to the inbox;
     * the inbox's mail not sent yet, the chat lines that reach the player and, the first time, a
     * greeting in the system channel come in their sections; the other sections, in
     * PacketPoller's order, carry the player's values.
     */
    static Out sync(World w, World.Player p) {
        while (p.noticesGiven < w.notices.size()) {
            World.Mail n = w.notices.get(p.noticesGiven++);
            World.Mail m = mail(n.sender, n.title, n.content);
            m.type = NOTICE;
            p.inbox.add(m);
        }
        List<World.Mail> fresh = new ArrayList<World.Mail>();
        for (World.Mail m : p.inbox) {
            if (!m.delivered) {
                m.delivered = true;
                fresh.add(m);
            }
        }
        List<World.Line> lines = new ArrayList<World.Line>();
        while (p.chatSeen < w.chat.size()) {
            World.Line line = w.chat.get(p.chatSeen++);
            if (hears(line, p)) {
                lines.add(line);
            }
        }
        boolean purse = p.copper != p.syncedCopper || p.grain != p.syncedGrain;
        Out country = new Out();
        CountryReplies.update(country, w, p);
        boolean changed = !java.util.Arrays.equals(country.toBytes(), p.syncedCountry);
        boolean news = p.newsFights != null && !p.newsFights.equals(BattleReplies.fighting(w, p));
        if (fresh.isEmpty() && lines.isEmpty() && p.greeted && !p.resync && !purse && p.country != null && !changed && !news) {
            return null;
        }
        p.resync = false;
        p.syncedCopper = p.copper;
        p.syncedGrain = p.grain;
        p.syncedCountry = country.toBytes();
        Out o = new Out().b(1);
        // GameState.readSync: the player's purse, rates and population; tag 1, the prestige
        // (PlayerInfo's timer); tag 11, the office and the country rights that
        // SessionConfig.hasFlag reads (0 to 10): a king has all, a member none
        o.l(p.copper).l(p.grain).i(Layouts.rateA(p)).i(Layouts.rateB(p));
        o.i((int) p.populationUsed()).i((int) Layouts.populationCap(p)).b(2).b(1).l(p.score);
        o.b(11).s(World.office(p.country, p.name)).b(RIGHTS);
        boolean king = p.country != null && p.name.equals(p.country.king);
        for (int i = 0; i < RIGHTS; i++) {
            o.z(king);
        }
        o.raw(country.toBytes()); // SessionConfig.readUpdate
        // ChatPanel.loadMessages: {byte n; n x {short channel; UTF text; byte 1 (not the
        // player's own); long roleId; UTF sender; for the city channel long cityId}}
        o.b(lines.size() + (p.greeted ? 0 : 1));
        if (!p.greeted) {
            o.s(128).utf("\u6b22\u8fce\u4f60\uff0c" + p.name + "\uff01").b(1).l(0L).utf("");
            p.greeted = true;
        }
        for (World.Line line : lines) {
            o.s(line.channel).utf(line.text).b(1).l(line.from.id).utf(line.from.name);
            if (line.channel == 4) {
                o.l(line.target);
            }
        }
        Layouts.mails(o, fresh); // MailScreen.onMailList
        // AchieveTaskScreen.readSummary: no task news; the online gift and its time left, or -1
        boolean gift = p.gift != null && !p.gift.rewarded;
        o.b(0).z(false).l(gift ? p.gift.id : -1L).l(gift ? Math.max(0L, p.giftAt - System.currentTimeMillis()) : -1L);
        o.b(p.fiefs.size()); // GameStateLoader.loadQueues: each fief's idle and wounded soldiers
        for (World.Fief f : p.fiefs) {
            o.l(f.id);
            Layouts.soldiers(o, f.idle, true);
            Layouts.soldiers(o, f.wounded, true);
        }
        o.b(0).utf(""); // levels unchanged; no notice bubble
        // GameData2: the war news again when its battles changed (BattleReplies.warNews), else no
        // city or item states
        if (news) {
            o.z(true).raw(BattleReplies.warNews(w, p).toBytes());
        } else {
            o.z(false).s(0).s(0);
        }
        o.z(false).l(System.currentTimeMillis()).z(false); // no polling; the server time
        // AccountStore: no reset; the real-name notice, once a game login while unverified
        o.z(false).b(0).utf(p.remind ? UNVERIFIED : "");
        p.remind = false;
        o.b(0).s(0).s(0); // BattleResultPanel: no battle
        return o;
    }

    /** A system notice to every player, delivered by the next sync (GameServer.announce). */
    static void announce(World w, String title, String content) {
        w.notices.add(mail("\u7cfb\u7edf", title, content));
    }

    static World.Mail mail(String sender, String title, String content) {
        World.Mail m = new World.Mail();
        m.id = World.newId();
        m.type = PERSONAL;
        m.sender = sender;
        m.title = title;
        m.content = content;
        m.time = System.currentTimeMillis();
        return m;
    }
}
