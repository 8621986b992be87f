/*
 * Links a ViewPager to a row of tab views. setViewPager subscribes one PageChangeListener to the
 * pager's page and adapter events, and one DataSetObserver to its current adapter. Each adapter or
 * data event runs rebuildTabs, and each scroll or selection event goes to TabStrip.onPageScrolled
 * and scrollToTab. TabStrip holds the drawing state, the selected index and the fraction moved
 * toward the next tab, and paints the indicator from it on each invalidate. TabClickListener finds
 * this layout by walking up from a tab to the strip and then to this view, so tabs must stay
 * direct children of mTabStrip and mTabStrip a direct child of this view.
 */
package fi.lanrovia.view

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Horizontal strip of tabs, one per page of a ViewPager, with a line under the selected one. A tap
 * on a tab shows its page and the strip follows the pager when it is swiped. The tabs are built
 * again whenever the pager gets another adapter or its adapter's data changes.
 */
open class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    HorizontalScrollView(context, attrs, defStyle) {

    protected var mTabViewLayoutId: Int = 0
    protected var mTabViewTextViewId: Int = 0
    protected var mViewPager: ViewPager? = null
    protected val mTabStrip: TabStrip = TabStrip(context)

    private val pageChangeListener = PageChangeListener()
    private val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            rebuildTabs()
        }
    }
    /**
     * Kept so the observer can be unregistered from the old adapter before it is registered on a
     * new one; otherwise changes in a dropped adapter would still rebuild the tabs.
     */
    private var observedAdapter: PagerAdapter? = null

    init {
        isHorizontalScrollBarEnabled = false
        // Lets the strip stretch to the full width of this view when the tabs are narrower than
        // it.
        isFillViewport = true
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * Each tab is inflated from layoutResId, and its title goes to the text view textViewId.
     */
    fun setCustomTabView(layoutResId: Int, textViewId: Int) {
        mTabViewLayoutId = layoutResId
        mTabViewTextViewId = textViewId
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        mTabStrip.indicatorColors = colors
        mTabStrip.invalidate()
    }

    fun setViewPager(viewPager: ViewPager?) {
        // Detaching from the previous pager first stops it from still driving this strip. A null
        // pager leaves the strip empty, because populateTabStrip returns early without an adapter.
        mViewPager?.removeOnPageChangeListener(pageChangeListener)
        mViewPager?.removeOnAdapterChangeListener(pageChangeListener)
        mViewPager = viewPager
        viewPager?.addOnPageChangeListener(pageChangeListener)
        viewPager?.addOnAdapterChangeListener(pageChangeListener)
        observe(viewPager?.adapter)
        rebuildTabs()
    }

    fun showPage(position: Int) {
        mViewPager?.currentItem = position
    }

    /**
     * A plain text view for pages when no custom tab layout is set.
     */
    protected open fun createDefaultTabView(context: Context): TextView {
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.typeface = Typeface.DEFAULT_BOLD
        // Converts dp to pixels: at density 2.0 the padding is 32 px on each side.
        val padding = (TAB_PADDING_DIPS * resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        return textView
    }

    /**
     * Adds one tab per page of the pager's adapter to mTabStrip.
     */
    protected open fun populateTabStrip() {
        val adapter = mViewPager?.adapter ?: return
        // One listener serves every tab because it reads the page from the tab's index in the
        // strip.
        val tabClickListener = TabClickListener()
        for (i in 0 until adapter.count) {
            var tabView: View? = null
            var tabTitleView: TextView? = null
            // A layout id of 0 means no custom layout is set. If the inflated layout has no view
            // with textViewId, the title is set only when the inflated root is itself a TextView.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(context).inflate(mTabViewLayoutId, mTabStrip, false)
                tabTitleView = tabView.findViewById(mTabViewTextViewId)
            }
            if (tabView == null) {
                tabView = createDefaultTabView(context)
            }
            if (tabTitleView == null && tabView is TextView) {
                tabTitleView = tabView
            }
            tabTitleView?.text = adapter.getPageTitle(i)
            tabView.setOnClickListener(tabClickListener)
            mTabStrip.addView(tabView)
        }
    }

    private fun rebuildTabs() {
        mTabStrip.removeAllViews()
        populateTabStrip()
        // Resets the indicator to the current page with no offset, so it is drawn under one of the
        // new tabs.
        mViewPager?.let { mTabStrip.onPageScrolled(it.currentItem, 0f) }
    }

    private fun observe(adapter: PagerAdapter?) {
        observedAdapter?.unregisterDataSetObserver(dataSetObserver)
        observedAdapter = adapter
        adapter?.registerDataSetObserver(dataSetObserver)
    }

    /**
     * Keeps the selected tab in view, offset by the part of the next page already shown.
     */
    private fun scrollToTab(position: Int, positionOffset: Float) {
        val tab = mTabStrip.getChildAt(position) ?: return
        // Example: with a tab at left 200, width 100 and offset 0.5, x is 250; in a 400 px wide
        // view the scroll target is 250 - 150 = 100, which centres the shifted tab.
        val x = tab.left + (positionOffset * tab.width).toInt()
        smoothScrollTo(x - (width - tab.width) / 2, 0)
    }

    private inner class PageChangeListener : ViewPager.SimpleOnPageChangeListener(), ViewPager.OnAdapterChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            mTabStrip.onPageScrolled(position, positionOffset)
            scrollToTab(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {
            // Snaps the indicator and the scroll position onto the selected page with no partial
            // offset.
            mTabStrip.onPageScrolled(position, 0f)
            scrollToTab(position, 0f)
        }

        override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
            observe(newAdapter)
            rebuildTabs()
        }
    }

    /**
     * The row of tab views; it draws the line under the selected tab.
     */
    protected class TabStrip(context: Context) : LinearLayout(context) {
        var indicatorColors: IntArray = intArrayOf(DEFAULT_INDICATOR_COLOR)
        private val indicatorPaint = Paint()
        private val indicatorThickness =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, INDICATOR_THICKNESS_DIPS, resources.displayMetrics)
        private var selectedPosition = 0
        private var selectionOffset = 0f

        init {
            // A LinearLayout does not call onDraw unless this flag is cleared, and the indicator
            // is drawn there.
            setWillNotDraw(false)
        }

        fun onPageScrolled(position: Int, positionOffset: Float) {
            selectedPosition = position
            selectionOffset = positionOffset
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val selected = getChildAt(selectedPosition) ?: return
            var left = selected.left.toFloat()
            var right = selected.right.toFloat()
            val next = getChildAt(selectedPosition + 1)
            // The line moves toward the next tab in proportion to the offset: with tabs 0–100 and
            // 100–250 and an offset of 0.4, it spans 40–160. On the last tab there is no next tab,
            // so the line stays put.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.left - left)
                right += selectionOffset * (next.right - right)
            }
            // Colours repeat by position: with two colours, tab 3 uses the second one.
            indicatorPaint.color = indicatorColors[selectedPosition % indicatorColors.size]
            canvas.drawRect(left, height - indicatorThickness, right, height.toFloat(), indicatorPaint)
        }
    }

    companion object {
        private const val TAB_PADDING_DIPS = 16
        private const val INDICATOR_THICKNESS_DIPS = 3f
        private const val DEFAULT_INDICATOR_COLOR = 0xFF33B5E5.toInt()
    }
}
