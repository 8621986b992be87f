/*
 * Adds a fixed pixel gap on chosen sides of every RecyclerView item by writing it into the offset
 * rectangle the layout asks for, while the other sides keep what the base decoration set.
 */
package fi.lanrovia.hbx.api.client.util.spacers

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class SpaceDecoration(
    private var spacePx: Int,
    vararg directions: Direction
) : RecyclerView.ItemDecoration() {

    /**
     * With only a size, the gap goes on the left and right.
     */
    constructor(spacePx: Int) : this(spacePx, Direction.LEFT, Direction.RIGHT)

    /**
     * Repeated directions collapse here, so listing one twice has no extra effect.
     */
    private val directions: Set<Direction> = directions.toSet()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        directions.forEach {
            when (it) {
                Direction.TOP -> outRect.top = spacePx
                Direction.BOTTOM -> outRect.bottom = spacePx
                Direction.LEFT -> outRect.left = spacePx
                Direction.RIGHT -> outRect.right = spacePx
            }
        }
    }

    /**
     * Only offsets computed after this call use the new gap.
     */
    fun setSpace(space: Int) {
        spacePx = space
    }

    enum class Direction {
        TOP, BOTTOM, LEFT, RIGHT
    }

}
