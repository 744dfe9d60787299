/*
 * Lists the four states of a candidate pair's connectivity check, each tied to a fixed integer
 * code; a static map built from all the constants lets getByAssignedValue turn a code back into
 * its state, returning null for an unknown code.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICECandidatePairState
{
  Waiting(1),
  InProgress(2),
  Succeeded(3),
  Failed(4);

  private static final Map<Integer, ICECandidatePairState> lookup = new HashMap<Integer, ICECandidatePairState>();
  static
  {
    for (ICECandidatePairState instance : EnumSet.allOf(ICECandidatePairState.class))
    {
      lookup.put(instance.getAssignedValue(), instance);
    }
  }

  private final int value;
  ICECandidatePairState(int value)
  {
      this.value = value;
  }
  public int getAssignedValue()
  {
      return value;
  }
  public static ICECandidatePairState getByAssignedValue(int value)
  {
    return lookup.get(value);
  }
}
