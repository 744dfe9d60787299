/*
 * Enumerates ICE candidate modes with integer codes and maps codes back to constants.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents an ICE candidate mode.
 */
public enum CandidateMode {

  Early(1),

  Late(2),

  /**
   * Shares code 2 with Late. The table fills in declaration order, so getByAssignedValue(2)
   * returns Default, and unknown codes return null.
   */
  Default(2);

  public int getAssignedValue() {
    return value;
  }

  public static CandidateMode getByAssignedValue(int value) {
    return lookup.get(value);
  }

  private final int value;

  private static final Map<Integer, CandidateMode> lookup = new HashMap<Integer, CandidateMode>();

  static {
    for (CandidateMode en : EnumSet.allOf(CandidateMode.class)) {
      lookup.put(en.getAssignedValue(), en);
    }
  }

  CandidateMode(int value) {
    this.value = value;
  }

}
