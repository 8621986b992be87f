package collections;

import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list in place (List.sort, API 24 and up). The sort is stable.
 */
public final class ListSorter {

    private ListSorter() {
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        list.sort(comparator);
    }
}
