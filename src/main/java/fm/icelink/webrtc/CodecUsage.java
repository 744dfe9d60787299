/*
 * Names the roles a codec can play, each with a power-of-two value, and maps a value back to its
 * constant.
 */
package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CodecUsage
{
  Encoder(1), Decoder(2), Packetizer(4);

  private final int value;
  private static final Map<Integer, CodecUsage> lookup = new HashMap<Integer, CodecUsage>();
  static {
    // Fills the reverse map once, when the class loads.
    for (CodecUsage item : EnumSet.allOf(CodecUsage.class))
      lookup.put(item.getAssignedValue(), item);
  }

  private CodecUsage(int value)
  {
    this.value = value;
  }

  public int getAssignedValue() {
    return this.value;
  }

  /**
   * Returns null for any value without its own constant, including combined values such as 3.
   */
  public static CodecUsage getByAssignedValue(int assignedValue) {
    return lookup.get(assignedValue);
  }
}
