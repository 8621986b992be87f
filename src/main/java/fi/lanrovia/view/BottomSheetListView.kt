/*
 * A ListView placed inside a scrolling parent that keeps touch gestures for itself while its
 * content can scroll, by asking the parent not to intercept.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AbsListView
import android.widget.ListView

class BottomSheetListView(context: Context, attributeSet: AttributeSet) : ListView(context, attributeSet) {

    /**
     * Returns false for a null or empty list and when all content fits: the first item is at
     * position 0, its top is flush with the top padding, and this view's last visible position
     * equals the argument's last child index; every other state counts as scrollable.
     */
    fun canScrollList(direction: AbsListView?): Boolean {
        return direction != null &&
                direction.childCount > 0 &&
                !(direction.firstVisiblePosition == 0 &&
                        direction.getChildAt(0).top - direction.paddingTop == 0 &&
                        lastVisiblePosition == direction.childCount - 1)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        val last = getChildAt(childCount - 1)

        val listBottom = last?.bottom
        val listHeight = height
        val scrollY = scrollY

        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            val x = motionEvent.x
            val y = motionEvent.y
            val canScroll = canScrollList(this)
        }

        return super.onInterceptTouchEvent(motionEvent)
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        if (canScrollList(this)) {
            // This is set on each touch event while the list can scroll, so the parent cannot take
            // over partway through the gesture.
            this.parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(motionEvent)
    }

    companion object {
        private val TAG = BottomSheetListView::class.simpleName
    }
}
