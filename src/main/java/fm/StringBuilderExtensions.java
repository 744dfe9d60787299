/*
 * Static wrappers over StringBuilder that return the same builder for chaining. They take a start
 * index plus a count and convert it to the end index that Java's methods expect.
 */
package fm;

public class StringBuilderExtensions {
  public StringBuilderExtensions() {
  }

  public static StringBuilder append(final StringBuilder sb, final String value) {
    sb.append(value);
    return sb;
  }

  public static StringBuilder append(final StringBuilder sb, final char value) {
    sb.append(value);
    return sb;
  }

  public static StringBuilder append(final StringBuilder sb, final String value, final int startIndex, final int count) {
    sb.append(value, startIndex, startIndex + count);
    return sb;
  }

  public static int getLength(final StringBuilder sb) {
    return sb.length();
  }

  /**
   * For example, remove(sb, 2, 3) deletes indices 2 through 4.
   */
  public static StringBuilder remove(final StringBuilder sb, final int startIndex, final int length) {
    sb.delete(startIndex, startIndex + length);
    return sb;
  }

  /**
   * Throws if startIndex + length exceeds the builder's length.
   */
  public static String substring(final StringBuilder sb, final int startIndex, final int length) {
    return sb.substring(startIndex, startIndex + length);
  }
}
