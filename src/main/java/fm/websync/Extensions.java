package fm.websync;

import fm.StringExtensions;

import java.util.LinkedHashMap;

/**
 * The extension values of a message (the Bayeux "ext" object): names with JSON values.
 */
public class Extensions {
	private LinkedHashMap<String, String> _values = new LinkedHashMap<String, String>();
	private final Object _lock = new Object();

	public int getCount() {
		synchronized (_lock) {
			return _values.size();
		}
	}

	public String[] getNames() {
		synchronized (_lock) {
			return _values.keySet().toArray(new String[0]);
		}
	}

	/** The JSON value of the named extension, or null. */
	public String getValueJson(String name) {
		synchronized (_lock) {
			return _values.get(name);
		}
	}

	/** Sets the named extension's JSON value (null removes it); validate checks that it is JSON. */
	public void setValueJson(String name, String valueJson, boolean validate) throws Exception {
		if (StringExtensions.isNullOrEmpty(name)) {
			throw new Exception("name cannot be null.");
		}
		if (validate && valueJson != null && !fm.Serializer.isValidJson(valueJson)) {
			throw new Exception("The value is not valid JSON.");
		}
		synchronized (_lock) {
			if (valueJson == null) {
				_values.remove(name);
			} else {
				_values.put(name, valueJson);
			}
		}
	}

	/** A copy holding the same values. */
	public Extensions duplicate() {
		Extensions copy = new Extensions();
		synchronized (_lock) {
			copy._values = new LinkedHashMap<String, String>(_values);
		}
		return copy;
	}
}
