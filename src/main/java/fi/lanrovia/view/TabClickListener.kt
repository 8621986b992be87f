package fi.lanrovia.view

import android.view.View
import android.view.ViewGroup

/**
 * Shows the page of the tapped tab. The tab sits in the tab strip of a SlidingTabLayout, and its
 * index in the strip is its page.
 */
class TabClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val strip = v.parent as? ViewGroup ?: return
        val layout = strip.parent as? SlidingTabLayout ?: return
        layout.showPage(strip.indexOfChild(v))
    }
}
