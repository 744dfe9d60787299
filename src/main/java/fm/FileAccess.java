/*
 * File access modes with codes 1 and 2; a map built from every constant at class load backs
 * getByAssignedValue, which returns null for unknown codes like 3.
 */
package fm;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FileAccess
{
	Read(1),
	Write(2);
	
	private final int value;
	private static final Map<Integer, FileAccess> lookup = new HashMap<Integer, FileAccess>();
	
	static
	{
		for (FileAccess item : EnumSet.allOf(FileAccess.class))
			lookup.put(item.getAssignedValue(), item);
	}
	
	private FileAccess(int i) { value = i; }
	public int getAssignedValue() { return value; }
	public static FileAccess getByAssignedValue(int i) { return lookup.get(i); }
}
