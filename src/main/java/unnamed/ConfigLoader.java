/*
 * Parses a decimal string into a static count limit held by this class.
 */
package unnamed;

public final class ConfigLoader {
   private static int maxCount;


   public static void setMaxCount(String value ) {
      maxCount = Integer.parseInt(value);
   }
}
