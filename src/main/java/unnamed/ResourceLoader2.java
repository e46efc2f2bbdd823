/*
 * Requests numbered resources over a SocketClient and collects the replies in resourceQueue.
 * setFlag sends a type 256 request and marks the id with an empty-string placeholder; getDrawable
 * first drains received packets, storing each parsed Resource under its id, then hands out and
 * removes the entry for the asked id once it is a Resource. Each request and ping carries the
 * serial of the last packet received.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public final class ResourceLoader2 implements SaveStore {
    private static long lastPacketId = 0L;
    private static SocketClient socket = new SocketClient();
    /**
     * Exceeding it only logs a message; entries are still added.
     */
    private static int cacheSize = 20;
    /** Requested resource ids: "" until the resource arrives, then the Resource itself. */
    private static Hashtable resourceQueue = new Hashtable();

    public void clearAll() {}

    /**
     * An id already queued, pending or arrived, sends nothing. The placeholder is only put after
     * the send succeeded, so a failed request is retried on the next call.
     */
    public void setFlag(int id, boolean refresh) {
        Integer key = new Integer(id);
        Hashtable queue = resourceQueue;
        if (queue.containsKey(key)) {
            return;
        }

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            ThreadUtil.writeResource("" + id + ".dat", dos);
            Packet packet = new Packet((short) 256, bos.toByteArray());
            packet.setSerial(lastPacketId);
            socket.sendPacket(packet);
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        queue.put(key, "");
        GameState2.debugLog("socket请求资源：" + id + "共：" + queue.size());
    }

    public void saveRecord(String name, String payload, String extra, boolean encrypted) {}

    public byte[] loadRecord(String name) {
        return null;
    }

    public void deleteRecord(String name) {}

    public byte[] readSlot(int slot) {
        return null;
    }

    public Resource getDrawable(int id) {
        // The first packet taken may be of any type; the following ones come from
        // pollPacketByType. Each one updates lastPacketId.
        for (Packet packet = socket.pollPacket(); packet != null;
                packet = socket.pollPacketByType((short) 4352, true)) {
            lastPacketId = packet.getSerial();
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(packet.getPayload());
                DataInputStream dis = new DataInputStream(bais);
                // Payload layout: a name string that must be numeric, an int that is skipped, then
                // the Resource.
                if (packet.getType() == 4352) {
                    try {
                        String name = ThreadUtil.readString(dis).trim();
                        dis.readInt();
                        int numericId = 0;
                        try {
                            numericId = Integer.parseInt(name);
                        } catch (Exception e) {
                            dis.close();
                            // A non-numeric name skips this packet.
                            continue;
                        }

                        Resource resource = Resource.readResource(dis);
                        resource.id = (short) numericId;
                        Hashtable queue = resourceQueue;
                        if (queue.size() > cacheSize) {
                            GameState2.debugLog("通道资源缓冲溢出！" + queue.size());
                        }
                        queue.put(new Integer(resource.id), resource);
                        GameState2.debugLog("socket下载资源完成：" + numericId);
                    } catch (Exception e) {
                        GameState2.debugLog("下载资源出错：" + e.toString());
                    }
                }
                dis.close();
            } catch (Exception e) {
                GameState2.debugLog("解资源包时出错：" + e.toString());
            }
        }

        Integer key = new Integer(id);
        Object resource = resourceQueue.get(key);
        // The empty-string placeholder means the request is still pending.
        if (!(resource instanceof Resource)) {
            return null;
        }

        Resource result = (Resource) resourceQueue.get(key);
        if (result != null) {
            // Removing the entry lets a later setFlag request the same id again.
            resourceQueue.remove(key);
        }
        GameState2.debugLog("socket资源获取成功：" + id + "剩：" + resourceQueue.size());
        return result;
    }

    public void removeSlot(int id) {
        resourceQueue.remove(new Integer(id));
    }

    public static void sendPing() {
        // A type 0 packet with a single zero byte, stamped with the last received serial.
        Packet ping = new Packet((short) 0, new byte[]{0x00});
        ping.setSerial(lastPacketId);
        socket.sendPacket(ping);
    }
}
