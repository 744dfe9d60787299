/*
 * Keeps items in a binary min-heap held in an ArrayList, ordered by a caller-supplied comparer
 * whose Negative result puts its first argument nearer the front. enqueue appends an item and
 * sifts it up. dequeue moves the last item to the root and sifts it down. peek reads the root, so
 * the smallest item by the comparer sits at index 0 while the heap order holds. isConsistent walks
 * the array to confirm that order.
 */
package fm.icelink;

import fm.ArrayListExtensions;
import fm.DoubleFunction;
import fm.Global;

import java.util.ArrayList;

class PriorityQueue<T> {

    private ArrayList<T> _data;
    /**
     * Returns Negative, Equal or Positive for a pair; heap order and exists both rely on it, so it
     * should rank items the same way on every call.
     */
    private DoubleFunction<T,T,CompareResult> _comparer;

    public PriorityQueue(DoubleFunction<T,T,CompareResult> comparer) {

        _data = new ArrayList<T>();
        _comparer = comparer;
    }

    /**
     * Expects at least one item, since index 0 is read without a check; with exactly one item,
     * last becomes -1 after removal and the loop exits at once.
     */
    public T dequeue() {
        int last = getCount() - 1;
        T front = ArrayListExtensions.getItem(_data).get(0);
        ArrayListExtensions.getItem(_data).set(0,ArrayListExtensions.getItem(_data).get(last));
        ArrayListExtensions.removeAt(_data,last);
        --last;
        int parent = 0;
        while (true) {
            int child = parent * 2 + 1;
            if (child > last) {
                break;
            }
            // Takes the right child only when it is strictly smaller, so on a tie the left child
            // is compared with the parent.
            int rc = child + 1;
            if (rc <= last && Global.equals(_comparer.invoke(ArrayListExtensions.getItem(_data).get(rc),ArrayListExtensions.getItem(_data).get(child)),CompareResult.Negative)) {
                child = rc;
            }
            // Stops once the parent is not greater than the smaller child, so equal items are
            // never swapped.
            if (!Global.equals(_comparer.invoke(ArrayListExtensions.getItem(_data).get(parent),ArrayListExtensions.getItem(_data).get(child)),CompareResult.Positive)) {
                break;
            }
            T temp = ArrayListExtensions.getItem(_data).get(parent);
            ArrayListExtensions.getItem(_data).set(parent,ArrayListExtensions.getItem(_data).get(child));
            ArrayListExtensions.getItem(_data).set(child,temp);
            int t = child;
            parent = t;
        }
        return front;
    }

    public void enqueue(T item) {
        _data.add(item);
        int child = getCount() - 1;
        while (child > 0) {
            // Children of node i sit at 2i+1 and 2i+2, so for example indexes 5 and 6 both give
            // parent 2.
            int parent = (child - 1) / 2;
            // Only a strictly smaller item moves up, so a new item equal to its parent stays below
            // it.
            if (!Global.equals(_comparer.invoke(ArrayListExtensions.getItem(_data).get(child),ArrayListExtensions.getItem(_data).get(parent)),CompareResult.Negative)) {
                break;
            }
            T temp = ArrayListExtensions.getItem(_data).get(child);
            ArrayListExtensions.getItem(_data).set(child,ArrayListExtensions.getItem(_data).get(parent));
            ArrayListExtensions.getItem(_data).set(parent,temp);
            int t = parent;
            child = t;
        }
    }

    public boolean exists(T item) {
        // Linear scan that matches by the comparer's Equal result rather than by reference.
        for (T t : _data) { if (Global.equals(_comparer.invoke(t,item),CompareResult.Equal)) { return true; } }
        return false;
    }

    public int getCount() {
        return ArrayListExtensions.getCount(_data);
    }

    /**
     * Compares every node with both children and returns true only if the loop ran past the end
     * without meeting a parent greater than a child.
     */
    public boolean isConsistent() {
        if (getCount() == 0) {
            return true;
        }
        int last = getCount() - 1;
        int index = 0;
        while (index < getCount()) {
            int li = index * 2 + 1;
            int ri = index * 2 + 2;
            if (li <= last && Global.equals(_comparer.invoke(ArrayListExtensions.getItem(_data).get(index),ArrayListExtensions.getItem(_data).get(li)),CompareResult.Positive)) {
                break;
            }
            if (ri <= last && Global.equals(_comparer.invoke(ArrayListExtensions.getItem(_data).get(index),ArrayListExtensions.getItem(_data).get(ri)),CompareResult.Positive)) {
                break;
            }
            int t = index + 1;
            index = t;
        }
        return index >= getCount();
    }

    public T peek() {
        // Returns null on an empty queue, unlike dequeue.
        if (getCount() == 0) {
            return null;
        }
        return ArrayListExtensions.getItem(_data).get(0);
    }

}
