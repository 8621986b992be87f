/*
 * Links an activity's observable scroll view to its swipe-to-refresh layout and to how opaque the
 * action bar and status bar colour is. The constructor finds the scroll view and registers a
 * callback. On each scroll event, the callback allows refresh only at the top and, once
 * setUpScrollFade has run, recomputes bar alpha from the scroll distance. setUpSwipeRefresh must
 * be called before refresh gating does anything, since the callback reads the refreshLayout field
 * it stores. refreshView reloads components and then sets a rate-limit flag for seven seconds on
 * the main dispatcher.
 */
package fi.lanrovia.hbx.api.client.util

import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.common.primitives.Floats
import com.google.common.primitives.Ints
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class OnScrollDelegateBase(activity: AppCompatActivity) {
    var activity: AppCompatActivity = activity
    private var scrollView: ObservableScrollView? = null
    private var scrollFadeEnabled = false
    private var refreshLayout: SwipeRefreshLayout? = null
    val mActionBar: ActionBar? = activity.supportActionBar
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Set while a refresh cooldown runs; the scroll callback reads it through isRateLimited, so
     * subclasses overriding that method change the gating.
     */
    private var rateLimited = false

    init {
        scrollView = activity.findViewById<View>(R.id.observableScrollView) as? ObservableScrollView
        if (scrollView != null) {
            val observer: ObservableScrollViewCallbacks = object : ObservableScrollViewCallbacks {
                override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
                    if (refreshLayout != null)
                        // At the top, refresh is enabled and any stale spinner cleared unless a
                        // cooldown is active; any positive scroll disables it so the pull gesture
                        // cannot start mid-list.
                        if (scrollY <= 0) {
                            if (!isRateLimited()) {
                                refreshLayout!!.isEnabled = true
                                refreshLayout!!.isRefreshing = false
                            }
                        } else if (scrollY > 0) {
                            refreshLayout!!.isEnabled = false
                        }

                    // Fraction of the fade offset scrolled so far; values above 1 are clamped in
                    // updateBarsAlpha.
                    if (scrollFadeEnabled) updateBarsAlpha(
                        1f * scrollY / activity.resources.getDimensionPixelOffset(R.dimen.fadein_offset))
                }

                override fun onDownMotionEvent() {}
                override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {}
            }
            scrollView!!.setScrollViewCallbacks(observer)
        }
    }

    open fun isRateLimited(): Boolean {
        return rateLimited;
    }

    fun updateBarsAlpha(alphaPercentage: Float) {
        // The fraction is scaled to 0..255 and clamped. With an offset of 200 px, scrollY 100
        // gives 0.5 and alpha 127, while scrollY 400 gives 510, clamped to 255.
        val color = ColorUtils.setAlphaComponent(ContextCompat.getColor(activity,R.color.background_accent),
            Ints.max(0, Ints.min((255 * alphaPercentage).toInt(), 255)))
        if (mActionBar != null) mActionBar.setBackgroundDrawable(ColorDrawable(color))
        activity.window.statusBarColor = color
    }

    open fun setRateLimited(d: Boolean) {
        rateLimited = d;
    }

    fun setUpSwipeRefresh(onRefreshFunction: Function0<Unit>): SwipeRefreshLayout? {
        refreshLayout = activity.findViewById<View>(R.id.refresh_layout) as? SwipeRefreshLayout
        if (refreshLayout != null) {
            // Starts disabled; the scroll callback enables it once the view sits at the top.
            refreshLayout!!.isEnabled = false

            refreshLayout!!.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                onRefreshFunction()
            })

        }
        return refreshLayout
    }


    open fun resetActionbarBackground() {
        // Recomputes alpha from the current scroll position, treating a missing scroll view as
        // scrolled to 0.
        updateBarsAlpha(1f * (scrollView?.scrollY ?: 0) / activity.resources.getDimensionPixelOffset(R.dimen.fadein_offset))
    }

    fun refreshView(frag: Fragment) {
        if (refreshLayout != null) {
            // rate limit refresh
            if (!refreshLayout!!.isRefreshing) {
                refreshLayout!!.isEnabled = false
                refreshLayout!!.clearAnimation()
            } else {
                if (frag is ComponentFragment) {
                    frag.refreshComponents()
                }
                refreshLayout!!.isRefreshing = false
                refreshLayout!!.isEnabled = false
                setRateLimited(true)
                val layout = refreshLayout!!
                // After seven seconds the flag is cleared, but the layout stays disabled until the
                // next scroll event at the top re-enables it.
                scope.launch {
                    delay(7 * 1000L)
                    layout.isEnabled = false
                    setRateLimited(false)
                }
            }
        }
    }

    fun setUpScrollFade() {
        scrollFadeEnabled = true
        // Bars start fully transparent before any scroll.
        updateBarsAlpha(0f)

        val drawerLayout: DrawerLayout? = activity.findViewById<View>(R.id.drawer_layout) as? DrawerLayout
        if (drawerLayout != null) {
            drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // use the stronger of the drawer slide and the scroll position fade
                    updateBarsAlpha(Floats.max(slideOffset, 1f * (scrollView?.scrollY ?: 0) / activity.resources.getDimensionPixelOffset(R.dimen.fadein_offset)))

                }
                override fun onDrawerOpened(drawerView: View) {}
                override fun onDrawerClosed(drawerView: View) {}
                override fun onDrawerStateChanged(newState: Int) {}
            })
        }
    }

    companion object {
        val TAG = "OnScrollDelegateBase"

    }
}
