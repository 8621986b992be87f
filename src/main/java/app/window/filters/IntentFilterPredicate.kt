/*
 * Matches an intent against a set of activity filters, returning true at the first match and false
 * when no filter matches or the set is empty.
 */
package app.window.filters

import android.content.Intent
import androidx.window.embedding.ActivityFilter
import java.util.function.Predicate

class IntentFilterPredicate(
    val activityFilters: MutableSet<ActivityFilter>
) : Predicate<Intent> {

    override fun test(intent: Intent): Boolean {
        return activityFilters.stream().anyMatch { filter ->
            filter.matchesIntent(intent)
        }
    }
}
