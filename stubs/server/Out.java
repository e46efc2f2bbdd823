/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A reply payload being written, big-endian as the client's DataReader reads it (DataOutputStream:
 * UTF = writeUTF, boolean = one byte). Each method returns this, so a layout reads as one chain.
 */
final class Out {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream data = new DataOutputStream(bytes);

    Out b(int v) {
        try {
            data.writeByte(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Out s(int v) {
        try {
            data.writeShort(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Out i(int v) {
        try {
            data.writeInt(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Out l(long v) {
        try {
            data.writeLong(v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Out z(boolean v) {
        return b(v ? 1 : 0);
    }

    Out utf(String v) {
        try {
            data.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    Out raw(byte[] v) {
        bytes.write(v, 0, v.length);
        return this;
    }

    byte[] toBytes() {
        return bytes.toByteArray();
    }
}
