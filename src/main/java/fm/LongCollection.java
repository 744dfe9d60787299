/*
 * A growable array of primitive longs. The backing array _list is created on the first add or
 * insert, and _length counts the live elements at its front; any capacity past _length is spare.
 * Public methods skip null arguments and run each private mutator (append, insert, remove) inside
 * try/catch, so any exception goes to Log.error instead of reaching the caller. When more room is
 * needed, createBiggerArray returns a doubled, empty array and the caller copies the old contents
 * into it.
 */
package fm;

import java.util.Arrays;

public class LongCollection {
	//
	// Public.
	//
	
	public void add(long value) {
		try {
			append(value);
		} catch(Exception ex) {
			Log.error("Could not add(long).", ex);
		}
	}
	
	public void addRange(long[] array) {
		if(array != null) {
			try {
				append(array, array.length);
			} catch(Exception ex) {
				Log.error("Could not addRange(long[]).", ex);
			}
		}
	}
	
	public void addRange(LongCollection collection) {
		if(collection != null) {
			try {
				// Passes the other collection's backing array with its live count, so that
				// collection's spare capacity is not copied.
				append(collection._list, collection._length);
			} catch(Exception ex) {
				Log.error("Could not addRange(LongCollection).", ex);
			}
		}
	}
	
	public LongCollection() { }
	
	public LongCollection(long[] values) {
		addRange(values);
	}
	
	public long get(int index) {
		// An out-of-range index, or a list that was never allocated, yields 0 instead of throwing.
		return _list != null && index >= 0 && index < _length ? _list[index] : 0;
	}
	
	public int getCount() {
		return _length;
	}
	
	public long[] getRange(int index, int count) {
		// Copies straight from the backing array, so callers must keep index + count within
		// getCount. copyOfRange zero-pads past the capacity and throws on a negative index.
		return Arrays.copyOfRange(_list == null ? new long[0] : _list, index, index + count);
	}
	
	public void insertRange(int index, long[] array) {
		if(array != null) {
			try {
				// An index outside 0.._length makes an arraycopy throw before _list or _length
				// change, so the insert is only logged and skipped.
				insert(array, array.length, index);
			} catch(Exception ex) {
				Log.error("Could not insertRange(int,long[]).", ex);
			}
		}
	}
	
	public void insertRange(int index, LongCollection collection) {
		if(collection != null) {
			try {
				insert(collection._list, collection._length, index);
			} catch(Exception ex) {
				Log.error("Could not insertRange(int,LongCollection).", ex);
			}
		}
	}
	
	public void removeRange(int index, int count) {
		try {
			// The private remove takes the count before the index.
			remove(count, index);
		} catch(Exception ex) {
			Log.error("Could not removeRange(int,int).", ex);
		}
	}
	
	public long[] toArray() {
		if(_list == null) {
			return new long[0];
		} else if(_list.length == _length) {
			return _list.clone();
		}
		
		return getRange(0, _length);
	}
	
	//
	// Private.
	//
	
	private void append(long value) {
		if(_list == null) {
			// The first single add allocates a capacity of 4.
			_list = new long[4];
			_list[0] = value;
			_length = 1;
		} else {
			int newLength = _length + 1;
			if(newLength > _list.length) {
				long[] newArray = createBiggerArray(newLength);
				System.arraycopy(_list, 0, newArray, 0, _list.length);
				_list = newArray;
			}
			
			_list[_length] = value;
			_length++;
		}
	}
	
	private void append(long[] values, int count) {
		if(values != null) {
			if(_list == null) {
				// The first bulk add sizes the array to exactly count, leaving no spare capacity.
				_list = Arrays.copyOf(values, count);
				_length = count;
			} else {
				int newLength = _length + count;
				if(newLength > _list.length) {
					long[] newArray = createBiggerArray(newLength);
					System.arraycopy(_list, 0, newArray, 0, _list.length);
					_list = newArray;
				}
				
				System.arraycopy(values, 0, _list, _length, count);
				_length += count;
			}
		}
	}
	
	private void insert(long[] array, int count, int index) {
		if(array != null) {
			if(_list == null) {
				_list = Arrays.copyOf(array, count);
				_length = count;
			} else {
				// Example: _length 5, index 2, count 3 gives insertEnd 5, newLength 8, and a tail
				// of toCopy 3 elements to move.
				int insertEnd = index + count;
				int newLength = _length + count;
				int toCopy = _length - index;
				
				if(newLength > _list.length) {
					// Size up array.
					long[] newArray = createBiggerArray(newLength);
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
			// Example: _length 6, index 1, count 2 gives removed 3 and end 3, so slots 3..5 slide
			// to 1..3 and _length becomes 4.
			int removed = index + count;
			int end = _length - removed;
			System.arraycopy(_list, removed, _list, index, end);
			_length -= count;
		}
	}
	
	private long[] createBiggerArray(int proposedLength) {
		final int srcLength = _list.length;
		
		// Start from at least 1 so an empty backing array can still grow.
		int destLength = Math.max(srcLength, 1);
		// Doubles until the array is big enough; for example, capacity 4 with proposedLength 11
		// goes to 8, then 16.
		while(destLength < proposedLength) {
			destLength *= 2;
		}
		
		long[] destArray = new long[destLength];
		return destArray;
	}

	//
	// Fields.
	//
	
	private int _length;
	/**
	 * Null until the first add or insert; its length is the capacity, which can exceed _length.
	 */
	private long[] _list;
}
