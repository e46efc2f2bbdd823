/*
 * Keeps server endpoints and identifiers in static fields and derives URLs and keys from them and
 * from AppConfig.
 */
package unnamed;

public final class ServerConfig {
    public static String serverUrl;
    public static String[] serverHosts;
    public static String currentHost;
    public static String platformId;
    public static String clientId;
    public static String extraParam;
    private static int connectTimeout;

    public static void setServerBase(String baseUrl) {
        serverUrl = baseUrl + "/kingWapServer/HttpClient";
    }

    public static void setExtraParam(String param) {
        extraParam = param;
    }

    public static String getPasswordUrl() {
        if (currentHost == null) {
            currentHost = serverHosts[0];
        }
        String temp = currentHost;
        if (temp.startsWith("http://")) {
            temp = temp.substring("http://".length(), temp.length());
        }
        if (!temp.endsWith("/")) {
            temp = temp + "/";
        }
        return temp + "system/user/password.action";
    }

    public static int getStoredVersion() {
        return ThreadUtil.parseInt(AppConfig.getVersion());
    }

    public static long getStoredTimestamp() {
        return ThreadUtil.parseLong(AppConfig.getResVersion());
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    /**
     * String concatenation, not addition: "10" and "54" give "1054", the form MainMenu2 compares
     * against.
     */
    public static String getAuthKey() {
        return AppConfig.getResNum() + AppConfig.getTypeNum();
    }

    public static String getDeviceId() {
        return AppConfig.getChannelNum();
    }
}
