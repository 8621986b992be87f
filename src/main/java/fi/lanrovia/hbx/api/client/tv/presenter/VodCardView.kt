/*
 * Extends the Leanback image card with an optional horizontal progress bar and a settable card
 * background colour, both taken from styled attributes. Each constructor calls applyAttributes
 * once, after the base card has built its views. So the info field already exists when the colour
 * setter and the progress bar need it.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import fi.lanrovia.hbx.api.client.R

class VodCardView : ImageCardView {
    /**
     * Null unless the resolved style turned showProgress on, so callers must use safe calls.
     */
    var progressBar: ProgressBar? = null
        private set

    var cardBackgroundColor: Int = 0
        /**
         * Paints both the whole card and its info field, so the two always show the last colour
         * set.
         */
        @ColorInt set (@ColorInt color) {
            field = color
            setBackgroundColor(color)
            findViewById<View>(R.id.info_field).setBackgroundColor(color)
        }

    constructor(context: Context?) : super(context) {
        applyAttributes(null, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs, defStyleAttr)
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {

        // Values resolve from the XML attributes, then the defStyleAttr theme attribute, then the
        // Leanback card style. The finally block makes recycle run even if a read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.VodCardView, defStyleAttr, R.style.Widget_Leanback_ImageCardView).run {
            var showProgress = false
            try {
                showProgress = getBoolean(R.styleable.VodCardView_showProgress, false)
                // Assigning through the setter applies the colour at once; gray is the default
                // when nothing sets it.
                cardBackgroundColor = getColor(R.styleable.VodCardView_cardBackgroundColor, Color.GRAY)
            } finally {
                recycle()
            }
            val infoField: RelativeLayout = findViewById(R.id.info_field)
            if (showProgress) {
                progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).also {
                    it.id = R.id.card_progress_bar
                    it.isIndeterminate = false
                    it.progressDrawable = ContextCompat.getDrawable(context, R.drawable.tv_progress_bar)
                    // Starts hidden; the bound item decides whether it shows.
                    it.visibility = View.INVISIBLE
                    // Full width with a fixed height from resources, pinned to the top of the info
                    // field.
                    it.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this@VodCardView.resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height)).apply {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                    infoField.addView(it)
                }
            }
        }
    }

}
