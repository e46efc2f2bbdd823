package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

import main.MainMIDlet;

/**
 * 平台工具类: 屏幕尺寸, 数字与文本检查, 日期时间, 日志, 矩形判断, 线程休眠, 打开网址与退出
 */
public final class ThreadUtil {
    /** 主Canvas, 由MainCanvas创建时设置 */
    public static Canvas canvas;

    /** 屏幕宽度, 取自MainCanvas记录的GameConstants */
    public static int getScreenWidth() {
        return GameConstants.screenWidth;
    }

    /** 屏幕高度 */
    public static int getScreenHeight() {
        return GameConstants.screenHeight;
    }

    /**
     * 是否全为数字. An empty or null text is not, and a sign is not a digit: "-1" gives false.
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 转为整数. Surrounding blanks are dropped and a leading '-' is read; text that is not a
     * number gives 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 转为长整数, with the same rules as parseInt. */
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /** 十六进制文本转为整数, e.g. "FF0000" gives 0xFF0000; text that is not hex gives 0. */
    public static int parseHex(String text) {
        try {
            return Integer.parseInt(text.trim(), 16);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 账号和密码只允许英文字母和数字; null or empty text fails. */
    public static boolean isValidText(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!(c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z')) {
                return false;
            }
        }
        return true;
    }

    /** UTF-8字节转为字符串; null stays null. */
    public static String bytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    /**
     * 用value替换text中pos处的一个字符(模板中的"#"). A negative pos, as indexOf gives when there
     * is no mark, leaves the text as it is.
     */
    public static String replaceAt(String text, int pos, String value) {
        if (pos < 0) {
            return text;
        }
        return text.substring(0, pos) + value + text.substring(pos + 1);
    }

    /**
     * 网址参数编码: UTF-8 bytes, with letters, digits and - _ . * kept and every other byte
     * written as % and two upper-case hex digits.
     */
    public static String encodeUrl(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    /** 字符串在数组中的位置, -1 if absent or the array is null. */
    public static int indexOf(String key, String[] items) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (key.equals(items[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** 本机当前时间(毫秒) */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 取时间的日期字段, field being a Calendar field (1 year, 2 month, 5 day, 11 hour, 12
     * minute, 13 second) in the local time zone. Months count from 1 here, as callers print and
     * compare them: January gives 1, not Calendar's 0.
     */
    public static int getDateField(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int value = calendar.get(field);
        return field == Calendar.MONTH ? value + 1 : value;
    }

    /** 打印日志 */
    public static void log(String message) {
        System.out.println(message);
    }

    /** 打印错误日志 */
    public static void logError(String message) {
        System.err.println(message);
    }

    /**
     * 点是否在矩形内. The left and top edges belong to the rectangle, the right and bottom ones
     * (x + w, y + h) do not.
     */
    public static boolean isInside(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /**
     * 两矩形的关系: 1 apart (no shared pixel; rectangles that only meet at an edge are apart),
     * 2 the first lies wholly inside the second, 4 they overlap otherwise. Callers draw on 2 or 4
     * and treat anything but 1 as visible or hit.
     */
    public static int rectRelation(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x1 >= x2 + w2 || x2 >= x1 + w1 || y1 >= y2 + h2 || y2 >= y1 + h1) {
            return 1;
        }
        if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
            return 2;
        }
        return 4;
    }

    /** 向上取整的除法, e.g. 240 and 32 give 8: the number of tiles that cover a length. */
    public static int ceilDiv(int a, int b) {
        return a / b + (a % b == 0 ? 0 : 1);
    }

    /** 线程休眠; an interruption is printed and ends the sleep early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** 线程休眠, ignoring an interruption. */
    public static void sleepSilently(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** 写入资源名称(资源请求包) */
    public static void writeResource(String name, DataOutputStream out) throws IOException {
        out.writeUTF(name);
    }

    /** 读出writeResource写入的名称 */
    public static String readString(DataInputStream in) throws IOException {
        return in.readUTF();
    }

    /** 用平台浏览器打开网址; a failed request is only logged. */
    public static void openUrl(String url) {
        try {
            MainMIDlet.instance().platformRequest(url);
        } catch (Exception e) {
            logError("openUrl failed: " + url);
        }
    }

    /** 退出程序 */
    public static void exitApp() {
        MainMIDlet.instance().quitApp();
    }
}
