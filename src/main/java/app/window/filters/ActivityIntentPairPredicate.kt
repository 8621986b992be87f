/*
 * Decides whether a primary activity and the intent it launches match any split-pair filter,
 * returning false when there are no filters.
 */
package app.window.filters

import android.app.Activity
import android.content.Intent
import android.util.Pair
import androidx.window.embedding.EmbeddingAdapter
import androidx.window.embedding.SplitPairFilter
import java.util.function.Predicate

class ActivityIntentPairPredicate(
    val adapter: EmbeddingAdapter,
    val splitPairFilters: MutableSet<SplitPairFilter>
) : Predicate<Pair<*, *>> {

    override fun test(pair: Pair<*, *>): Boolean {
        // The pair must hold an Activity first and an Intent second, or these casts throw
        // ClassCastException.
        val primaryActivity: Activity = pair.first as Activity
        val secondaryIntent: Intent = pair.second as Intent

        return splitPairFilters.stream().anyMatch { filter ->
            filter.matchesActivityIntentPair(primaryActivity, secondaryIntent)
        }
    }
}
