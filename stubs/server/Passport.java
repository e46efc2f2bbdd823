/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The passport side of the stand-in: plain HTTP GETs answered with the backtick and newline text
 * that PassportSession's handlers split (LoginScreen2 and LoginScreen for the login, server list,
 * registration, passwords, bulletins and characters; CopyerList and ResourceCache for resources;
 * RechargeMenu and CommandHandler for billing). Accounts are made by registering, or at their
 * first login; a session token names the account in the later requests.
 */
final class Passport {
    /**
     * The second server of the list: its game service and resources live under this path. It is
     * newer than the client (its update carries the script tables that the world's ids come from,
     * dated the day the stand-in started) and lets an account in once it gives an activation code.
     */
    static final String NEW_SERVER = "/s2";
    private static final String UPDATE_PATH = NEW_SERVER + "/update/";
    private static final String[] UPDATE_FILES = {"scriptBuilding.sc", "scriptItem.sc", "scriptEquip.sc",
        "scriptSoldier.sc", "scriptTech.sc"};
    private static final long UPDATE_DATE = Long.parseLong(new java.text.SimpleDateFormat("yyyyMMdd")
            .format(new java.util.Date()));
    private final GameServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final String[][] bulletins = {
        {"1", "\u670d\u52a1\u5668\u5f00\u653e", "\u672c\u673a\u670d\u52a1\u5668\u5df2\u5f00\u653e\uff0c\u6b22\u8fce\u8fdb\u5165\u3002"},
        {"2", "\u65b0\u624b\u6307\u5357", "\u5efa\u8bbe\u9886\u5730\uff0c\u62db\u52df\u6b66\u5c06\uff0c\u52a0\u5165\u56fd\u5bb6\u3002"}};

    Passport(GameServer server) {
        this.server = server;
    }

    /** The account a session token was given to, or null. */
    String account(String token) {
        return tokens.get(token);
    }

    /** True when the account exists with this password. */
    boolean check(String user, String password) {
        String known = passwords.get(user);
        return known != null && known.equals(password);
    }

    String answer(URI uri) {
        String path = uri.getRawPath();
        Map<String, String> q = query(uri.getRawQuery());
        if (path.endsWith("/asset/type/list.action")) {
            // billing's pay channels (RechargeMenu.parseConfig): one card channel {type name;
            // type code; channel name; channel code; label; icon}, then {icon host; icon path}
            return "card`1`\u5145\u503c\u5361`1000`\u5145\u503c\u5361\u5145\u503c`card.png\n"
                    + server.base + "/`icon/";
        }
        if (path.startsWith("/asset/")) {
            // billing: an order is never paid
            return "-1`\u8ba2\u5355\u672a\u652f\u4ed8";
        }
        if (path.endsWith("/common/area/list.action")) {
            return login(q);
        }
        if (path.endsWith("/common/area/type.action")) {
            return account(q.get("session")) == null ? "-1" : serverLines(q.get("typeId"), version(q));
        }
        if (path.endsWith("/system/user/register.action")) {
            return register(q);
        }
        if (path.endsWith("/system/user/password.action")) {
            return changePassword(q);
        }
        if (path.endsWith("/system/user/bind.action")) {
            return "\u672c\u673a\u901a\u884c\u8bc1\u670d\u52a1\u65e0\u9700\u7ed1\u5b9a\u624b\u673a\uff0c\u8d26\u53f7\u5373\u53ef\u767b\u5f55\u3002";
        }
        if (path.endsWith("/system/user/reset-password.action")) {
            return "\u5bc6\u7801\u53ef\u5728\u767b\u5f55\u540e\u7684\u5bc6\u7801\u7ba1\u7406\u4e2d\u4fee\u6539\uff1b"
                    + "\u672c\u673a\u5df2\u6709" + passwords.size() + "\u4e2a\u8d26\u53f7\u3002";
        }
        if (path.endsWith("/common/bulletin/list.action")) {
            return bulletinList(q);
        }
        if (path.endsWith("/common/bulletin/read.action")) {
            return bulletin(q.get("bulletinId"));
        }
        if (path.endsWith("/resource/list.action")) {
            return resources(q);
        }
        if (path.endsWith("/resource/client.action")) {
            return "-1";
        }
        if (path.endsWith("/getCharacterInfo")) {
            return characters(q);
        }
        if (path.endsWith("/moveData")) {
            return moveData(q);
        }
        if (path.endsWith("/instruction")) {
            return "\u8f6c\u670d\u53ef\u5c06\u89d2\u8272\u79fb\u5230\u53e6\u4e00\u670d\u52a1\u5668\uff1b\u672c\u673a\u53ea\u6709\u4e00\u4e2a\u670d\u52a1\u5668\u3002";
        }
        GameServer.log("passport: no such service " + path);
        return "-1`\u6ca1\u6709\u6b64\u670d\u52a1";
    }

    /**
     * Type 0 and 50: the account's session token and the server list. Lines: {@code
     * session`user`0`0}; the area groups (none beyond the client's three fixed tabs); the one
     * server, once in each fixed tab; a closing number.
     */
    private String login(Map<String, String> q) {
        String user = userName(q.get("username"));
        String password = q.get("password");
        if (user == null || user.length() == 0 || password == null || password.length() == 0) {
            return "-1`\u8d26\u53f7\u548c\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a";
        }
        String known = passwords.get(user);
        if (known == null) {
            passwords.put(user, password);
        } else if (!known.equals(password)) {
            return "-2`\u5bc6\u7801\u9519\u8bef";
        }
        String token = token(user);
        return token + "`" + user + "`0`0\n\n" + serverLines("1,2,3", version(q)) + "\n0";
    }

    /** A mode-1 user name carries "@channel" after it. */
    private static String userName(String name) {
        if (name == null) {
            return null;
        }
        int at = name.indexOf('@');
        return at > 0 ? name.substring(0, at) : name;
    }

    private String token(String user) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(user)) {
                return e.getKey();
            }
        }
        String token = "S" + Long.toHexString(World.newId() * 7919L + user.hashCode() & 0xFFFFFFFFL);
        tokens.put(token, user);
        return token;
    }

    /** The client's own version (cVersion), so the server line never asks it to update. */
    private static String version(Map<String, String> q) {
        String v = q.get("cVersion");
        return v == null || v.length() == 0 ? "0" : v;
    }

    /**
     * Two lines per group id asked for: {@code group`label`name`gameBase`resourceBase`load`
     * minVersion`flag`clientUrl`kind`version`serverKey}, every field non-empty; kind 3 enters the
     * server. The second server's resource base names its resource and update paths.
     */
    private String serverLines(String groups, String version) {
        StringBuffer lines = new StringBuffer();
        String[] ids = (groups == null || groups.length() == 0 ? "3" : groups).split(",");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                lines.append('\n');
            }
            lines.append(ids[i].trim()).append("`\u672c\u673a\u670d\u52a1\u5668`\u672c\u673a\u670d\u52a1\u5668`")
                    .append(server.base).append('`').append(server.base).append("/`1`")
                    .append(version).append("`0`").append(server.base).append("/`3`").append(version)
                    .append("`local1\n");
            lines.append(ids[i].trim()).append("`\u672c\u673a\u65b0\u670d`\u672c\u673a\u65b0\u670d`")
                    .append(server.base).append(NEW_SERVER).append('`').append(server.base).append("/Y")
                    .append(NEW_SERVER).append("/res/Y").append(UPDATE_PATH).append("`1`").append(version)
                    .append("`0`").append(server.base).append("/`3`").append(version).append("`local2");
            if (ids[i].trim().equals("3")) {
                // the whole list (group 3) also holds the challenge server: kind 0, which a role
                // enters by transfer (getCharacterInfo, moveData)
                lines.append("\n3`").append(ShiftReplies.CHALLENGE_NAME).append('`')
                        .append(ShiftReplies.CHALLENGE_NAME).append('`').append(server.base).append('`')
                        .append(server.base).append("/`1`").append(version).append("`0`").append(server.base)
                        .append("/`0`").append(version).append('`').append(ShiftReplies.CHALLENGE_KEY);
            }
        }
        return lines.toString();
    }

    /**
     * The resource lists: with target=1 one file's length ({@code length:}), or -1 when there is
     * no such file; otherwise the files of a path changed after the date asked for ({@code
     * 0`0`0`0`files...}; CopyerList.parseResourceList skips four fields). Only the second
     * server's update path holds files: the client's own script tables, dated UPDATE_DATE.
     */
    private String resources(Map<String, String> q) {
        if ("1".equals(q.get("target"))) {
            byte[] data = update(q.get("path") + q.get("name"));
            return data == null ? "-1" : data.length + ":";
        }
        StringBuffer list = new StringBuffer("0`0`0`0`");
        String date = q.get("date");
        if (UPDATE_PATH.equals(q.get("path")) && date != null && date.matches("\\d+")
                && Long.parseLong(date) < UPDATE_DATE) {
            for (int i = 0; i < UPDATE_FILES.length; i++) {
                list.append(i > 0 ? "`" : "").append(UPDATE_PATH).append(UPDATE_FILES[i]);
            }
        }
        return list.toString();
    }

    /** resource/get.action?name=&start=&length=: that part of a file, or nothing. */
    byte[] file(URI uri) {
        Map<String, String> q = query(uri.getRawQuery());
        byte[] data = update(q.get("name"));
        try {
            int start = Integer.parseInt(q.get("start"));
            int length = Integer.parseInt(q.get("length"));
            if (data != null && start >= 0 && length >= 0 && start + length <= data.length) {
                return java.util.Arrays.copyOfRange(data, start, start + length);
            }
        } catch (NumberFormatException e) {
            // answered with nothing, as for a file that is not here
        }
        GameServer.log("passport: no such resource part " + uri.getRawQuery());
        return new byte[0];
    }

    /**
     * A file of the update path, read from the client's own /script tables, or a scene's resource
     * ({@code .../res/<id>}, listed in the client's /data/fief.dat and fight.dat): the client's
     * blank sprite 2126 under that id. Null for any other name.
     */
    private static byte[] update(String name) {
        if (name != null && name.matches(".*/res/\\d+")) {
            byte[] data = read("/data/2126.dat");
            int id = Integer.parseInt(name.substring(name.lastIndexOf('/') + 1));
            data[0] = (byte) (id >> 8);
            data[1] = (byte) id;
            return data;
        }
        if (name == null || !name.startsWith(UPDATE_PATH)
                || !java.util.Arrays.asList(UPDATE_FILES).contains(name.substring(UPDATE_PATH.length()))) {
            return null;
        }
        return read("/script/" + name.substring(UPDATE_PATH.length()));
    }

    /** A file of the client's JAR, or null. */
    private static byte[] read(String path) {
        try (java.io.InputStream in = Passport.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0;) {
                all.write(chunk, 0, n);
            }
            return all.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /**
     * {@code session`user`password}, or -1 when the name is taken. A one-key guest (quick=1) gets
     * the first free name after the one asked for, and a password of its own.
     */
    private String register(Map<String, String> q) {
        String user = userName(q.get("username"));
        String password = q.get("password");
        if (user == null || user.length() == 0 || password == null || password.length() == 0) {
            return "-9";
        }
        if ("1".equals(q.get("quick"))) {
            int n = 1;
            while (passwords.containsKey(user + n)) {
                n++;
            }
            user = user + n;
            password = Long.toString(100000L + World.newId() * 7919L % 900000L);
        }
        if (passwords.containsKey(user)) {
            return "-1";
        }
        passwords.put(user, password);
        server.world.newcomer(user);
        return token(user) + "`" + user + "`" + password;
    }

    /** 1 when the old password matches; the probe (no user named) answers 0. */
    private String changePassword(Map<String, String> q) {
        String user = userName(q.get("username"));
        if (user == null) {
            return "0";
        }
        String known = passwords.get(user);
        String fresh = q.get("newPassword");
        if (known == null || !known.equals(q.get("oldPassword")) || fresh == null || fresh.length() == 0
                || !fresh.equals(q.get("repeatPassword"))) {
            return "0";
        }
        passwords.put(user, fresh);
        return "1";
    }

    /**
     * One line per bulletin {@code id`order`start`end`title`mark}, then {@code
     * count`pages`rows on the page`page} (LoginScreen2.parseItemList).
     */
    private String bulletinList(Map<String, String> q) {
        if (account(q.get("session")) == null) {
            return "-1`\u8bf7\u5148\u767b\u5f55";
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < bulletins.length; i++) {
            text.append(bulletins[i][0]).append('`').append(i + 1).append("`2012-01-01`2099-12-31`")
                    .append(bulletins[i][1]).append("`0\n");
        }
        String page = q.get("currentPage");
        return text.append(bulletins.length).append("`1`").append(bulletins.length).append('`')
                .append(page == null ? "1" : page).toString();
    }

    private String bulletin(String id) {
        for (int i = 0; i < bulletins.length; i++) {
            if (bulletins[i][0].equals(id)) {
                return id + "`" + bulletins[i][2];
            }
        }
        return "-1`\u516c\u544a\u4e0d\u5b58\u5728";
    }

    /**
     * The account's roles and the servers each can be transferred to: {@code
     * 1`n`{id`name`level`portrait}...`m`keys...`text}.
     */
    private String characters(Map<String, String> q) {
        String user = account(q.get("session"));
        if (user == null) {
            return "0`\u8bf7\u5148\u767b\u5f55";
        }
        World.Player p = server.world.player(user);
        if (p == null) {
            return "1`0`0`\u6ca1\u6709\u89d2\u8272";
        }
        return "1`1`" + p.id + "`" + p.name + "`" + p.level + "`" + LoginReplies.portrait(p) + "`1`"
                + ShiftReplies.target(p) + "`\u8f6c\u670d\u9700\u8981" + ShiftReplies.SHIFT_MILLIS / 60000L + "\u5206\u949f";
    }

    /** Type 102: starts moving the role to destServerKey; 1, or {@code 0`reason}. */
    private String moveData(Map<String, String> q) {
        String user = account(q.get("session"));
        World.Player p = user == null ? null : server.world.player(user);
        if (p == null || !String.valueOf(p.id).equals(q.get("characterID"))) {
            return "0`\u6ca1\u6709\u8fd9\u4e2a\u89d2\u8272";
        }
        String refused = ShiftReplies.start(p, q.get("destServerKey"));
        return refused == null ? "1" : "0`" + refused;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        String[] pairs = raw.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                q.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                q.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
        }
        return q;
    }
}
