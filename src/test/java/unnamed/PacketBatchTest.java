/*
 * Checks that PacketBatch turns queued requests into one framed byte stream, and that it joins a
 * reply split into fragments. The flush test queues two requests and reads the result back field
 * by field. The merge test feeds three fragments for one id and checks what each call returns.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PacketBatchTest
{
    @Test
    public void flushWritesTheHeaderAndBothRequests() throws Exception
    {
        AppConfig.loadConfig();
        // Flushing first clears anything queued before, so the batch holds only the two requests
        // added below.
        PacketBatch.flush();
        PacketBatch.setBatchId(77L);
        PacketBatch.addPayload((short) 0x1110, new byte[0]);
        PacketBatch.addPayload((short) 0x1104, new byte[] {5, 6, 7});

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(PacketBatch.flush()));

        // version.num ` resNum typeNum ` channel.num, from the shipped config file
        assertEquals("103`103`0000100000", in.readUTF());
        // The request count follows the header string; every request after it is a long id, a
        // long, a short payload length, the short type and the payload.
        assertEquals(2, in.readByte());
        assertEquals(77L, in.readLong());
        assertEquals(0L, in.readLong());
        assertEquals(0, in.readShort());
        assertEquals((short) 0x1110, in.readShort());
        assertEquals(77L, in.readLong());
        assertEquals(0L, in.readLong());
        assertEquals(3, in.readShort());
        assertEquals((short) 0x1104, in.readShort());
        byte[] payload = new byte[3];
        in.readFully(payload);
        assertArrayEquals(new byte[] {5, 6, 7}, payload);
        // -1 shows there are no bytes after the second payload.
        assertEquals(-1, in.read());
        // A flush with nothing queued returns null.
        assertNull(PacketBatch.flush());
    }

    @Test
    public void replyInTwoFragmentsIsJoined()
    {
        long fragmentId = 9001L;

        assertArrayEquals(new byte[] {1, 2}, PacketBatch.merge(fragmentId, new byte[] {1, 2}, true));
        assertArrayEquals(new byte[] {1, 2, 3}, PacketBatch.merge(fragmentId, new byte[] {3}, false));
        // the last fragment frees the slot, so the id starts afresh
        assertArrayEquals(new byte[] {4}, PacketBatch.merge(fragmentId, new byte[] {4}, false));
    }
}
