/*
 * Names a HashMap from String keys to boxed Long values.
 */
package fm;

import java.util.HashMap;

public class LongMap extends HashMap<String, Long> {
	private static final long serialVersionUID = 1L;
}
