/*
 * Keeps a per-object string-keyed property bag, with every read and write of the map reference
 * done while holding a private lock object. Bulk get and set work on copies, so callers never
 * share the live map; single-key methods read, write or remove in place under the same lock.
 */
package fm;

import java.util.HashMap;

public abstract class Dynamic extends fm.Serializable {

	private HashMap<String, Object> __dynamicProperties = new HashMap<String, Object>();
	private Object __dynamicPropertiesLock = new Object();
	public HashMap<String, Object> getDynamicProperties() {
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		synchronized(__dynamicPropertiesLock) {
			
			for (String key : HashMapExtensions.getKeys(__dynamicProperties)) {
				
				HashMapExtensions.getItem(map).put(key, HashMapExtensions.getItem(__dynamicProperties).get(key));
				
			}
			return map;
			
		}
	}
	
	public void setDynamicProperties(HashMap<String, Object> value) {
		
		if (value == null) {
			
			value = new HashMap<String, Object>();
			
		}
		
		// Copied before taking the lock so the locked section is a single reference swap; later
		// edits to the caller's map have no effect.
		HashMap<String, Object> dic = new HashMap<String, Object>();
		for (String key : HashMapExtensions.getKeys(value)) {
			
			HashMapExtensions.getItem(dic).put(key, HashMapExtensions.getItem(value).get(key));
			
		}
		
		synchronized(__dynamicPropertiesLock) {
			
			__dynamicProperties = dic;
			
		}
	}

	public Object getDynamicValue(String key) {
		
		synchronized (__dynamicPropertiesLock) {
		
			Holder<Object> value = new Holder<Object>(null);
			boolean exists = HashMapExtensions.tryGetValue(__dynamicProperties, key, value);
			Object result = value.getValue();
		
			// A missing key and a key stored with null both return null.
			if (exists) {
		
				return result;
		
			}
		
			return null;
		}
	}

	public void setDynamicValue(String key, Object obj) {
		
		synchronized (__dynamicPropertiesLock) {
		
			HashMapExtensions.getItem(__dynamicProperties).put(key, obj);
		}
	}

	public boolean unsetDynamicValue(String key) {
		
		synchronized (__dynamicPropertiesLock) {
		
			return HashMapExtensions.remove(__dynamicProperties, key);
		}
	}

	protected Dynamic() {
		
	}
}
