/*
 * Writes a packet to a stream and reads it back, checking that its type, serial and payload
 * survive the round trip.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class PacketTest
{
    @Test
    public void writtenPacketReadsBackWithTypeSerialAndPayload() throws Exception
    {
        byte[] payload = { 0, 1, 2, (byte) 0xFF, 0x41, 0x41, 0x7F };
        // A clone is passed so the original array is left to compare with what is read back.
        Packet packet = new Packet((short) 0x8110, payload.clone());
        // The serial is above the int range, so the check covers all 64 bits.
        packet.setSerial(123456789012L);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Packet.write(new DataOutputStream(bytes), packet, true);
        Packet back = Packet.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), true);

        // The header takes 20 bytes, so the 7-byte payload gives 27.
        assertEquals(20 + payload.length, bytes.size());
        assertEquals((short) 0x8110, back.getType());
        assertEquals(123456789012L, back.getSerial());
        assertArrayEquals(payload, back.getPayload());
    }
}
