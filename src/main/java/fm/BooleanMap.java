package fm;

import java.util.HashMap;

///
/// Represents a basic map of string keys to boolean values.
///
public class BooleanMap extends HashMap<String, Boolean>
{
    private static final long serialVersionUID = 1;
}
