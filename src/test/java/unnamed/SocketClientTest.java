/*
 * Drives SocketClient against a ServerSocket that the test listens on. The client's first packet
 * is read back and checked. The test then writes two packets and checks two things: polling by
 * type takes the later packet out of order, and plain polling yields what is left and then
 * nothing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class SocketClientTest
{
    /**
     * The shipped configuration points channel.socket at 127.0.0.1:18081, where the test answers in the server's place.
     */
    @Test
    public void packetsReadFromTheSocketAreQueuedAndPolledBack() throws Exception
    {
        // Loaded before the first send, since the address the client connects to comes from the
        // configuration.
        AppConfig.loadConfig();
        // Bound before the first send so that the client's connect finds a listener; a backlog of
        // 1 is enough for the single connection.
        ServerSocket server = new ServerSocket(18081, 1, InetAddress.getByName("127.0.0.1"));
        Socket peer = null;
        try
        {
            SocketClient client = new SocketClient();
            // The first send opens the connection and starts the reader thread.
            assertTrue(client.sendPacket(new Packet((short) 0x0100, new byte[] { 7, 8, 9 })));
            peer = server.accept();
            // The client's request is read with the same flag that the test later writes its
            // packets with.
            Packet request = Packet.read(new DataInputStream(peer.getInputStream()), true);
            assertEquals((short) 0x0100, request.getType());
            assertArrayEquals(new byte[] { 7, 8, 9 }, request.getPayload());

            Packet ping = new Packet((short) 0x0000, new byte[] { 0 });
            Packet reply = new Packet((short) 0x1100, new byte[] { 1, 2, 3, 4 });
            // The serial is checked after polling, to show that it travels with the packet through
            // the client's queue.
            reply.setSerial(42L);
            DataOutputStream out = new DataOutputStream(peer.getOutputStream());
            Packet.write(out, ping, true);
            Packet.write(out, reply, true);
            out.flush();

            // The resource reply is taken first although the ping came before it.
            Packet polled = null;
            // The reader thread queues packets at its own pace, so this polls every 20 ms for at
            // most 5 s and stops at the first non-null result.
            for (long end = System.currentTimeMillis() + 5000L; polled == null
                    && System.currentTimeMillis() < end; Thread.sleep(20L))
                polled = client.pollPacketByType((short) 0x1100, true);
            assertNotNull("no reply was queued", polled);
            assertEquals((short) 0x1100, polled.getType());
            assertEquals(42L, polled.getSerial());
            assertArrayEquals(new byte[] { 1, 2, 3, 4 }, polled.getPayload());

            // The ping stays queued after the typed poll and comes out of the plain poll; a second
            // plain poll finds the queue empty.
            assertEquals((short) 0x0000, client.pollPacket().getType());
            assertNull(client.pollPacket());
        }
        finally
        {
            // peer is still null if accept was never reached.
            if (peer != null)
                peer.close();
            server.close();
        }
    }
}
