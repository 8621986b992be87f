/*
 * Leanback title bar that inflates a layout holding a title, a warning line and a search orb into
 * itself. It also hands Leanback an adapter that forwards title and search-click calls to those
 * children. The child references are filled once in the three-argument constructor, and every
 * method reaches them through safe calls. The warning line is shown only after setWarning.
 */
package fi.lanrovia.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.TitleViewAdapter

import fi.lanrovia.naszawizja.R

/**
 * Leanback title view with an additional warning text.
 * Provides its own {@link TitleViewAdapter}.
 */
class WarningTitleView : ConstraintLayout, TitleViewAdapter.Provider {
    /**
     * Built once per view and returned on every getTitleViewAdapter call, so Leanback always talks
     * to the same adapter.
     */
    private val titleAdapter = WarningTitleViewAdapter()
    private var titleView: TextView? = null
    private var warningText: TextView? = null
    private var searchOrb: View? = null

    /**
     * Both shorter constructors chain to the three-argument one, so the layout is inflated exactly
     * once whichever constructor runs.
     */
    constructor(context:Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle:Int): super(context, attrs, defStyle){
        // Passing this as parent attaches the layout, so root is this view and the lookups below
        // search its own children.
        val root = LayoutInflater.from(context).inflate(R.layout.lanrovia_title_view_warning, this)
        titleView = root.findViewById<View>(R.id.title_tv) as TextView
        warningText = root.findViewById(R.id.warning_text)
        searchOrb = root.findViewById(R.id.title_orb)
    }

    override fun getTitleViewAdapter():TitleViewAdapter? {
        return titleAdapter
    }

    /**
     * Hides the title; no badge is shown in this view.
     */
    fun setBadgeDrawable(drawable: Drawable?) {
        // The drawable is ignored; the title stays hidden until setTitle makes it visible again.
        titleView?.visibility = View.GONE
    }

    /**
     * Set text to be used as title of warning.
     */
    fun setTitle(title: CharSequence) {
        titleView?.text = title
        titleView?.visibility = View.VISIBLE
    }

    fun setWarning(title: CharSequence) {
        warningText?.text = title
        // Nothing in this class hides the warning again once it is set.
        warningText?.visibility = View.VISIBLE
    }


    /**
     * Inner so it can call the outer view's methods and reach searchOrb.
     */
    inner class WarningTitleViewAdapter: TitleViewAdapter() {
        /**
         * Unlike the view's own setBadgeDrawable, this leaves the title's visibility unchanged.
         */
        override fun setBadgeDrawable(drawable: Drawable?) {
        }

        override fun setTitle(titleText: CharSequence) {
            this@WarningTitleView.setTitle(titleText)
        }

        /**
         * Not part of TitleViewAdapter, so callers need this adapter type to reach it.
         */
        fun setWarning(title: CharSequence) {
            this@WarningTitleView.setWarning(title)
        }

        override fun updateComponentsVisibility(flags: Int) {
            // visibility flags are ignored
        }

        override fun getSearchAffordanceView(): View? {
            return null
        }

        override fun setOnSearchClickedListener(listener: View.OnClickListener) {
            // If the layout has no title_orb, searchOrb is null and the listener is not attached.
            searchOrb?.setOnClickListener(listener)
        }
    }
}
