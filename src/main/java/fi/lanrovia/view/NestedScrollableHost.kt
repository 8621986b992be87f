/*
 * Wraps a single scrollable child inside one or more ViewPager2 and decides for each gesture
 * whether the child or the pagers get the drag. It finds ancestor pagers, records the down
 * position, and once movement passes the touch slop compares the dominant axis with each pager's
 * orientation. The result only sets the parent's disallow-intercept flag; the view never
 * intercepts itself.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class NestedScrollableHost : FrameLayout {
    private var touchSlop: Int = 0
    /**
     * Down position, compared against later move events of the same gesture.
     */
    private var startX: Float = 0.toFloat()
    private var startY: Float = 0.toFloat()

    private val child: View?
        get() = if (childCount > 0) getChildAt(0) else null

    constructor(context: Context) : super(context) {
        this.touchSlop = ViewConfiguration.get(this.context).scaledTouchSlop
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.touchSlop = ViewConfiguration.get(this.context).scaledTouchSlop
    }

    /**
     * direction is the negated sign of delta, so a drag of +30 px gives -1 and asks whether the
     * content can move back toward its start. Orientation 0 is horizontal and 1 is vertical, as in
     * ViewPager2; other values throw.
     */
    fun canChildScroll(delta: Float, orientation: Int): Boolean {
        val direction = -Math.signum(delta).toInt()
        when (orientation) {
            0 -> return child?.canScrollHorizontally(direction) ?: false
            1 -> return child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleInterceptTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    private fun handleInterceptTouchEvent(ev: MotionEvent) {
        val parents = getAncestorViewPagers()
        // Pagers come nearest first and every decision goes to the same direct parent, so the
        // outermost pager's decision is applied last.
        for (viewPager in parents) {
            val orientation = viewPager.orientation

            // Skip this pager if the child can't scroll in its direction at all
            if (!canChildScroll(-1f, orientation) && !canChildScroll(1f, orientation)) {
                continue
            }

            if (ev.action == MotionEvent.ACTION_DOWN) {
                startX = ev.x
                startY = ev.y
                // Disallow parent to intercept touch events, until we can detect the scrolling direction
                parent.requestDisallowInterceptTouchEvent(true)
            }
            else if (ev.action == MotionEvent.ACTION_MOVE) {
                val dx = ev.x - startX
                val dy = ev.y - startY
                val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                // Movement along the pager's axis is halved so the cross axis is favoured; for a
                // horizontal pager, dx 40 and dy 25 give 20 against 25, and the gesture goes to
                // the parent.
                val scaledDx = abs(dx) * if (isHorizontal) .5f else 1f
                val scaledDy = abs(dy) * if (isHorizontal) 1f else .5f

                if (scaledDx > touchSlop || scaledDy > touchSlop) {
                    if (isHorizontal == scaledDy > scaledDx) {
                        // Gesture should be handled by parent
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                    else {
                        // Gesture should be handled by child
                        if (canChildScroll(if (isHorizontal) dx else dy, orientation)) {
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                        else {
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns ancestors nearest first, or an empty list when the parent is not a View.
     */
    private fun getAncestorViewPagers(): MutableList<ViewPager2> {
        val list = mutableListOf<ViewPager2>()
        var view = parent
        if (view !is View) {
            return list
        }
        while (view is View) {
            if (view is ViewPager2) {
                list.add(view)
            }
            view = (view as View).parent
        }
        return list
    }
}
