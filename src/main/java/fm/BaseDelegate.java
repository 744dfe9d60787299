package fm;

import java.util.ArrayList;

/**
 * Base of the library's delegates. A delegate made by overriding invoke stands for itself;
 * a delegate made by Delegate.combine holds the list of delegates it calls in order.
 */
public abstract class BaseDelegate<T extends BaseDelegate<T>> {
	private ArrayList<T> _delegates;

	/** Creates an empty delegate of this type, to hold a combined list. */
	public abstract T newInstance();

	/** This delegate as its own type. */
	public abstract T self();

	/** The delegates a combined delegate calls; empty for a plain one. */
	public ArrayList<T> getDelegates() {
		return _delegates == null ? new ArrayList<T>() : _delegates;
	}

	private ArrayList<T> flatten() {
		if (_delegates == null) {
			ArrayList<T> list = new ArrayList<T>();
			list.add(self());
			return list;
		}
		return _delegates;
	}

	/** A new delegate calling this one's delegates, then the other's. */
	public T merge(T other) {
		T result = newInstance();
		ArrayList<T> list = new ArrayList<T>(flatten());
		list.addAll(((BaseDelegate<T>)other).flatten());
		((BaseDelegate<T>)result)._delegates = list;
		return result;
	}

	/** A new delegate without the other's delegates (the last occurrence of each), or null when none remain. */
	public T split(T other) {
		ArrayList<T> list = new ArrayList<T>(flatten());
		for (T d : ((BaseDelegate<T>)other).flatten()) {
			int index = list.lastIndexOf(d);
			if (index >= 0) {
				list.remove(index);
			}
		}
		if (list.size() == 0) {
			return null;
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		T result = newInstance();
		((BaseDelegate<T>)result)._delegates = list;
		return result;
	}
}
