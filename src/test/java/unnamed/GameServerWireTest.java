package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import server.GameServer;

/**
 * The stand-in on the wire, as the client's batches reach it: mail sent after the passport and
 * account login lands in the sent box, and the sent box's list, longer than one HTTP reply may
 * be, comes back cut, its rest fetched with the fragment id as PacketPoller asks for it.
 */
public class GameServerWireTest {
    private String base;
    private long batchId;

    @Test
    public void sentMailFillsTheSentBoxWhoseLongListComesInFragments() throws IOException {
        GameServer server = GameServer.start(0);
        try {
            login(server, "wire");

            char[] fill = new char[12000];
            for (int i = 0; i < 3; i++) {
                Arrays.fill(fill, (char) ('a' + i));
                ByteArrayOutputStream mail = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(mail);
                out.writeByte(0);
                out.writeUTF("\u5173\u7fbd");
                out.writeUTF(new String(fill));
                out.writeUTF("text " + i);
                assertEquals(0, ((byte[]) post(0, 0x1118, mail.toByteArray()).get(0)[2])[0]);
            }

            Object[] first = post(0, 0x111A, new byte[] {1}).get(0);
            assertEquals(0x811A, first[0]);
            assertTrue("cut at the reply limit", (Boolean) first[3]);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            whole.write((byte[]) first[2]);
            Object[] part = first;
            while ((Boolean) part[3]) {
                part = post((Long) part[1], 0x811A, new byte[0]).get(0);
                whole.write((byte[]) part[2]);
            }
            DataInputStream list = new DataInputStream(new ByteArrayInputStream(whole.toByteArray()));
            assertEquals(3, list.readByte());
            for (int i = 2; i >= 0; i--) {
                list.readLong();
                assertEquals(32, list.readByte());
                assertEquals("\u5173\u7fbd", list.readUTF());
                Arrays.fill(fill, (char) ('a' + i));
                assertEquals(new String(fill), list.readUTF());
                list.readLong();
                list.readByte();
            }
        } finally {
            server.stop();
        }
    }

    /** The passport and account login of a player of the stand-in's own, as the client sends them. */
    void login(GameServer server, String user) throws IOException {
        login(server, user, "pw");
    }

    /** The same with the account's password (another device of a player logged in by keys). */
    void login(GameServer server, String user, String password) throws IOException {
        assertEquals(0, account(server, user, password));
    }

    /** The same, the account login's result (0x8000): 1 and 2 a newcomer's monarch or country to make or choose. */
    int account(GameServer server, String user, String password) throws IOException {
        base = "http://127.0.0.1:" + server.port();
        String login = get("/common/area/list.action?username=" + user + "&password=" + password + "&cVersion=103");
        String[] header = login.split("\n")[0].split("`");
        assertEquals(user, header[1]);

        List<Object[]> replies = post(0, 0x1001, utf(user, header[0], "0000100000"));
        assertEquals(0x8001, replies.get(0)[0]);
        batchId = new DataInputStream(new ByteArrayInputStream((byte[]) replies.get(0)[2], 1, 8)).readLong();
        assertEquals(0x8000, replies.get(1)[0]);
        return ((byte[]) replies.get(1)[2])[0];
    }

    /** Another player, logged in on the wire, says a line in a chat channel (0x1112) to a target id. */
    static void say(GameServer server, String user, int channel, long target, String text) throws IOException {
        GameServerWireTest other = new GameServerWireTest();
        other.login(server, user);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(line);
        out.writeShort(channel);
        out.writeByte(0);
        out.writeLong(target);
        out.writeUTF(text);
        assertEquals(0x8112, other.post(0, 0x1112, line.toByteArray()).get(0)[0]);
    }

    private String get(String path) throws IOException {
        InputStream in = new URL(base + path).openStream();
        return new String(readAll(in), "UTF-8");
    }

    /** A request, its fields written in order (byte, short, int, long, UTF); its first reply's payload. */
    DataInputStream ask(int code, Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Byte) {
                out.writeByte((Byte) f);
            } else if (f instanceof Short) {
                out.writeShort((Short) f);
            } else if (f instanceof Integer) {
                out.writeInt((Integer) f);
            } else if (f instanceof Long) {
                out.writeLong((Long) f);
            } else {
                out.writeUTF((String) f);
            }
        }
        return new DataInputStream(new ByteArrayInputStream((byte[]) post(0, code, bytes.toByteArray()).get(0)[2]));
    }

    /** One entry in PacketBatch's layout; the replies as {type, fragId, payload, more}. */
    List<Object[]> post(long fragId, int type, byte[] payload) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeUTF("103`1003`0000100000");
        out.writeByte(1);
        out.writeLong(batchId);
        out.writeLong(fragId);
        out.writeShort(payload.length);
        out.writeShort(type);
        out.write(payload);
        HttpURLConnection http = (HttpURLConnection) new URL(base + "/kingWapServer/HttpClient").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toByteArray());
        byte[] reply = readAll(http.getInputStream());
        assertTrue(reply.length < 25600);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(reply));
        List<Object[]> packets = new ArrayList<Object[]>();
        for (int n = in.readByte(); n > 0; n--) {
            for (int m = in.readByte(); m > 0; m--) {
                in.readLong();
                long id = in.readLong();
                byte[] data = new byte[in.readShort()];
                int replyType = in.readShort() & 0xFFFF;
                boolean more = in.readBoolean();
                in.readFully(data);
                packets.add(new Object[] {replyType, id, data, more});
            }
        }
        return packets;
    }

    private static byte[] utf(String... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String v : values) {
            out.writeUTF(v);
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0;) {
            all.write(chunk, 0, n);
        }
        return all.toByteArray();
    }
}
