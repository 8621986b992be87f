/*
 * UI helpers for running code on the main thread, tying a ConstraintLayout guideline to window
 * insets, and reading a theme color. setupGuideline finds both views by id. Only when each view
 * has the expected type does it pass the layout and direction to setupInsets, which registers an
 * InsetsGuidelineListener on the guideline.
 */
package fi.lanrovia.hbx.api.client.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import app.layout.InsetsGuidelineListener

/**
 * [f] runs at once when called on the main looper. From any other thread it is posted to the
 * main looper.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    // Compares loopers, so a background thread with its own looper still posts; each post creates
    // a new Handler.
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

fun Activity.setupGuideline(
    @IdRes constraintId: Int,
    @IdRes guidelineRes: Int,
    direction: Direction,
) {
    // A missing view, or one of another type, becomes null, and the whole call then does nothing.
    val constraintLayout = findViewById<View>(constraintId).let { view -> view as? ConstraintLayout }
    findViewById<View>(guidelineRes)
        .let { view -> view as? Guideline }
        ?.setupInsets(constraintLayout, direction)
}

fun View.setupGuideline(
    @IdRes constraintId: Int,
    @IdRes guidelineRes: Int,
    direction: Direction,
) {
    val constraintLayout = findViewById<View>(constraintId).let { view -> view as? ConstraintLayout }
    findViewById<View>(guidelineRes)
        .let { view -> view as? Guideline }
        ?.setupInsets(constraintLayout, direction)
}

fun View.setupInsets(
    constraintLayout: ConstraintLayout?,
    directions: Direction,
) {
    // Without a layout, no insets listener is registered.
    if (constraintLayout == null) return
    ViewCompat.setOnApplyWindowInsetsListener(this, InsetsGuidelineListener(constraintLayout, directions))
}

@SuppressLint("Recycle")
@ColorInt
fun Context.themeColor(
    @AttrRes themeAttrId: Int,
): Int {
    // Only one attribute is requested, so it sits at index 0. An attribute that does not resolve
    // to a color yields magenta. The array is recycled after the read.
    return obtainStyledAttributes(intArrayOf(themeAttrId)).let { attrs ->
        attrs.getColor(0, Color.MAGENTA).also {
            attrs.recycle()
        }
    }
}

const val matchParent = ConstraintLayout.LayoutParams.MATCH_PARENT

const val wrapContent = ConstraintLayout.LayoutParams.WRAP_CONTENT
