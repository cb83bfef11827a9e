package org.rajawali3d.sort;

import java.util.Comparator;

/**
 * A stable in-place insertion sort, fast for the short, nearly sorted arrays it is used on.
 */
public abstract class InsertionSorter<T> {

    public void sort(T[] array, Comparator<? super T> comparator) {
        for (int i = 1; i < array.length; i++) {
            T item = array[i];
            int j = i - 1;
            while (j >= 0 && comparator.compare(array[j], item) > 0) {
                array[j + 1] = array[j];
                j--;
            }
            array[j + 1] = item;
        }
    }
}
