/*
 * String-keyed HashMap of boxed floats, with serialVersionUID pinned to 1.
 */
package fm;

import java.util.HashMap;

public class FloatMap extends HashMap<String, Float> {
	private static final long serialVersionUID = 1L;
}
