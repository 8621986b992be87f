/*
 * Wraps a split rule's parent-window metrics check as a Predicate, so callers can test
 * WindowMetrics directly.
 */
package app.window.filters

import android.view.WindowMetrics
import androidx.window.embedding.SplitRule
import java.util.function.Predicate

class ParentMetricsPredicate(
    val splitRule: SplitRule
) : Predicate<WindowMetrics> {

    override fun test(parentMetrics: WindowMetrics): Boolean {
        return splitRule.checkParentMetrics(parentMetrics)
    }
}
