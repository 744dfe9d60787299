/*
 * Gives each event kind a fixed integer code and maps codes back to constants. Before events use 1
 * to 9 and After events use 11 to 19, so each After code is its Before counterpart plus 10; for
 * example, BeforeSend is 5 and AfterSend is 15. A static block fills a shared HashMap from every
 * constant when the class loads, so getByAssignedValue works from the first use of the enum.
 */
package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *  Event types.
 * 

 */
public enum EventType {

  /**
   * 
   *  Before a binding is sent.
   * 

   */
  BeforeBinding(1),

  /**
   * 
   *  Before an allocation is sent.
   * 

   */
  BeforeAllocate(2),

  /**
   * 
   *  Before an allocation refresh is sent.
   * 

   */
  BeforeRefresh(3),

  /**
   * 
   *  Before a create-permission request is sent.
   * 

   */
  BeforeCreatePermission(4),

  /**
   * 
   *  Before data is sent over the server.
   * 

   */
  BeforeSend(5),

  /**
   * 
   *  Before data is received over the server.
   * 

   */
  BeforeReceive(6),

  /**
   * 
   *  Before a TCP connect is sent to a peer over the server.
   * 

   */
  BeforeConnect(7),

  /**
   * 
   *  Before a connection bind is sent to a peer over the server.
   * 

   */
  BeforeConnectionBind(8),

  /**
   * 
   *  Before a channel bind is sent.
   * 

   */
  BeforeChannelBind(9),

  /**
   * 
   *  After a binding is completed.
   * 

   */
  AfterBinding(11),

  /**
   * 
   *  After an allocation is completed.
   * 

   */
  AfterAllocate(12),

  /**
   * 
   *  After an allocation refresh is completed.
   * 

   */
  AfterRefresh(13),

  /**
   * 
   *  After a create-permission is completed.
   * 

   */
  AfterCreatePermission(14),

  /**
   * 
   *  After data is sent over the server.
   * 

   */
  AfterSend(15),

  /**
   * 
   *  After data is received over the server.
   * 

   */
  AfterReceive(16),

  /**
   * 
   *  After a TCP connect is sent to a peer over the server.
   * 

   */
  AfterConnect(17),

  /**
   * 
   *  After a connection bind is sent to a peer over the server.
   * 

   */
  AfterConnectionBind(18),

  /**
   * 
   *  After a channel bind is completed.
   * 

   */
  AfterChannelBind(19);

  private final int value;
  /**
   * Code-to-constant table that is written only by the static block below and only read after
   * that.
   */
  private static final Map<Integer, EventType> lookup = new HashMap<Integer, EventType>();

  static {
    // Every listed code is distinct, so no entry overwrites another.
    for (EventType e : EnumSet.allOf(EventType.class))
      lookup.put(e.getAssignedValue(), e);
  }

  private EventType(final int value) {
    this.value = value;
  }

  public int getAssignedValue() {
    return this.value;
  }

  public static EventType getByAssignedValue(final int assignedValue) {
    // Returns null rather than throwing for a code that no constant uses, such as 10 or 20.
    return (EventType)lookup.get(assignedValue);
  }
}
