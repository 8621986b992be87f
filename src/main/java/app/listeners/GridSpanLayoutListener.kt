/*
 * Sets the grid span count on every layout pass to width / columnWidth + 1 using integer division.
 * For example, 1000 px at 300 per column gives 3 + 1 = 4 columns. columnWidth must be nonzero.
 */
package app.listeners

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpanLayoutListener(
    private val recyclerView: RecyclerView,
    private val columnWidth: Int,
): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        (recyclerView.layoutManager as GridLayoutManager)
            .spanCount = recyclerView.width / columnWidth + 1
    }
}
