/*
 * Opens the search screen from a category grid. It passes the fragment's filter context title as
 * "title" and a one-element immutable list holding that context as "contexts".
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.tv.view.grid.CategoryGridFragment
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity

class CategorySearchClickListener(private val fragment: CategoryGridFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.startActivity(Intent(fragment.activity, SearchActivity::class.java).apply {
            putExtra("title", fragment.filterContext.title)
            putExtra("contexts", ImmutableList.of(fragment.filterContext))
        })
    }
}
