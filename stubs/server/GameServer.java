/*
 * Stand-in for the game's two servers, which are not rebuilt: the passport service (plain HTTP
 * GET answered with backtick-separated text: login with its area and server list, registration,
 * passwords, bulletins, the resource list, characters; billing lists one card channel and
 * never pays an order) and the game server (HTTP POST to /kingWapServer/HttpClient in the client's batched
 * binary layout). It listens on 127.0.0.1, on the port given as the first argument (default
 * 18080, the port /script/defautConfig.properties names), answers in the client's own layouts and
 * computes each reply from a small world kept in memory (World) and from the request. Its console
 * (standard input) takes the operator's lines: {@code fall <country name>} hands that country's
 * cities to another country, and the country falls.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GameServer {
    /** The client drops an HTTP reply of its buffer size (25600 bytes) or more. */
    static final int REPLY_LIMIT = 24000;

    /** Answers one request of the game server. */
    interface Handler {
        void handle(Call call) throws IOException;
    }

    /** One request entry of a batch, with the session it came in and the replies it gives. */
    static final class Call {
        final GameServer server;
        final Session session;
        /** True on the second server of the list, which lets an account in once it is activated. */
        final boolean newServer;
        final int code;
        final In in;
        final List<Reply> replies;

        Call(GameServer server, Session session, boolean newServer, int code, In in, List<Reply> replies) {
            this.server = server;
            this.session = session;
            this.newServer = newServer;
            this.code = code;
            this.in = in;
            this.replies = replies;
        }

        World world() {
            return server.world;
        }

        World.Player player() {
            return session.player;
        }

        /** Answers with the reply code the client waits for. */
        void reply(Out payload) {
            reply(replyCode(code), payload);
        }

        void reply(int type, Out payload) {
            replies.add(new Reply(type, payload.toBytes()));
        }
    }

    static final class Reply {
        final int type;
        final byte[] payload;

        Reply(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    /** A logged-in game session: its batch id, its player and the unsent rests of long replies. */
    static final class Session {
        final long id;
        World.Player player;
        /** Set by 0x1016: the next 0x1003 enters the game with the chosen role (UI mode 1). */
        boolean roleChosen;
        final Map<Long, Reply> rests = new HashMap<Long, Reply>();

        Session(long id) {
            this.id = id;
        }
    }

    final World world = new World();
    final Passport passport = new Passport(this);
    /** Activation codes of the second server, each good for one account; and its accounts let in. */
    final Set<String> activationCodes = new HashSet<String>();
    final Set<String> activated = new HashSet<String>();
    private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
    private final Map<Long, Session> sessions = new HashMap<Long, Session>();
    private final Map<Integer, Integer> received = new HashMap<Integer, Integer>();
    private long nextFragment = 1L;
    private HttpServer http;
    String base;

    GameServer() {
        LoginReplies.register(this);
        TownReplies.register(this);
        FiefReplies.register(this);
        GeneralReplies.register(this);
        RoleReplies.register(this);
        MailReplies.register(this);
        SocialReplies.register(this);
        BattleReplies.register(this);
        CountryReplies.register(this);
        CourtReplies.register(this);
        AllianceReplies.register(this);
        LegionReplies.register(this);
        ArmyReplies.register(this);
        for (int i = 0; i < 3; i++) {
            activationCodes.add("K" + Long.toString(World.newId() * 7919L % 1000003L, 36).toUpperCase());
        }
        ShiftReplies.register(this);
        AchievementReplies.register(this);
        RelationReplies.register(this);
        FoundingReplies.register(this);
    }

    void on(int code, Handler handler) {
        handlers.put(code, handler);
    }

    /** Request + 0x7000 (0x1nnn to 0x8nnn), 0x6nnn to 0xEnnn; 0x1001 and 0x1000 answer 0x8000. */
    static int replyCode(int code) {
        if (code == 0x1000 || code == 0x1001) {
            return 0x8000;
        }
        if ((code & 0xF000) == 0x6000) {
            return code + 0x8000;
        }
        return code + 0x7000;
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it. */
    public static GameServer start(int port) throws IOException {
        final GameServer server = new GameServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        log("listening on " + server.base + "/; activation codes of the second server: " + server.activationCodes);
        log("its own account " + World.VETERAN + " (any password at its first login): the monarch "
                + server.world.countries.get(0).king + ", king of " + server.world.countries.get(0).name + ", at level " + World.VETERAN_LEVEL);
        return server;
    }

    /** How many requests of this code the game service has had. */
    public synchronized int received(int code) {
        Integer n = received.get(code);
        return n == null ? 0 : n;
    }

    /** An operator's system notice to every player (mail type 48), delivered by the next sync. */
    public synchronized void announce(String title, String content) {
        MailReplies.announce(world, title, content);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A line of the operator's console: {@code fall <country name>} (World.fall); the answer. */
    public synchronized String command(String line) {
        if (line.startsWith("fall ")) {
            return world.fall(line.substring(5).trim());
        }
        return "unknown command: " + line + " (fall <country name>)";
    }

    /** Starts the stand-in, then reads the operator's console lines from standard input. */
    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = console.readLine()) != null;) {
            if (line.trim().length() > 0) {
                log(server.command(line.trim()));
            }
        }
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        // one request at a time: the world and the sessions are not shared between threads
        synchronized (this) {
            answer = answer(exchange.getRequestURI(), body);
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private byte[] answer(URI uri, byte[] body) {
        try {
            if (uri.getRawPath().endsWith("/kingWapServer/HttpClient")) {
                return answerBatch(body, uri.getRawPath().startsWith(Passport.NEW_SERVER));
            }
            if (uri.getRawPath().endsWith("/resource/get.action")) {
                return passport.file(uri);
            }
            return passport.answer(uri).getBytes("UTF-8");
        } catch (IOException | RuntimeException e) {
            log("failed on " + uri + ": " + e);
            e.printStackTrace();
            return new byte[0];
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            all.write(chunk, 0, n);
        }
        return all.toByteArray();
    }

    /**
     * Reads a batch (PacketBatch.flush: {@code UTF header; byte count; count x {long batchId; long
     * fragId; short len; short type; payload}}), answers each entry, and writes the reply as
     * PacketPoller reads it: {@code byte 1; byte M; M x {long batchId; long fragId; short len;
     * short type; boolean more; payload}}. A reply past the size limit is cut, and its rest is
     * sent when the client asks for it with an empty entry carrying its fragId.
     */
    byte[] answerBatch(byte[] body, boolean newServer) throws IOException {
        In in = new In(body);
        in.utf();
        int count = in.b();
        List<Reply> replies = new ArrayList<Reply>();
        List<Long> fragIds = new ArrayList<Long>();
        Session session = null;
        for (int i = 0; i < count; i++) {
            long batchId = in.l();
            long fragId = in.l();
            int length = in.s() & 0xFFFF;
            int type = in.s() & 0xFFFF;
            byte[] payload = in.bytes(length);
            if (sessions.get(batchId) != null) {
                session = sessions.get(batchId);
            }
            if (fragId != 0L) {
                Reply rest = session == null ? null : session.rests.remove(fragId);
                if (rest != null) {
                    replies.add(rest);
                    fragIds.add(fragId);
                }
                continue;
            }
            int before = replies.size();
            dispatch(batchId, type, payload, replies, newServer);
            for (int k = before; k < replies.size(); k++) {
                fragIds.add(nextFragment++);
            }
            if (session == null && replies.size() > before) {
                session = sessions.get(sessionOf(replies, before));
            }
        }
        Out out = new Out();
        out.b(1).b(replies.size());
        int room = REPLY_LIMIT;
        for (int k = 0; k < replies.size(); k++) {
            Reply r = replies.get(k);
            long fragId = fragIds.get(k);
            int take = Math.min(r.payload.length, Math.max(room, 0));
            boolean more = take < r.payload.length;
            room -= take;
            out.l(session == null ? 0L : session.id).l(fragId).s(take).s(r.type).z(more);
            out.raw(Arrays.copyOf(r.payload, take));
            if (more && session != null) {
                byte[] rest = Arrays.copyOfRange(r.payload, take, r.payload.length);
                session.rests.put(fragId, new Reply(r.type, rest));
            }
        }
        return out.toBytes();
    }

    /** The session id a login reply carries (0x8001 {byte; long id}), or 0. */
    private static long sessionOf(List<Reply> replies, int from) {
        for (int k = from; k < replies.size(); k++) {
            Reply r = replies.get(k);
            if (r.type == 0x8001 && r.payload.length >= 9) {
                long id = 0L;
                for (int b = 1; b < 9; b++) {
                    id = (id << 8) | (r.payload[b] & 0xFF);
                }
                return id;
            }
        }
        return 0L;
    }

    private void dispatch(long batchId, int type, byte[] payload, List<Reply> replies, boolean newServer) {
        Session session = sessions.get(batchId);
        received.put(type, received(type) + 1);
        boolean login = type == 0x1000 || type == 0x1001 || type == 0x1003;
        if (session == null && !login) {
            // not logged in (or the stand-in restarted): "account abnormal, log in again"
            log("request " + hex(type) + " outside a session: answered -1");
            replies.add(new Reply(0xFFFF, new byte[0]));
            return;
        }
        Handler handler = handlers.get(type);
        if (handler == null) {
            log("unknown request " + hex(type) + " (" + payload.length + " bytes): empty reply " + hex(replyCode(type)));
            replies.add(new Reply(replyCode(type), new byte[0]));
            return;
        }
        FoundingReplies.due(world);
        if (session != null && session.player != null) {
            World.produce(session.player);
            World.settle(session.player);
        }
        try {
            handler.handle(new Call(this, session, newServer, type, new In(payload), replies));
        } catch (IOException | RuntimeException e) {
            log("request " + hex(type) + " unreadable (" + e + "): empty reply");
            replies.add(new Reply(replyCode(type), new byte[0]));
        }
    }

    /** Opens a game session for the player and returns it. */
    Session open(World.Player player) {
        for (Session s : sessions.values()) {
            if (s.player == player) {
                return s;
            }
        }
        Session s = new Session(World.newId());
        s.player = player;
        sessions.put(s.id, s);
        return s;
    }

    static String hex(int code) {
        return "0x" + Integer.toHexString(code & 0xFFFF).toUpperCase();
    }
}
