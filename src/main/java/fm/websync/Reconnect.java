package fm.websync;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
* Specifies how clients should reconnect to the server following a disconnect.
*/
public enum Reconnect {
/**
* The client should retry the initial connect operation.
*/
Retry(1),
/**
* The client should perform a handshake operation.
*/
Handshake(2),
/**
* The client should not attempt to reconnect to the server.
*/
None(3);
private static final Map<Integer, Reconnect> lookup = new HashMap<Integer, Reconnect>();

static
{
	for (Reconnect e : EnumSet.allOf(Reconnect.class))
		lookup.put(e.getAssignedValue(), e);
}

private final int value;

private Reconnect(int value)
{
	this.value = value;
}
public int getAssignedValue(){return value;}

public static Reconnect getByAssignedValue(int assignedValue)
{
  return lookup.get(assignedValue);
}
}
