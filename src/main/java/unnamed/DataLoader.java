package unnamed;

public final class DataLoader {
    /**
     * Writes key, payload and channel number into a temporary stream and returns the bytes; the
     * stream is closed after the bytes are taken.
     */
    public static byte[] loadData(String key, String payload) {
        StreamStore.createOutput("data");
        StreamStore.writeString("data", key);
        StreamStore.writeString("data", payload);
        StreamStore.writeString("data", AppConfig.getChannelNum());
        byte[] data = StreamStore.toByteArray("data");
        StreamStore.closeOutput("data");
        return data;
    }
}
