/*
 * Leanback image card that reads two styled attributes while it is constructed: whether to show a
 * progress bar, and a card background colour that defaults to gray. Setting cardBackgroundColor
 * paints both the card and its info_field child. When the progress bar is enabled and info_field
 * is a RelativeLayout, a hidden, determinate, horizontal bar is pinned to the top of the info
 * field and exposed through progressBar.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import fi.lanrovia.hbx.api.client.R

class ChannelCardView : ImageCardView {

    /**
     * Stays null unless showProgressBar is set and info_field is a RelativeLayout; only initStyle
     * assigns it.
     */
    var progressBar: ProgressBar? = null
        private set

    var cardBackgroundColor = 0
        @ColorInt
        set(@ColorInt color) {
            field = color
            setBackgroundColor(color)
            // Assumes the card layout contains info_field, because the setter already runs inside
            // initStyle.
            findViewById<View>(R.id.info_field).setBackgroundColor(color)
        }

    constructor(context: Context?) : super(context) {
        initStyle(null, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initStyle(attrs, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initStyle(attrs, defStyleAttr)
    }

    private fun initStyle(attrs: AttributeSet?, defStyleAttr: Int) {
        var showProgressBar: Boolean
        // When neither the attrs nor the theme attribute supply values, the Leanback ImageCardView
        // style provides them.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ChannelCardView, defStyleAttr, R.style.Widget_Leanback_ImageCardView)

        try {
            showProgressBar = typedArray.getBoolean(R.styleable.ChannelCardView_showProgressBar, false)
            cardBackgroundColor = typedArray.getColor(R.styleable.ChannelCardView_cardBackgroundColor, Color.GRAY)
        } finally {
            // Recycling in finally returns the TypedArray even when reading an attribute throws.
            typedArray.recycle()
        }

        // The bar relies on RelativeLayout params and rules, so any other info_field type gets no
        // bar.
        if (findViewById<View>(R.id.info_field) !is RelativeLayout) {
            return
        }

        val infoField = findViewById<View>(R.id.info_field) as RelativeLayout
        if (showProgressBar) {
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
            progressBar.id = R.id.card_progress_bar
            progressBar.isIndeterminate = false
            progressBar.progressDrawable = ContextCompat.getDrawable(progressBar.context, R.drawable.tv_progress_bar)
            // Starts invisible, so callers must show it once they have progress to display.
            progressBar.visibility = View.INVISIBLE
            // The bar spans the full width, and its height comes from the tv_progress_bar_height
            // dimension.
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, progressBar.resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height))
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
            progressBar.layoutParams = params
            this.progressBar = progressBar

            infoField.addView(progressBar)
        }
    }
}
