package fm.icelink;

import fm.DoubleFunction;

import java.util.ArrayList;

/**
 * In-place sorting of lists with a comparison function.
 */
public class Sort
{
    /**
     * Sorts a list in place with quicksort (Hoare partition around the middle element).
     * @param list The list to sort.
     * @param comparer Compares two items: Negative if the first sorts before the second.
     */
    public static <T> void quickSort(ArrayList<T> list, DoubleFunction<T, T, CompareResult> comparer)
    {
        quickSort(list, 0, list.size() - 1, comparer);
    }

    private static <T> void quickSort(ArrayList<T> list, int left, int right, DoubleFunction<T, T, CompareResult> comparer)
    {
        while (left < right)
        {
            T pivot = list.get((left + right) >>> 1);
            int i = left;
            int j = right;
            while (i <= j)
            {
                while (comparer.invoke(list.get(i), pivot) == CompareResult.Negative)
                {
                    i++;
                }
                while (comparer.invoke(list.get(j), pivot) == CompareResult.Positive)
                {
                    j--;
                }
                if (i <= j)
                {
                    T temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                    i++;
                    j--;
                }
            }
            // recurse into the smaller part, loop on the larger
            if (j - left < right - i)
            {
                quickSort(list, left, j, comparer);
                left = i;
            }
            else
            {
                quickSort(list, i, right, comparer);
                right = j;
            }
        }
    }
}
