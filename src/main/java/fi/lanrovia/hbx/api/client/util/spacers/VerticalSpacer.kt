package fi.lanrovia.hbx.api.client.util.spacers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Space above the first row (START) or below the last row (END) of a vertical list or grid.
 */
class VerticalSpacer(private val spacePx: Int, private val position: Position = Position.START) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapterPosition = parent.getChildAdapterPosition(view)
        if (adapterPosition == RecyclerView.NO_POSITION) return
        val row = rowOf(parent, adapterPosition)
        when (position) {
            Position.START -> if (row == 0) outRect.top = spacePx
            Position.END -> if (row == rowOf(parent, state.itemCount - 1)) outRect.bottom = spacePx
        }
    }

    /**
     * In a grid all items of a row share the row's index, so the whole row gets the space.
     */
    private fun rowOf(parent: RecyclerView, adapterPosition: Int): Int {
        val layoutManager = parent.layoutManager
        return if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup.getSpanGroupIndex(adapterPosition, layoutManager.spanCount)
        } else {
            adapterPosition
        }
    }

    enum class Position {
        START, END
    }
}
