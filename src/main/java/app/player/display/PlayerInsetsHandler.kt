/*
 * Gathers several unrelated callbacks in one class. It acts as an extractor factory that yields a
 * single AC-4 extractor, a creator that rebuilds ColorInfo from a Bundle, a linear interpolator,
 * and a window-insets listener that keeps a view clear of the system bars. None of these share
 * state, and the companion adds two string helpers.
 */
package app.player.display

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.core.motion.utils.Easing
import androidx.constraintlayout.core.state.Interpolator
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.extractor.Extractor
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.Ac4Extractor
import com.google.android.exoplayer2.video.ColorInfo

class PlayerInsetsHandler : ExtractorsFactory, Interpolator, Bundleable.Creator<ColorInfo>, OnApplyWindowInsetsListener {
    override fun createExtractors() = arrayOf<Extractor>(Ac4Extractor())
    
    override fun fromBundle(bundle: Bundle): ColorInfo {
        return ColorInfo.CREATOR.fromBundle(bundle)
    }
    
    override fun getInterpolation(v: Float): Float {
        // Passes v through the library's linear easing, going from Float to Double and back.
        return Easing.getInterpolator("linear").get(v.toDouble()).toFloat()
    }
    
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // The cast assumes the view's layout params support margins; any other kind throws
        // ClassCastException.
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        val currentInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Only the left, right and bottom margins follow the system bar insets, and the top margin
        // is left as it was. The insets are returned unconsumed, so views further down still
        // receive them.
        params.rightMargin = currentInsets.right
        params.leftMargin = currentInsets.left
        params.bottomMargin = currentInsets.bottom
        return insets
    }
    
    companion object {
        // Length of the string form (null counts as "null") plus the given base.
        @JvmStatic
        fun String?.offsetByLength(base: Int): Int = base + this.toString().length
        
        @JvmStatic
        fun concatMixed(prefix: String?, base: Int, suffix: String?, extra: Int): String {
            var result = prefix + base
            result += suffix + extra
            return result
        }
    }
}
