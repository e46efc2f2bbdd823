/*
 * Writes key, payload and channel number as UTF strings into the "data" buffer, returning its
 * bytes after closing it.
 */
package unnamed;

public final class DataLoader {
    public static byte[] loadData(String key, String payload) {
        DataReader.createOutput("data");
        DataReader.writeUTF("data", key);
        DataReader.writeUTF("data", payload);
        DataReader.writeUTF("data", AppConfig.getChannelNum());
        byte[] data = DataReader.toByteArray("data");
        DataReader.closeOutput("data");
        return data;
    }
}
