/* Part of the stand-in for the game's servers: see GameServer. */
package server;

/**
 * Server transfer (转服): a role moves from the server it lives on to another server of the list
 * the passport gives (the challenge server besides this one). A transfer is asked for through the
 * passport (/moveData, from the mode-1 login) or the game server (0x1924), takes SHIFT_MILLIS,
 * and can be cancelled until then; a login while it is under way answers 0x8926 (the transfer's
 * state) instead of the role list. Requests 0x1920-0x1928, replies 0x8920-0x8928
 * (ServerShiftScreen's readers).
 */
final class ShiftReplies {
    /** The server key and name of this server, and of the challenge server the passport lists. */
    static final String HOME_KEY = "local1";
    static final String CHALLENGE_KEY = "local3";
    static final String CHALLENGE_NAME = "\u6311\u6218\u670d";
    /** How long a transfer takes. */
    static final long SHIFT_MILLIS = 10 * 60 * 1000L;

    private ShiftReplies() {
    }

    static void register(GameServer server) {
        // 0x1920 {byte kind} -> 0x8920 {int 0; int kind; UTF text}: kind 1 the rules, 0 the process.
        server.on(0x1920, c -> {
            int kind = c.in.b();
            String text = kind == 1
                    ? "\u6bcf\u4e2a\u89d2\u8272\u53ef\u8f6c\u5165\u53e6\u4e00\u670d\u52a1\u5668\uff1b\u8f6c\u670d\u9700\u8981"
                            + SHIFT_MILLIS / 60000L + "\u5206\u949f\uff0c\u5b8c\u6210\u524d\u53ef\u4ee5\u53d6\u6d88\u3002"
                    : "\u9009\u62e9\u89d2\u8272\u548c\u76ee\u6807\u670d\u52a1\u5668\uff0c\u786e\u8ba4\u540e\u89d2\u8272\u6570\u636e\u8f6c\u5165\u8be5\u670d\uff0c"
                            + "\u5b8c\u6210\u540e\u5728\u65b0\u670d\u767b\u5f55\u3002";
            c.reply(new Out().i(0).i(kind).utf(text));
        });
        // 0x1922 {} -> 0x8922 {int 1; UTF ""; short n; n x UTF serverKey} (the servers the role may
        // move to), or {int 0; UTF reason}.
        server.on(0x1922, c -> {
            World.Player p = c.player();
            settle(p);
            if (p.shiftTarget != null) {
                c.reply(new Out().i(0).utf("\u8f6c\u670d\u6b63\u5728\u8fdb\u884c\u4e2d"));
            } else {
                String target = target(p);
                c.reply(new Out().i(1).utf("").s(1).utf(target));
            }
        });
        // 0x1924 {UTF serverKey; UTF name} -> 0x8924 {short status; UTF message}: 1 when the
        // transfer has started.
        server.on(0x1924, c -> {
            String key = c.in.utf();
            c.in.utf();
            String refused = start(c.player(), key);
            c.reply(new Out().s(refused == null ? 1 : 0)
                    .utf(refused == null ? "\u8f6c\u670d\u7533\u8bf7\u5df2\u63d0\u4ea4" : refused));
        });
        // 0x1926 {} -> 0x8926, the transfer under way; with none, 0x8928 {short 1; UTF}: the role
        // may log in.
        server.on(0x1926, c -> {
            if (!underWay(c, c.player())) {
                c.reply(0x8928, new Out().s(1).utf("\u6ca1\u6709\u8fdb\u884c\u4e2d\u7684\u8f6c\u670d"));
            }
        });
        // 0x1928 {long token} -> 0x8928 {short status; UTF message}: 1 when the transfer named by
        // the token was cancelled (the role may log in where it is).
        server.on(0x1928, c -> {
            long token = c.in.l();
            World.Player p = c.player();
            settle(p);
            if (p.shiftTarget != null && p.shiftToken == token) {
                p.shiftTarget = null;
                c.reply(new Out().s(1).utf("\u8f6c\u670d\u5df2\u53d6\u6d88"));
            } else {
                c.reply(new Out().s(0).utf("\u6ca1\u6709\u53ef\u53d6\u6d88\u7684\u8f6c\u670d"));
            }
        });
    }

    /** The server the role can move to: the other one of the two. */
    static String target(World.Player p) {
        return HOME_KEY.equals(p.serverKey) ? CHALLENGE_KEY : HOME_KEY;
    }

    /** Starts moving the role to the server; returns null, or why it cannot. */
    static String start(World.Player p, String key) {
        settle(p);
        if (p.shiftTarget != null) {
            return "\u8f6c\u670d\u6b63\u5728\u8fdb\u884c\u4e2d";
        }
        if (!HOME_KEY.equals(key) && !CHALLENGE_KEY.equals(key)) {
            return "\u6ca1\u6709\u8fd9\u4e2a\u670d\u52a1\u5668";
        }
        if (key.equals(p.serverKey)) {
            return "\u89d2\u8272\u5df2\u5728\u8be5\u670d\u52a1\u5668";
        }
        p.shiftTarget = key;
        p.shiftEnd = System.currentTimeMillis() + SHIFT_MILLIS;
        p.shiftToken = World.newId();
        return null;
    }

    /** A transfer whose time has come is done: the role lives on its target. */
    private static void settle(World.Player p) {
        if (p.shiftTarget != null && System.currentTimeMillis() >= p.shiftEnd) {
            p.serverKey = p.shiftTarget;
            p.shiftTarget = null;
        }
    }

    /**
     * Answers 0x8926 {byte 0 (may be cancelled); UTF ""; UTF target; long millis left; long
     * token} when a transfer of the role is under way, and tells whether it did.
     */
    static boolean underWay(GameServer.Call c, World.Player p) {
        settle(p);
        if (p.shiftTarget == null) {
            return false;
        }
        c.reply(0x8926, new Out().b(0).utf("").utf(p.shiftTarget).l(p.shiftEnd - System.currentTimeMillis())
                .l(p.shiftToken));
        return true;
    }
}
