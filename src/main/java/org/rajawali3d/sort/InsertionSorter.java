package org.rajawali3d.sort;

import java.util.Comparator;
import java.util.List;

/**
 * A stable in-place insertion sort over an array or list, or a range [from, to) of one; fast for
 * the short, nearly sorted sequences it is used on.
 */
public abstract class InsertionSorter<T> {

    public void sort(T[] array, Comparator<T> comparator) {
        sort(array, 0, array.length, comparator);
    }

    public void sort(T[] array, int from, int to, Comparator<T> comparator) {
        for (int i = from + 1; i < to; i++) {
            T item = array[i];
            int j = i - 1;
            while (j >= from && comparator.compare(array[j], item) > 0) {
                array[j + 1] = array[j];
                j--;
            }
            array[j + 1] = item;
        }
    }

    public void sort(List<T> list, Comparator<T> comparator) {
        sort(list, 0, list.size(), comparator);
    }

    public void sort(List<T> list, int from, int to, Comparator<T> comparator) {
        for (int i = from + 1; i < to; i++) {
            T item = list.get(i);
            int j = i - 1;
            while (j >= from && comparator.compare(list.get(j), item) > 0) {
                list.set(j + 1, list.get(j));
                j--;
            }
            list.set(j + 1, item);
        }
    }
}
