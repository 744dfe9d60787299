/*
 * Names the two agent roles, Controlling with code 1 and Controlled with code 2. It converts
 * between a role and its code through a table built once when the class loads.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICEAgentRole {

  /**
   * 
   *  Controlling agent.
   * 

   */
  Controlling(1),

  /**
   * 
   *  Controlled agent.
   * 

   */
  Controlled(2);

  private final int value;
  private static final Map<Integer, ICEAgentRole> lookup = new HashMap<Integer, ICEAgentRole>();

  static {
    for (ICEAgentRole e : EnumSet.allOf(ICEAgentRole.class))
      lookup.put(e.getAssignedValue(), e);
  }

  private ICEAgentRole(final int value) {
    this.value = value;
  }

  public int getAssignedValue() {
    return this.value;
  }

  public static ICEAgentRole getByAssignedValue(final int assignedValue) {
    // Returns null for any other code, such as 0.
    return (ICEAgentRole)lookup.get(assignedValue);
  }
}
