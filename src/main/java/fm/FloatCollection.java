/*
 * Keeps primitive floats in a backing array _list, using only its first _length slots, so no
 * boxing occurs. Public methods wrap private append, insert and remove helpers and report failures
 * through Log.error rather than throwing. The array appears on the first add and doubles through
 * createBiggerArray when full; getRange and toArray return copies.
 */
package fm;

import java.util.Arrays;

public class FloatCollection {

	public void add(float value) {
		try {
			append(value);
		} catch (Exception e) {
			Log.error("Could not add(float).", e);
		}
	}

	public void addRange(float[] values) {
		if (values != null) {
			try {
				append(values, values.length);
			} catch (Exception e) {
				Log.error("Could not addRange(float[]).", e);
			}
		}
	}

	public void addRange(FloatCollection collection) {
		if (collection != null) {
			try {
				// Uses the source's _length, so only its filled slots are appended, not its spare
				// capacity.
				append(collection._list, collection._length);
			} catch (Exception e) {
				Log.error("Could not addRange(FloatCollection).", e);
			}
		}
	}

	public FloatCollection() {
		
	}

	public FloatCollection(float[] values) {
		addRange(values);
		
	}

	public float get(int index) {
		
		// An index outside 0.._length-1, or no array yet, returns 0 instead of throwing.
		if (_list == null || index < 0 || index >= _length) {
		
			return 0;
		
		}
		
		return _list[index];
	}

	public int getCount() {
		
		return _length;
	}

	public float[] getRange(int index, int count) {
		
		return Arrays.copyOfRange(_list == null ? new float[0] : _list, index, count + index);
	}

	public void insertRange(int index, float[] values) {
		if (values != null) {
			try {
				insert(values, values.length, index);
			} catch (Exception e) {
				Log.error("Could not insertRange(int,float[]).", e);
			}
		}
	}

	public void insertRange(int index, FloatCollection collection) {
		if (collection != null) {
			try {
				insert(collection._list, collection._length, index);
			} catch (Exception e) {
				Log.error("Could not insertRange(int,FloatCollection).", e);
			}
		}
	}

	public void removeRange(int index, int count) {
		try {
			remove(count, index);
		} catch (Exception e) {
			Log.error("Could not removeRange(int,int).", e);
		}
	}

	public float[] toArray() {
		
		if (_list == null) {
		
			return new float[0];
		
		}
		
		// A full array is cloned; otherwise getRange copies just the first _length slots.
		if (_list.length == _length) {
		
			return _list.clone();
		
		}
		
		return getRange(0, _length);
		
	}

	private void append(float value) {
		
		if (_list == null) {
		
			// Starting capacity is four; the next three appends reuse it.
			_list = new float[4];
			_list[0] = value;
			_length = 1;
		
			return;
		
		}
		
		int newLength = _length + 1;
		
		if (newLength > _list.length) {
		
			float[] list = createBiggerArray(newLength);
			System.arraycopy(_list, 0, list, 0, _list.length);
		
			_list = list;
		}
		
		_list[_length] = value;
		_length ++;
		
	}

	private void append(float[] values, int count) {
		
		if (values == null) {
		
			return;
		
		}
		
		if (_list == null) {
		
			// Arrays.copyOf makes a private copy of exactly count elements.
			_list = Arrays.copyOf(values, count);
			_length = count;
		
			return;
		
		}
		
		int newLength = _length + count;
		
		if (newLength > _list.length) {
		
			float[] list = createBiggerArray(newLength);
			System.arraycopy(_list, 0, list, 0, _list.length);
		
			_list = list;
		}
		
		System.arraycopy(values, 0, _list, _length, count);
		_length += count;
		
	}

	private void insert(float[] values, int count, int index) {
		
		if (values == null) {
		
			return;
		
		}
		
		if (_list == null) {
		
			_list = Arrays.copyOf(values, count);
			_length = count;
		
			return;
		
		}
		
		int postLength = _length - index;
		int newLength = _length + count;
		
		if (newLength > _list.length) {
		
			// E.g. _length 3, capacity 4, two values at index 1: createBiggerArray doubles 4 to 8;
			// element 0 stays, values go to 1..2, old 1..2 move to 3..4.
			float[] list = createBiggerArray(newLength);
			System.arraycopy(_list, 0, list, 0, index);
			System.arraycopy(values, 0, list, index + 0, count);
			System.arraycopy(_list, index, list, index + 0 + count, postLength);
		
			_list = list;
		
		} else {
		
			// Shift first: writing the values before moving the tail would overwrite it.
			System.arraycopy(_list, index, _list, index + count, postLength);
			System.arraycopy(values, 0, _list, index, count);
		
		}
		
		_length += count;
		
	}

	private void remove(int count, int index) {
		
		if (_list == null) {
		
			return;
		
		}
		
		// E.g. _length 5, index 0, count 2: endIndex 2, postLength 3, slots 2..4 move to 0..2,
		// _length becomes 3.
		int endIndex = index + count;
		int postLength = _length - endIndex;
		System.arraycopy(_list, endIndex, _list, index, postLength);
		_length -= count;
		
	}

	private float[] createBiggerArray(int minLength) {
		
		// doubling starts from at least 1 so an empty backing array can grow
		int length = Math.max(_list.length, 1);
		
		while (length < minLength) {
		
			length *= 2;
		}
		
		return new float[length];
		
	}
	/**
	 * Null until the first add; capacity is its length.
	 */
	private float[] _list;

	/**
	 * Count of filled slots at the front of _list.
	 */
	private int _length;
}
