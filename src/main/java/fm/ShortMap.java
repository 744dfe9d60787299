/*
 * Names a HashMap from String keys to boxed Short values.
 */
package fm;

import java.util.HashMap;

public class ShortMap extends HashMap<String, Short> {
	private static final long serialVersionUID = 1L;
}
