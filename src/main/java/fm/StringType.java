/*
 * Enum of three string kinds with assigned integers 1 to 3, mapped back to their constants by a
 * static lookup table.
 */
package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum StringType {
  None(1),
  Single(2),
  Double(3);

  private static final Map<Integer,StringType> lookup = new HashMap<Integer,StringType>();

  static {
    for (final StringType item : EnumSet.allOf(StringType.class)) {
      StringType.lookup.put(item.getAssignedValue(), item);
    }
  }

  private final int value;

  private StringType(final int value) {
    this.value = value;
  }

  public int getAssignedValue() {
    return this.value;
  }

  /**
   * Returns null for any value other than 1, 2 or 3.
   */
  public static StringType getByAssignedValue(final int i) {
    return StringType.lookup.get(i);
  }
}
