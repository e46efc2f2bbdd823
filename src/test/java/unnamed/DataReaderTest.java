/*
 * Checks that DataReader reads typed values back from a byte buffer written under a string key,
 * and that named block stores keep their records across close and reopen. It also checks that a
 * block closed with closeBlockSection no longer exists.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DataReaderTest
{
    /** RMS calls go through MIDletBridge; give it an emulator that keeps record stores in memory. */
    @BeforeClass
    public static void installRecordStores()
    {
        Midp.start(null);
    }

    @Test
    public void valuesWrittenUnderAKeyReadBackUnderIt()
    {
        // One key names both the output written here and the input opened on its bytes;
        // toByteArray is taken before closeOutput ends that output.
        String key = "reqTest";
        DataReader.createOutput(key);
        DataReader.writeByte(key, (byte) -5);
        DataReader.writeShort(key, (short) -1234);
        DataReader.writeInt(key, 123456789);
        DataReader.writeLong(key, 9876543210123L);
        DataReader.writeBoolean(key, true);
        DataReader.writeUTF(key, "城池 city");
        byte[] data = DataReader.toByteArray(key);
        DataReader.closeOutput(key);

        DataReader.openBytes(data, key);
        // The reads must follow the write order (byte, short, int, long, boolean, UTF), since the
        // bytes carry no field tags.
        assertEquals(-5, DataReader.readByte2(key));
        assertEquals(-1234, DataReader.readShort2(key));
        assertEquals(123456789, DataReader.readInt2(key));
        assertEquals(9876543210123L, DataReader.readLong2(key));
        assertTrue(DataReader.readBoolean2(key));
        assertEquals("城池 city", DataReader.readUTF2(key));
        // A read past the end gives the default instead of throwing.
        assertEquals(0, DataReader.readInt2(key));
        DataReader.closeInput(key);
    }

    @Test
    public void blockRecordSurvivesCloseAndReopen()
    {
        String name = "test_block";
        byte[] record = { 1, 2, 3, (byte) 0xFF };
        // The store must not exist yet, so each test uses its own block name.
        assertFalse(DataReader.checkBlock(name));
        DataReader.openBlock(name);
        DataReader.writeBlock(name, 3, record);
        DataReader.closeBlock(name);

        assertTrue(DataReader.checkBlock(name));
        DataReader.openBlock(name);
        assertTrue(DataReader.hasBlockRecord(name, 3));
        assertArrayEquals(record, DataReader.readBlock(name, 3));
        // Only slot 3 was written, so slot 4 reads as absent.
        assertFalse(DataReader.hasBlockRecord(name, 4));
        DataReader.closeBlock(name);
    }

    @Test
    public void deletedBlockIsGone()
    {
        String name = "test_deleted";
        DataReader.openBlock(name);
        DataReader.writeBlock(name, 1, new byte[] { 7 });
        // closeBlockSection before closeBlock removes the block, so checkBlock reports false
        // afterwards.
        DataReader.closeBlockSection(name);
        DataReader.closeBlock(name);
        assertFalse(DataReader.checkBlock(name));
    }
}
