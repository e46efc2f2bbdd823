/* Part of the stand-in for the game's servers: see GameServer. */
package server;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A request payload being read, big-endian as the client's DataReader writes it. A read past the
 * end throws, and the request is then answered as one the server cannot read.
 */
final class In {
    private final DataInputStream data;

    In(byte[] payload) {
        data = new DataInputStream(new ByteArrayInputStream(payload));
    }

    int b() throws IOException {
        return data.readByte();
    }

    int s() throws IOException {
        return data.readShort();
    }

    int i() throws IOException {
        return data.readInt();
    }

    long l() throws IOException {
        return data.readLong();
    }

    boolean z() throws IOException {
        return data.readBoolean();
    }

    String utf() throws IOException {
        return data.readUTF();
    }

    byte[] bytes(int n) throws IOException {
        byte[] v = new byte[n];
        data.readFully(v);
        return v;
    }

    boolean more() throws IOException {
        return data.available() > 0;
    }
}
