/*
 * A String-to-Integer HashMap given its own type, with no added members.
 */
package fm;

import java.util.HashMap;

public class IntegerMap extends HashMap<String, Integer> {
	private static final long serialVersionUID = 1L;
}
