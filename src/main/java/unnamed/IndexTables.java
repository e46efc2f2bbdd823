/*
 * Three static package-private tables, with no methods.
 */
package unnamed;

/** 静态数据表 */
final class IndexTables
{
    static short[] shortTable;
    static String[][] stringGrid;
    static byte[][] byteGrid;
}
