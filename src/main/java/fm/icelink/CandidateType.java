package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains the address types of an ICE candidate.
 */
public enum CandidateType {

  /**
   * A private (internal) address. (a.k.a. host candidate)
   */
  Private(1),

  /**
   * A public (external, NAT-assigned) address. (a.k.a. Server Reflexive)
   */
  Public(2),

  /**
   * An address assigned to a TURN relay.
   */
  Relay(4),

  /**
   * An alias of Relay.
   */
  Relayed(4);

  public int getAssignedValue() {
    return value;
  }

  public static CandidateType getByAssignedValue(int value) {
    return lookup.get(value);
  }

  private final int value;

  private static final Map<Integer, CandidateType> lookup = new HashMap<Integer, CandidateType>();

  static {
    for (CandidateType en : EnumSet.allOf(CandidateType.class)) {
      lookup.put(en.getAssignedValue(), en);
    }
  }

  CandidateType(int value) {
    this.value = value;
  }

}
