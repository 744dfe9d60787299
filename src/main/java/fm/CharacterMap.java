package fm;

import java.util.HashMap;

///
/// Represents a basic map of string keys to <b>character</b> values.
///
public class CharacterMap extends HashMap<String, Character>
{
    private static final long serialVersionUID = 1;
}
