/*
 * Lists the agent's states with codes 1 to 5 and converts between a state and its code through a
 * table filled once when the class loads. Codes follow declaration order, so Completing is
 * declared last and has the highest code, 5, even though it describes an agent that has already
 * completed. A code outside 1 to 5 finds no state.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

enum ICEAgentState {

  /**
   * 
   *  The agent is currently discovering and checking candidate pairs.
   * 

   */
  Running(1),

  /**
   * 
   *  The agent has completed discovering and checking candidate pairs
   *     successfully.
   * 

   */
  Completed(2),

  /**
   * 
   *  The agent has failed to discover and check candidate pairs.
   * 

   */
  Failed(3),

  /**
   * 
   *  The agent is not running.
   * 

   */
  Inactive(4),

  /**
   * 
   *  The agent has completed discovering and checking candidate pairs
   *     successfully, but is currently set to restart.
   * 

   */
  Completing(5);

  private final int value;
  private static final Map<Integer, ICEAgentState> lookup = new HashMap<Integer, ICEAgentState>();

  static {
    for (ICEAgentState e : EnumSet.allOf(ICEAgentState.class))
      lookup.put(e.getAssignedValue(), e);
  }

  private ICEAgentState(final int value) {
    this.value = value;
  }

  public int getAssignedValue() {
    return this.value;
  }

  public static ICEAgentState getByAssignedValue(final int assignedValue) {
    // Returns null for codes outside 1 to 5, such as 0 or 6.
    return (ICEAgentState)lookup.get(assignedValue);
  }
}
