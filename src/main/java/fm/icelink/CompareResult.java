package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
     * Represents a comparison result.
     */
public enum CompareResult {
	/**
	 * Indicates that both values are equal.
	 */
	Equal(1),
	
	/**
	 * Indicates that the first value is less than the second value.
	 */
	Negative(2),
	
	/**
	 * Indicates that the first value is greater than the second value.
	 */
	Positive(3);
	
	private static final Map<Integer, CompareResult> lookup
        = new HashMap<Integer, CompareResult>();
	static {
		for (CompareResult s : EnumSet.allOf(CompareResult.class))
			 lookup.put(s.getAssignedValue(), s);
	}
	
	private final int value;
	CompareResult(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the assigned value.
	 */
	public int getAssignedValue() {
		return value;
	}
	
	/**
	 * Returns the enum based on the assigned value.
	 * @param assignedValue Assigned value.
	 */
	public static CompareResult getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}
}
