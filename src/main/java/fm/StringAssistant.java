/*
 * Static helpers: a null-or-blank test built on trim, and copying a slice of a string array into a
 * new array.
 */
package fm;

public class StringAssistant {
  public StringAssistant() {
  }

  public static boolean isNullOrWhiteSpace(final String str) {
    if (str == null) return true;
    return StringExtensions.isNullOrEmpty(str.trim());
  }

  public static String[] subArray(final String[] args, final int startIndex) {
    return StringAssistant.subArray(args, startIndex, ArrayExtensions.getLength(args) - startIndex);
  }

  /**
   * Throws if startIndex plus length runs past args or if length is negative.
   */
  public static String[] subArray(final String[] args, final int startIndex, final int length) { 
    final String[] tmp = new String[length];
    for (int x = 0; x < length; x++) {
      tmp[x] = args[startIndex + x];
    }
    return tmp;
  }
}
