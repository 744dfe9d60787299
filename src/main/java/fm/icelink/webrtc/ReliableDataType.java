package fm.icelink.webrtc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/** 
 * The reliable data type of data received on a data channel.
 */
public enum ReliableDataType
{
    /** 
     * A string of data received on a data channel.
     */
    String(0x01),

    /** 
     * A byte array of data received on a data channel.
     */
    Binary(0x02);

    private static final Map<Integer, ReliableDataType> lookup = new HashMap<Integer, ReliableDataType>();

    static
    {
        for (ReliableDataType reliabledatatype : EnumSet.allOf(ReliableDataType.class))
        {
            lookup.put(reliabledatatype.getAssignedValue(), reliabledatatype);
        }
    }

    private final int value;

    /** 
     * Gets the numeric value of the enum.
     */
    public int getAssignedValue()
    {
        return value;
    }

    ReliableDataType(int value)
    {
        this.value = value;
    }

    /** 
     * Gets the reliable data type matching the input numeric value.
     */
    public static ReliableDataType getByAssignedValue(int value)
    {
        return lookup.get(value);
    }

}
