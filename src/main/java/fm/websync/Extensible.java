/*
 * Gives each object that carries extensions one Extensions store that is never null, and setters
 * that mark the object dirty on each write. Static shared helpers convert between the single-value
 * and array forms of channel and record properties: setters reject a null array or null element,
 * single-form getters return the first element or null for a null or empty array, and the key
 * forms build Records from keys or read keys from Records.
 */
package fm.websync;

import fm.ArrayExtensions;
import fm.Dynamic;

/**
 * Base of the objects that carry extensions, and holder of the shared helpers the
 * argument classes use for their single/multiple channel and record properties.
 */
public abstract class Extensible extends Dynamic {
	/**
	 * Starts empty and setExtensions swaps null for an empty store, so the getters can call
	 * through without a null check.
	 */
	private Extensions _extensions = new Extensions();

	public Extensions getExtensions() {
		return _extensions;
	}

	public void setExtensions(Extensions value) {
		_extensions = (value == null) ? new Extensions() : value;
	}

	/** The JSON value of the named extension, or null. */
	public String getExtensionValueJson(String name) {
		return _extensions.getValueJson(name);
	}

	public void setExtensionValueJson(String name, String valueJson) throws Exception {
		setExtensionValueJson(name, valueJson, true);
	}

	/** Sets the named extension's JSON value; validate checks that it is JSON. */
	public void setExtensionValueJson(String name, String valueJson, boolean validate) throws Exception {
		_extensions.setValueJson(name, valueJson, validate);
		// Flags the object dirty after every write, even when the new value equals the old one.
		super.setIsDirty(true);
	}

	/** Takes a copy of the other object's extensions. */
	public void copyExtensions(Extensible extensible) {
		if (extensible != null) {
			// duplicate copies the map, so later writes to either object do not show in the other.
			setExtensions(extensible.getExtensions().duplicate());
		}
	}

	public static String sharedGetChannel(String[] channels) {
		// e.g. {"/a", "/b"} gives "/a"; null or an empty array gives null.
		return (channels == null || ArrayExtensions.getLength(channels) == 0) ? null : channels[0];
	}

	public static String[] sharedGetChannels(String[] channels) {
		return channels;
	}

	public static String[] sharedSetChannel(String channel) throws Exception {
		if (channel == null) {
			throw new Exception("channel cannot be null.");
		}
		return new String[] { channel };
	}

	public static String[] sharedSetChannels(String[] channels) throws Exception {
		if (channels == null) {
			throw new Exception("channels cannot be null.");
		}
		for (String channel : channels) {
			if (channel == null) {
				throw new Exception("channel cannot be null.");
			}
		}
		return channels;
	}

	public static Record sharedGetRecord(Record[] records) {
		return (records == null || ArrayExtensions.getLength(records) == 0) ? null : records[0];
	}

	public static Record[] sharedGetRecords(Record[] records) {
		return records;
	}

	public static String sharedGetKey(Record[] records) {
		Record record = sharedGetRecord(records);
		return record == null ? null : record.getKey();
	}

	/**
	 * Maps each record to its key in order, e.g. two records give two keys; null gives null and an
	 * empty array an empty array.
	 */
	public static String[] sharedGetKeys(Record[] records) {
		if (records == null) {
			return null;
		}
		String[] keys = new String[ArrayExtensions.getLength(records)];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = records[i].getKey();
		}
		return keys;
	}

	public static Record[] sharedSetRecord(Record record) throws Exception {
		if (record == null) {
			throw new Exception("record cannot be null.");
		}
		return new Record[] { record };
	}

	public static Record[] sharedSetRecords(Record[] records) throws Exception {
		if (records == null) {
			throw new Exception("records cannot be null.");
		}
		for (Record record : records) {
			if (record == null) {
				throw new Exception("record cannot be null.");
			}
		}
		return records;
	}

	public static Record[] sharedSetKey(String key) throws Exception {
		return new Record[] { new Record(key) };
	}

	/**
	 * Builds one new Record per key, in order; only a null array is rejected here, and each key is
	 * passed to the Record constructor as it is.
	 */
	public static Record[] sharedSetKeys(String[] keys) throws Exception {
		if (keys == null) {
			throw new Exception("keys cannot be null.");
		}
		Record[] records = new Record[ArrayExtensions.getLength(keys)];
		for (int i = 0; i < records.length; i++) {
			records[i] = new Record(keys[i]);
		}
		return records;
	}
}
