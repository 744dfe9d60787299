/*
 * Keeps a list of primitive shorts in a backing array _list that is created on the first add or
 * insert and grows by doubling in createBiggerArray; _length counts the live elements at its
 * front. Public methods ignore null arguments and run each private mutator inside try/catch, so
 * failures are logged through Log.error rather than thrown.
 */
package fm;

import java.util.Arrays;

public class ShortCollection {
	//
	// Public.
	//
	
	public void add(short value) {
		try {
			append(value);
		} catch(Exception ex) {
			Log.error("Could not add(short).", ex);
		}
	}
	
	public void addRange(short[] array) {
		if(array != null) {
			try {
				append(array, array.length);
			} catch(Exception ex) {
				Log.error("Could not addRange(short[]).", ex);
			}
		}
	}
	
	public void addRange(ShortCollection collection) {
		if(collection != null) {
			try {
				// Only the other collection's first _length elements are appended, not its spare
				// capacity.
				append(collection._list, collection._length);
			} catch(Exception ex) {
				Log.error("Could not addRange(ShortCollection).", ex);
			}
		}
	}
	
	public ShortCollection() { }
	
	public ShortCollection(short[] values) {
		addRange(values);
	}
	
	public short get(int index) {
		// An index outside 0.._length, or an unallocated list, returns 0 rather than throwing.
		return _list != null && index >= 0 && index < _length ? _list[index] : 0;
	}
	
	public int getCount() {
		return _length;
	}
	
	public short[] getRange(int index, int count) {
		// Reads the backing array directly, so index + count should stay within getCount. Slots
		// past the capacity come back as zeros, and a negative index throws.
		return Arrays.copyOfRange(_list == null ? new short[0] : _list, index, index + count);
	}
	
	public void insertRange(int index, short[] array) {
		if(array != null) {
			try {
				// An out-of-range index makes an arraycopy fail before _list or _length are
				// updated, so the collection stays unchanged and the error is logged.
				insert(array, array.length, index);
			} catch(Exception ex) {
				Log.error("Could not insertRange(int,short[]).", ex);
			}
		}
	}
	
	public void insertRange(int index, ShortCollection collection) {
		if(collection != null) {
			try {
				insert(collection._list, collection._length, index);
			} catch(Exception ex) {
				Log.error("Could not insertRange(int,ShortCollection).", ex);
			}
		}
	}
	
	public void removeRange(int index, int count) {
		try {
			// The arguments are swapped because remove expects the count first.
			remove(count, index);
		} catch(Exception ex) {
			Log.error("Could not removeRange(int,int).", ex);
		}
	}
	
	public short[] toArray() {
		if(_list == null) {
			return new short[0];
		} else if(_list.length == _length) {
			return _list.clone();
		}
		
		return getRange(0, _length);
	}
	
	//
	// Private.
	//
	
	private void append(short value) {
		if(_list == null) {
			// The initial capacity for single adds is 4.
			_list = new short[4];
			_list[0] = value;
			_length = 1;
		} else {
			int newLength = _length + 1;
			if(newLength > _list.length) {
				short[] newArray = createBiggerArray(newLength);
				System.arraycopy(_list, 0, newArray, 0, _list.length);
				_list = newArray;
			}
			
			_list[_length] = value;
			_length++;
		}
	}
	
	private void append(short[] values, int count) {
		if(values != null) {
			if(_list == null) {
				// The first bulk add copies exactly count elements, with no spare capacity.
				_list = Arrays.copyOf(values, count);
				_length = count;
			} else {
				int newLength = _length + count;
				if(newLength > _list.length) {
					short[] newArray = createBiggerArray(newLength);
					System.arraycopy(_list, 0, newArray, 0, _list.length);
					_list = newArray;
				}
				
				System.arraycopy(values, 0, _list, _length, count);
				_length += count;
			}
		}
	}
	
	private void insert(short[] array, int count, int index) {
		if(array != null) {
			if(_list == null) {
				_list = Arrays.copyOf(array, count);
				_length = count;
			} else {
				// Example: inserting 2 values at index 1 into 4 elements gives insertEnd 3,
				// newLength 6 and toCopy 3.
				int insertEnd = index + count;
				int newLength = _length + count;
				int toCopy = _length - index;
				
				if(newLength > _list.length) {
					// Size up array.
					short[] newArray = createBiggerArray(newLength);
					System.arraycopy(_list, 0, newArray, 0, index);
					System.arraycopy(array, 0, newArray, index + 0, count);
					System.arraycopy(_list, index, newArray, insertEnd, toCopy);
					_list = newArray;
				} else {
					// Shift and insert.
					System.arraycopy(_list, index, _list, insertEnd, toCopy);
					System.arraycopy(array, 0, _list, index, count);
				}
				
				_length += count;
			}
		}
	}
	
	private void remove(int count, int index) {
		if(_list != null) {
			// Example: _length 5, index 0, count 2 gives removed 2 and end 3; slots 2..4 shift to
			// 0..2 and _length becomes 3.
			int removed = index + count;
			int end = _length - removed;
			System.arraycopy(_list, removed, _list, index, end);
			_length -= count;
		}
	}
	
	private short[] createBiggerArray(int proposedLength) {
		final int srcLength = _list.length;
		
		// Start from at least 1 so an empty backing array can still grow.
		int destLength = Math.max(srcLength, 1);
		// For example, capacity 4 and proposedLength 9 grow to 8, then 16.
		while(destLength < proposedLength) {
			destLength *= 2;
		}
		
		short[] destArray = new short[destLength];
		return destArray;
	}

	//
	// Fields.
	//
	
	private int _length;
	/**
	 * Null until the first add or insert; the part past _length is spare capacity.
	 */
	private short[] _list;
}
