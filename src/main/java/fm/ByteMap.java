package fm;

import java.util.HashMap;

///
/// Represents a basic map of string keys to <b>byte</b> values.
///
public class ByteMap extends HashMap<String, Byte>
{
    private static final long serialVersionUID = 1;
}
