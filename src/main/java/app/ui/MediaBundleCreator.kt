/*
 * Acts as an insets listener that copies the system bar sizes into the view's margins, then
 * returns the insets it received unchanged.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/*
 * MediaBundleCreator applies the system bar insets to a view's bottom, left and top margins.
 */
class MediaBundleCreator(private val kind: Int) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat =
        insets.apply {
            // The cast throws ClassCastException if the view's layout params don't support
            // margins.
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            val systemBars: Insets = getInsets(WindowInsetsCompat.Type.systemBars())
            params.bottomMargin = systemBars.bottom
            params.leftMargin = systemBars.left
            params.topMargin = systemBars.top
        }

}
