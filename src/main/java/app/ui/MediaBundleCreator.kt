package app.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

import com.google.android.exoplayer2.Bundleable
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ads.AdPlaybackState

/*
 * MediaBundleCreator restores clipping properties (kind 0) or a timeline period (other kinds)
 * from a bundle, and applies the system bar insets to a view's bottom, left and top margins.
 */
class MediaBundleCreator(private val kind: Int) : Bundleable.Creator<Bundleable>,
    OnApplyWindowInsetsListener {

    /**
     * Kind 0 yields clipping properties and any other kind a period; missing keys fall back to
     * defaults rather than failing.
     */
    override fun fromBundle(bundle: Bundle): Bundleable =
        when (kind) {
            0 -> {
                // Defaults come from UNSET, so an empty bundle restores unset clipping.
                val clippingConfiguration = MediaItem.ClippingConfiguration.UNSET
                MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(
                        bundle.getLong(
                            MediaItem.ClippingConfiguration.a,
                            clippingConfiguration.startPositionMs
                        )
                    )
                    .setEndPositionMs(
                        bundle.getLong(
                            MediaItem.ClippingConfiguration.b,
                            clippingConfiguration.endPositionMs
                        )
                    )
                    .setRelativeToLiveWindow(
                        bundle.getBoolean(
                            MediaItem.ClippingConfiguration.c,
                            clippingConfiguration.relativeToLiveWindow
                        )
                    )
                    .setRelativeToDefaultPosition(
                        bundle.getBoolean(
                            MediaItem.ClippingConfiguration.d,
                            clippingConfiguration.relativeToDefaultPosition
                        )
                    )
                    .setStartsAtKeyFrame(
                        bundle.getBoolean(
                            MediaItem.ClippingConfiguration.e,
                            clippingConfiguration.startsAtKeyFrame
                        )
                    )
                    .buildClippingProperties()
            }
            else -> {
                // Missing keys give window 0, unknown duration, position 0 and not a placeholder.
                val windowIndex = bundle.getInt(Timeline.Period.b, 0)
                val durationUs =
                    bundle.getLong(Timeline.Period.c, C.TIME_UNSET)
                val positionInWindowUs =
                    bundle.getLong(Timeline.Period.d, 0)
                val isPlaceholder =
                    bundle.getBoolean(Timeline.Period.e, false)
                val adPlaybackStateBundle: Bundle? =
                    bundle.getBundle(Timeline.Period.f)
                // With no ad bundle, the period gets AdPlaybackState.NONE.
                val parsedAdPlaybackState =
                    if (adPlaybackStateBundle != null) AdPlaybackState.CREATOR.fromBundle(
                        adPlaybackStateBundle
                    ) else AdPlaybackState.NONE
                // id and uid aren't read from the bundle, so they come back null.
                Timeline.Period().apply {
                    set(
                        /* id = */ null,
                        /* uid = */ null,
                        windowIndex,
                        durationUs,
                        positionInWindowUs,
                        parsedAdPlaybackState,
                        isPlaceholder,
                    )
                }
            }
        }

    /**
     * Insets are returned unconsumed, so they still reach child views.
     */
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat =
        insets.apply {
            // Throws ClassCastException unless the view's layout params are margin layout params.
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            val systemBars: Insets = getInsets(WindowInsetsCompat.Type.systemBars())
            // The right margin is left as it is.
            params.bottomMargin = systemBars.bottom
            params.leftMargin = systemBars.left
            params.topMargin = systemBars.top
        }

}
