/*
 * Seven static package-private tables, with no methods.
 */
package unnamed;

/** 静态数据表 */
final class ResourceTables
{
    static short[] shortValues;
    static String[] stringValues;
    static byte[] byteValues;
    static byte[][] byteGridA;
    static byte[][] byteGridB;
    static byte[][] byteGridC;
    static String[][] stringGrid;
}
