/*
 * Lists the three states of a check list with fixed integer codes; getByAssignedValue maps a code
 * back through a static map filled from every constant, returning null for an unknown code.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICECheckListState
{
  Running(1),
  Completed(2),
  Failed(3);

  private static final Map<Integer, ICECheckListState> lookup = new HashMap<Integer, ICECheckListState>();
  static
  {
    for (ICECheckListState instance : EnumSet.allOf(ICECheckListState.class))
    {
      lookup.put(instance.getAssignedValue(), instance);
    }
  }

  private final int value;
  ICECheckListState(int value)
  {
      this.value = value;
  }
  public int getAssignedValue()
  {
      return value;
  }
  public static ICECheckListState getByAssignedValue(int value)
  {
    return lookup.get(value);
  }
}
