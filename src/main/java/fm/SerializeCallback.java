/*
 * A callback that takes an object and a string map; the base invoke does nothing.
 */
package fm;

import java.util.HashMap;

public class SerializeCallback<T> {
	public void invoke(T self, HashMap<String, String> data) { }
}
