/*
 * Tests an activity against a set of activity filters and passes if any filter matches, so an
 * empty set always fails.
 */
package app.window.filters

import android.app.Activity
import androidx.window.embedding.ActivityFilter
import java.util.function.Predicate

class ActivityFilterPredicate(
    val activityFilters: MutableSet<ActivityFilter>
) : Predicate<Activity> {

    override fun test(activity: Activity): Boolean {
        return activityFilters.stream().anyMatch { filter ->
            filter.matchesActivity(activity)
        }
    }
}
