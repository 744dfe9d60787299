package fm;

import java.util.ArrayList;
import java.util.Arrays;

/** List helpers standing for the indexer and members of a .NET list. */
public class ArrayListExtensions {
	/** The list itself, to be indexed with get/set. */
	public static <T> ArrayList<T> getItem(ArrayList<T> list) {
		return list;
	}

	public static <T> int getCount(ArrayList<T> list) {
		return list.size();
	}

	public static <T> void addRange(ArrayList<T> list, T[] values) {
		if (values != null) {
			list.addAll(Arrays.asList(values));
		}
	}

	public static <T> void addRange(ArrayList<T> list, ArrayList<T> values) {
		if (values != null) {
			list.addAll(values);
		}
	}

	public static <T> void removeAt(ArrayList<T> list, int index) {
		list.remove(index);
	}

	public static <T> void insert(ArrayList<T> list, int index, T value) {
		list.add(index, value);
	}

	/** A new list holding the array's items. */
	public static <T> ArrayList<T> createArray(T[] values) {
		ArrayList<T> list = new ArrayList<T>();
		addRange(list, values);
		return list;
	}
}
