package fm;

import java.util.ArrayList;
import java.util.HashMap;

/** Map helpers standing for the indexer and members of a .NET dictionary. */
public class HashMapExtensions {
	/** The map itself, to be indexed with get/put. */
	public static <K, V> HashMap<K, V> getItem(HashMap<K, V> map) {
		return map;
	}

	public static <K, V> boolean tryGetValue(HashMap<K, V> map, K key, Holder<V> value) {
		if (map.containsKey(key)) {
			value.setValue(map.get(key));
			return true;
		}
		value.setValue(null);
		return false;
	}

	/** Removes the key; true when it was there. */
	public static <K, V> boolean remove(HashMap<K, V> map, K key) {
		if (map.containsKey(key)) {
			map.remove(key);
			return true;
		}
		return false;
	}

	/** A copy of the keys, safe to iterate while the map changes. */
	public static <K, V> ArrayList<K> getKeys(HashMap<K, V> map) {
		return new ArrayList<K>(map.keySet());
	}

	public static <K, V> ArrayList<K> getAllKeys(HashMap<K, V> map) {
		return getKeys(map);
	}

	/** A copy of the values. */
	public static <K, V> ArrayList<V> getValues(HashMap<K, V> map) {
		return new ArrayList<V>(map.values());
	}

	public static <K, V> int getCount(HashMap<K, V> map) {
		return map.size();
	}

	/** Adds the key; it must not be there yet. */
	public static <K, V> void add(HashMap<K, V> map, K key, V value) {
		if (map.containsKey(key)) {
			throw new IllegalArgumentException("An item with the same key has already been added.");
		}
		map.put(key, value);
	}

}
