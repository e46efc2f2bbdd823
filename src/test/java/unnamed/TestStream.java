/*
 * Builds a byte stream from DataOutputStream's big-endian encodings through one chainable writer
 * per type, then hands the bytes to DataReader under a key. Callers write fields in the order the
 * reader will consume them.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Test helper: writes a stream in DataOutputStream order and opens it in DataReader under a key.
 */
final class TestStream {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * writeByte keeps each int's low 8 bits, and s below keeps the low 16.
     */
    TestStream b(int... values) throws IOException {
        for (int v : values) out.writeByte(v);
        return this;
    }

    TestStream s(int... values) throws IOException {
        for (int v : values) out.writeShort(v);
        return this;
    }

    TestStream i(int... values) throws IOException {
        for (int v : values) out.writeInt(v);
        return this;
    }

    TestStream l(long... values) throws IOException {
        for (long v : values) out.writeLong(v);
        return this;
    }

    /**
     * writeUTF puts a two-byte length before each string.
     */
    TestStream u(String... values) throws IOException {
        for (String v : values) out.writeUTF(v);
        return this;
    }

    TestStream z(boolean... values) throws IOException {
        for (boolean v : values) out.writeBoolean(v);
        return this;
    }

    /**
     * toByteArray copies what has been written so far, so later writes do not reach the opened
     * stream; the key is returned so that a call can use it inline.
     */
    String open(String key) {
        DataReader.openBytes(bytes.toByteArray(), key);
        return key;
    }
}
