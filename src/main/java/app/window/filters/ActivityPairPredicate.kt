/*
 * Checks a primary and secondary activity against the split-pair filters and passes when at least
 * one filter matches them, so no filters means false.
 */
package app.window.filters

import android.app.Activity
import android.util.Pair
import androidx.window.embedding.EmbeddingAdapter
import androidx.window.embedding.SplitPairFilter
import java.util.function.Predicate

class ActivityPairPredicate(
    val adapter: EmbeddingAdapter,
    val splitPairFilters: MutableSet<SplitPairFilter>
) : Predicate<Pair<*, *>> {

    override fun test(pair: Pair<*, *>): Boolean {
        // Both elements of the pair must be Activity instances, or these casts throw
        // ClassCastException.
        val primaryActivity: Activity = pair.first as Activity
        val secondaryActivity: Activity = pair.second as Activity

        return splitPairFilters.stream().anyMatch { filter ->
            filter.matchesActivityPair(primaryActivity, secondaryActivity)
        }
    }
}
