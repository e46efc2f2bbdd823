/*
 * Maintains one socket connection, opened lazily by the first sendPacket, and a reader thread
 * (run) that parses incoming packets into a FIFO buffer. Composite packets are unpacked
 * recursively so only their nested packets reach the buffer; callers take packets out with
 * pollPacket or pollPacketByType. Access to the output stream and to the buffer is guarded by two
 * boolean flags that are spin-waited on in 50 ms steps for up to 30 s; when the wait times out the
 * caller proceeds anyway.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class SocketClient implements Runnable {
    private static final short PACKET_COMPOSITE = (short) 0x4100;
    private static final short PACKET_RESPONSE = (short) 0x1100;

    private SocketConnection connection;
    private DataOutputStream outputStream;
    private DataInputStream inputStream;

    /**
     * Cleared by closeConnection, which ends the run loop; sendPacket sets it again before
     * starting a new reader thread.
     */
    private boolean running;

    private boolean sendLocked;
    private boolean receiveLocked;
    /** DataReader that run() has read, oldest first, until a poll takes them. */
    private final Vector receiveBuffer = new Vector();

    /**
     * Nulling the streams makes the next sendPacket reconnect. The 300 ms sleep happens even when
     * there was nothing to close.
     */
    private void closeConnection() {
        running = false;
        if (connection != null) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                GameState2.debugLog("关闭SOCKET输出流连接时出现异常：" + (String) null);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                GameState2.debugLog("关闭SOCKET输入流连接时出现异常：" + (String) null);
            }
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                GameState2.debugLog("关闭SOCKET连接时出现异常：" + (String) null);
            }
            outputStream = null;
            inputStream = null;
            connection = null;
        }

        ThreadUtil.sleep(300L);
    }

    public void run() {
        // Any read or dispatch failure closes the connection, which also clears running, so this
        // thread ends and a later send starts a fresh one.
        while (running) {
            try {
                if (inputStream == null) {
                    ThreadUtil.sleep(300L);
                    continue;
                }
                Packet packet = Packet.read(inputStream, true);
                dispatchPacket(packet);
            } catch (Exception e) {
                GameState2.debugLog("SOCKET连接线程异常，连接关闭：" + e.toString() + " | " + (String) null);
                closeConnection();
            }
        }
    }

    public Packet pollPacket() {
        Packet result = null;
        // A timed-out wait does not stop the poll; the buffer is read and the flag released
        // regardless.
        if (!acquireReceiveLock()) {
            GameState2.debugLog("接收缓冲常规锁定失败，强制锁定：" + (String) null);
        }
        if (receiveBuffer.size() > 0) {
            result = (Packet) receiveBuffer.elementAt(0);
            receiveBuffer.removeElementAt(0);
        }
        receiveLocked = false;
        return result;
    }

    /**
     * Removes and returns the oldest buffered packet of type PACKET_RESPONSE (0x1100 = 4352), or
     * null when none is buffered.
     */
    public Packet pollPacketByType(short type, boolean matchSerial) {
        Packet result = null;
        if (!acquireReceiveLock()) {
            GameState2.debugLog("接收缓冲常规锁定失败，强制锁定：" + (String) null);
        }
        for (int i = 0; i < receiveBuffer.size(); i++) {
            Packet p = (Packet) receiveBuffer.elementAt(i);
            if (p != null && p.getType() == PACKET_RESPONSE) {
                result = p;
                receiveBuffer.removeElementAt(i);
                break;
            }
        }
        receiveLocked = false;
        return result;
    }

    /**
     * Returns false when writing fails; sendLocked is released in either case, so the next call
     * does not wait for it.
     */
    public boolean sendPacket(Packet packet) {
        // When the flag is held, it is rechecked every 50 ms for up to 30 s; on timeout the send
        // goes ahead without owning it.
        boolean locked = false;
        if (sendLocked) {
            long start = System.currentTimeMillis();
            do {
                // the flag is taken as soon as it has cleared
                if (!sendLocked) {
                    sendLocked = true;
                    locked = true;
                    break;
                }
                ThreadUtil.sleep(50L);
            } while (System.currentTimeMillis() - start <= 30000L);

            if (!locked) {
                GameState2.debugLog("异常发生！同步发送锁超时：" + (String) null);
            }
        } else {
            sendLocked = true;
            locked = true;
        }

        if (!locked) {
            GameState2.debugLog("发送流常规锁定失败，强制锁定：" + (String) null);
        }

        try {
            // Lazy connect: an absent output stream means no connection, so any leftover state is
            // closed, a new socket is opened to the configured URL with Nagle's delay off and
            // keepalive on, and a reader thread is started. A failed open is only logged.
            if (outputStream == null) {
                try {
                    closeConnection();
                    connection = (SocketConnection) Connector.open(AppConfig.getSocketUrl());
                    connection.setSocketOption(SocketConnection.DELAY, 0);
                    connection.setSocketOption(SocketConnection.KEEPALIVE, 1000);
                    outputStream = connection.openDataOutputStream();
                    inputStream = connection.openDataInputStream();
                    running = true;
                    new Thread(this).start();
                    GameState2.debugLog("socket连接成功开启：" + (String) null);
                } catch (Exception e) {
                    GameState2.debugLog("socket连接初始化失败：" + (String) null);
                }
            }

            Packet.write(outputStream, packet, true);
            outputStream.flush();
        } catch (Exception e) {
            GameState2.debugLog("发送数据包时发生异常：" + e.toString() + " | " + packet.getType() + " | " + (String) null);
            sendLocked = false;
            return false;
        }

        sendLocked = false;
        return true;
    }

    /**
     * Returns true straight away when the flag is clear; otherwise waits up to 30 s for it to
     * clear and takes it then, returning false when it never did.
     */
    private boolean acquireReceiveLock() {
        if (!receiveLocked) {
            receiveLocked = true;
            return true;
        }

        boolean locked = false;
        long start = System.currentTimeMillis();
        do {
            if (!receiveLocked) {
                receiveLocked = true;
                locked = true;
                break;
            }
            ThreadUtil.sleep(50L);
        } while (System.currentTimeMillis() - start <= 30000L);

        if (!locked) {
            GameState2.debugLog("异常发生！，同步接收锁超时：" + (String) null);
        }

        return locked;
    }

    private void dispatchPacket(Packet packet) {
        // Null packets are ignored without touching the flag.
        if (packet == null) {
            return;
        }

        if (!acquireReceiveLock()) {
            GameState2.debugLog("接收缓冲常规锁定失败，强制锁定：" + (String) null);
        }

        // A composite payload starts with a count byte followed by that many packets, each read
        // with false where top-level reads pass true. The receive flag is cleared before each
        // nested dispatch, since the recursive call acquires it again and would otherwise wait the
        // full 30 s.
        if (packet.getType() == PACKET_COMPOSITE) {
            ByteArrayInputStream bais = new ByteArrayInputStream(packet.getPayload());
            DataInputStream dis = new DataInputStream(bais);
            try {
                // At end of payload read returns -1, so the loop does not run.
                int count = dis.read();
                if (packet.getPayloadLength() > 0) {
                    for (int i = 0; i < count; i++) {
                        receiveLocked = false;
                        Packet nested = Packet.read(dis, false);
                        dispatchPacket(nested);
                    }
                }
            } catch (Exception e) {
                receiveLocked = false;
                GameState2.debugLog("组合包解包出错：" + (String) null);
                e.printStackTrace();
            }
        } else {
            // Ordinary packets are appended, keeping the buffer oldest first.
            receiveBuffer.addElement(packet);
        }

        receiveLocked = false;
    }
}
