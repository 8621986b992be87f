/*
 * Makes a Leanback image card whose outer background and info area always share one color, and
 * which can hold a horizontal progress bar at the top of its info area when styled to do so. Every
 * constructor passes its attributes to applyAttributes. That method sets cardBackgroundColor,
 * which defaults to opaque gray, and builds the progress bar only when the progressBar attribute
 * is true. Otherwise progressBar stays null.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import fi.lanrovia.hbx.api.client.R

/**
 * A custom [ImageCardView] with a configurable card background color and an optional progress bar.
 */
class ProgramCardView : ImageCardView {

    @get:ColorInt
    @ColorInt
    @setparam:ColorInt
    var cardBackgroundColor: Int = 0
        set(color) {
            // The setter repaints both the card and the info_field child, so info_field must
            // already exist. It does, because the super constructor runs before applyAttributes.
            field = color
            setBackgroundColor(color)
            findViewById<View>(R.id.info_field).setBackgroundColor(color)
        }

    /**
     * Stays null unless the progressBar style attribute is true. Only this class can assign it.
     */
    var progressBar: ProgressBar? = null
        private set

    constructor(context: Context?) : super(context) {
        // With no AttributeSet, the values come from the theme's imageCardViewStyle or from the
        // fallback style.
        applyAttributes(null, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(attrs, R.attr.imageCardViewStyle)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs, defStyleAttr)
    }

    private fun applyAttributes(attrs: AttributeSet?, defStyleAttr: Int) {
        // Values are looked up in attrs first, then in the style referenced by defStyleAttr, and
        // then in Widget_Leanback_ImageCardView.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ProgramCardView,
                defStyleAttr, R.style.Widget_Leanback_ImageCardView)

        var withProgress: Boolean
        try {
            withProgress = a.getBoolean(R.styleable.ProgramCardView_progressBar,
                    false)

            val backgroundColor = a.getColor(R.styleable.ProgramCardView_cardBackgroundColor,
                    0xff888888.toInt())

            cardBackgroundColor = backgroundColor
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle()
        }


        val infoArea = findViewById<RelativeLayout>(R.id.info_field)

        if (withProgress) {
            progressBar = ProgressBar(context, null,
                    android.R.attr.progressBarStyleHorizontal)

            progressBar!!.id = R.id.card_progress_bar
            progressBar!!.isIndeterminate = false
            progressBar!!.progressDrawable = ContextCompat.getDrawable(
                    progressBar!!.context, R.drawable.tv_progress_bar)
            // The bar starts hidden, so callers must set its progress and make it visible.
            progressBar!!.visibility = View.INVISIBLE

            val progressParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    progressBar!!.resources.getDimensionPixelSize(R.dimen.tv_progress_bar_height))

            // -1 is RelativeLayout.TRUE, which turns the top-alignment rule on.
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1)
            progressBar!!.layoutParams = progressParams

            infoArea.addView(progressBar)
        }
    }
}
