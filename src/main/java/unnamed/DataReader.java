/*
 * Keeps named binary streams, HTTP loaders and record stores in static tables keyed by
 * caller-chosen strings, so callers pass a key instead of holding the objects. Input streams come
 * from classpath resources or byte arrays and are read with DataInputStream's big-endian
 * primitives. Each output key pairs a DataOutputStream with its ByteArrayOutputStream, so
 * toByteArray can return what was written. Loaders are started by storeResource, polled with
 * hasEntry and drained with getEntryBytes, and block stores are opened with openBlock before use.
 * Read and write failures are printed and turned into zero, false, empty or null results instead
 * of being thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public final class DataReader {
    /**
     * Key to input stream, filled by openResource and openBytes and emptied by closeInput; opening
     * a key again replaces the entry, and the earlier stream is not closed here.
     */
    private static Hashtable inputs = new Hashtable();
    /**
     * Key to data writer; byteOutputs holds the buffer under the same key, and both are set by
     * createOutput and dropped by closeOutput.
     */
    private static Hashtable outputs = new Hashtable();
    private static Hashtable byteOutputs = new Hashtable();
    /**
     * Name to HttpLoader, reused by every storeResource call for that name until removeEntry drops
     * it.
     */
    private static Hashtable streams = new Hashtable();
    /**
     * Set by storeResource, initCompression or setCompressionMode, so HttpLoader.probeProxy runs
     * at most once through these methods.
     */
    private static boolean initialized;
    private static Hashtable recordStores = new Hashtable();

    /**
     * Opens the resource only to test for it and closes it at once; a missing resource or an
     * exception from the lookup or close both give false.
     */
    public static boolean resourceExists(String path) {
        boolean found = false;
        try {
            InputStream resourceAsStream;
            if ((resourceAsStream = DataReader.class.getResourceAsStream(path)) != null) {
                found = true;
                resourceAsStream.close();
            }
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
        }
        return found;
    }

    /**
     * A missing resource stores nothing, so a stream already under the key stays in place and an
     * unused key reads as defaults.
     */
    public static void openResource(String path, String key) {
        InputStream resourceAsStream = DataReader.class.getResourceAsStream(path);
        DataInputStream stream = null;
        if (resourceAsStream != null) {
            stream = new DataInputStream(resourceAsStream);
        }
        if (stream != null) {
            inputs.put(key, stream);
        }
    }

    /**
     * A null array makes the ByteArrayInputStream constructor throw, and nothing here catches it.
     */
    public static void openBytes(byte[] data, String key) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        inputs.put(key, stream);
    }

    /**
     * Each call starts a new empty buffer under the key, discarding anything written earlier.
     */
    public static void createOutput(String key) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        byteOutputs.put(key, buffer);
        outputs.put(key, out);
    }

    /**
     * An unopened key makes inputs.get return null; the resulting exception is caught and 0 comes
     * back, the same as at end of stream, so callers cannot tell the two apart.
     */
    public static byte readByte2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readByte();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return 0;
        }
    }

    public static short readShort2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readShort();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return 0;
        }
    }

    public static int readInt2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readInt();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return 0;
        }
    }

    public static long readLong2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readLong();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return 0L;
        }
    }

    public static boolean readBoolean2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readBoolean();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a two-byte length followed by modified UTF-8, the form writeUTF produces; any failure
     * gives an empty string.
     */
    public static String readUTF2(String key) {
        try {
            DataInputStream stream;
            return (stream = (DataInputStream) inputs.get(key)).readUTF();
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * readFully blocks until the whole array is filled; if the stream ends first, the EOFException
     * is printed and the array keeps the bytes that did arrive.
     */
    public static void readBytesInto(String key, byte[] bytes) {
        try {
            DataInputStream stream;
            (stream = (DataInputStream) inputs.get(key)).readFully(bytes);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    // Reads the rest of the stream; returns null if it fills the whole buffer.
    public static byte[] readAllBytes(String key) {
        try {
            DataInputStream stream = (DataInputStream) inputs.get(key);
            byte[] data = new byte[204800];
            int total = 0;
            // The first read fills from index 0 and each later read continues at total with the
            // room that is left. For a 300-byte stream, read returns 300, total becomes 300, the
            // next read returns -1 and the loop ends.
            for (int read = stream.read(data); read >= 0 && (total += read) < data.length; read = stream.read(data, total, data.length - total)) ;
            // A stream of exactly 204800 bytes also gets null, because the loop stops once the
            // buffer is full without checking for more data.
            if (total >= data.length) return null;
            byte[] result = new byte[total];
            System.arraycopy(data, 0, result, 0, result.length);
            return result;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps only the low 8 bits; for an unknown key the exception is caught and the value is
     * dropped, as in every write method here.
     */
    public static void writeByte(String key, byte value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeByte(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    public static void writeShort(String key, short value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeShort(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    public static void writeInt(String key, int value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeInt(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    public static void writeLong(String key, long value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeLong(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    public static void writeBoolean(String key, boolean value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeBoolean(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * No length prefix is written, so the reader must already know the size, for example by
     * passing a sized array to readBytesInto.
     */
    public static void writeBytes(String key, byte[] data) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).write(data);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Writes a two-byte length before the bytes; a string whose encoded form exceeds 65535 bytes
     * throws UTFDataFormatException, which is caught and printed.
     */
    public static void writeUTF(String key, String value) {
        try {
            DataOutputStream stream;
            (stream = (DataOutputStream) outputs.get(key)).writeUTF(value);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * DataOutputStream writes straight through to the buffer, so no flush is needed; the result is
     * a copy of everything written so far, and null for a key without a buffer.
     */
    public static byte[] toByteArray(String key) {
        ByteArrayOutputStream buffer;
        if ((buffer = (ByteArrayOutputStream) byteOutputs.get(key)) != null) return buffer.toByteArray();
        return null;
    }

    /**
     * close runs before remove, so if close throws, the key stays in the table.
     */
    public static void closeInput(String key) {
        if (inputs.containsKey(key)) try {
            DataInputStream stream;
            (stream = (DataInputStream) inputs.get(key)).close();
            inputs.remove(key);
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * Removes the buffer as well, so call toByteArray before this or the written data is lost.
     */
    public static void closeOutput(String key) {
        try {
            if (outputs.containsKey(key)) {
                DataOutputStream stream;
                (stream = (DataOutputStream) outputs.get(key)).close();
                outputs.remove(key);
            }
            if (byteOutputs.containsKey(key)) {
                ByteArrayOutputStream buffer;
                (buffer = (ByteArrayOutputStream) byteOutputs.get(key)).close();
                byteOutputs.remove(key);
            }
            return;
        } catch (Exception ex) {
            Exception error = ex;
            ex.printStackTrace();
            return;
        }
    }

    /**
     * The first call with a non-null path runs the proxy probe; after that, each call starts a
     * request for key on the loader kept under name.
     */
    public static void storeResource(String name, String key, byte[] data, String path) {
        if (!initialized && path != null) {
            HttpLoader.probeProxy(path);
            int index = 0;
            initialized = true;
        }
        HttpLoader loader = null;
        Object existing;
        if ((existing = streams.get(name)) != null) loader = (HttpLoader) existing;
        else {
            loader = new HttpLoader(25600);
            streams.put(name, loader);
        }
        // No payload means a plain request, otherwise the bytes are sent.
        if (data == null) {
            loader.requestGet(key);
            return;
        }
        loader.requestPost(key, data);
    }

    /**
     * The first call returns the probe's result; later calls return 0 when the proxy is enabled
     * and 1 otherwise, which is not the numbering getCompressionMode uses.
     */
    public static int initCompression(String name) {
        if (!initialized) {
            int result = HttpLoader.probeProxy(name);
            initialized = true;
            return result;
        }
        if (HttpLoader.proxyEnabled) return 0;
        return 1;
    }

    /**
     * Only 1 (disabled) and 2 (enabled) are accepted; other values change nothing. Setting a mode
     * also prevents any later probe.
     */
    public static void setCompressionMode(int mode) {
        if (mode == 1 || mode == 2) {
            HttpLoader.proxyEnabled = mode == 2;
            HttpLoader.proxyConfigured = true;
            initialized = true;
        }
    }

    /**
     * Returns 0 while no mode has been configured, else the same 1 or 2 that setCompressionMode
     * accepts.
     */
    public static int getCompressionMode() {
        if (HttpLoader.proxyConfigured) {
            if (HttpLoader.proxyEnabled) return 2;
            return 1;
        }
        return 0;
    }

    /**
     * True only when a loader exists for the name, is not busy and holds a non-null response.
     */
    public static boolean hasEntry(String name) {
        Object existing;
        if ((existing = streams.get(name)) != null) {
            HttpLoader loader;
            if (!(loader = (HttpLoader) existing).isBusy() && loader.getResponse() != null) return true;
            return false;
        }
        return false;
    }

    /**
     * The loader stays registered after its response is taken, so later requests under the same
     * name reuse it.
     */
    public static byte[] getEntryBytes(String name) {
        if (!hasEntry(name)) return null;
        Object existing;
        if ((existing = streams.get(name)) != null) return ((HttpLoader) existing).takeResponse();
        return null;
    }

    /**
     * Stops the loader and forgets it, so the next storeResource with this name creates a fresh
     * one.
     */
    public static void removeEntry(String name) {
        Object existing;
        if ((existing = streams.get(name)) != null) {
            ((HttpLoader) existing).stop();
            streams.remove(name);
        }
    }

    /**
     * Opens a temporary helper just to test for the store and closes it at once; nothing is added
     * to recordStores.
     */
    public static boolean checkBlock(String name) {
        RecordStoreHelper store;
        boolean exists = (store = new RecordStoreHelper(name)).openStore(name);
        store.closeStore();
        return exists;
    }

    /**
     * A second call with the same name keeps the existing helper and does nothing.
     */
    public static void openBlock(String name) {
        if (!recordStores.containsKey(name)) {
            RecordStoreHelper store;
            (store = new RecordStoreHelper(name)).createStore();
            recordStores.put(name, store);
        }
    }

    public static boolean hasBlockRecord(String name, int index) {
        if (recordStores.containsKey(name)) {
            RecordStoreHelper store;
            return (store = (RecordStoreHelper) recordStores.get(name)).hasRecord(index);
        }
        return false;
    }

    /**
     * Deletes the underlying store but leaves the helper registered; closeBlock is still needed to
     * remove it.
     */
    public static void closeBlockSection(String name) {
        if (recordStores.containsKey(name)) {
            RecordStoreHelper store;
            (store = (RecordStoreHelper) recordStores.get(name)).deleteStore();
        }
    }

    public static void closeBlock(String name) {
        if (recordStores.containsKey(name)) {
            RecordStoreHelper store;
            (store = (RecordStoreHelper) recordStores.get(name)).closeStore();
            recordStores.remove(name);
        }
    }

    /**
     * A name that was never opened with openBlock is silently ignored; readBlock returns null in
     * that case.
     */
    public static void writeBlock(String name, int index, byte[] data) {
        if (recordStores.containsKey(name)) {
            RecordStoreHelper store;
            (store = (RecordStoreHelper) recordStores.get(name)).writeRecord(index, data);
        }
    }

    public static byte[] readBlock(String name, int index) {
        byte[] data = null;
        if (recordStores.containsKey(name)) {
            RecordStoreHelper store;
            data = (store = (RecordStoreHelper) recordStores.get(name)).readRecord(index);
        }
        return data;
    }
}
