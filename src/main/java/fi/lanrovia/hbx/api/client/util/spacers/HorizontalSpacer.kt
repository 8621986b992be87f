package fi.lanrovia.hbx.api.client.util.spacers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Leading space of a horizontal list: only the first item gets spacePx on its left.
 */
class HorizontalSpacer(private val spacePx: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = spacePx
        }
    }
}
