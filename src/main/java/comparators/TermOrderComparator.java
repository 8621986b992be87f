package comparators;

import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter;

import java.util.Comparator;
import java.util.Map;

/**
 * Puts the "order" terms of a MediaQueryFilter before all other terms; the rest keep their order
 * under a stable sort.
 */
public class TermOrderComparator implements Comparator<Map<String, String>> {

    @Override
    public int compare(Map<String, String> first, Map<String, String> second) {
        return Boolean.compare(!isOrder(first), !isOrder(second));
    }

    private static boolean isOrder(Map<String, String> term) {
        return MediaQueryFilter.ORDER.equals(term.get(MediaQueryFilter.TYPE));
    }
}
