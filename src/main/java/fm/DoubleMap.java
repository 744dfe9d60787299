/*
 * Named HashMap from string keys to boxed doubles, with a fixed serialVersionUID.
 */
package fm;

import java.util.HashMap;

public class DoubleMap extends HashMap<String, Double> {
	private static final long serialVersionUID = 1L;
}
