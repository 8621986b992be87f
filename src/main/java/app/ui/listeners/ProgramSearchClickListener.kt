/*
 * Opens the search screen from a program grid. The fragment's filter context supplies the "title"
 * extra and is also sent alone in an immutable list under "contexts".
 */
package app.ui.listeners

import android.content.Intent
import android.view.View
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.tv.view.grid.ProgramGridFragment
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity

class ProgramSearchClickListener(private val fragment: ProgramGridFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.startActivity(Intent(fragment.activity, SearchActivity::class.java).apply {
            putExtra("title", fragment.filterContext.title)
            putExtra("contexts", ImmutableList.of(fragment.filterContext))
        })
    }
}
