package app.ui

import android.view.Display

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleBasePlayer
import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.BundledExtractorsAdapter
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import fi.lanrovia.hbx.api.client.ui.epg.CatchupActivity

/**
 * Each method casts target to a different type, so an instance can serve only the role that
 * matches what it was built with.
 */
class CatchupCallbacks(private val target: Any) : ListenerSet.Event<Player.Listener>, ProgressiveMediaExtractor.Factory, VideoFrameReleaseHelper.DisplayHelper.Listener, TabLayoutMediator.TabConfigurationStrategy {

    override fun createProgressiveMediaExtractor(playerId: PlayerId): ProgressiveMediaExtractor =
        BundledExtractorsAdapter(target as ExtractorsFactory)

    override fun invoke(listener: Player.Listener) = listener.onRepeatModeChanged((target as SimpleBasePlayer.State).repeatMode)

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Tab text becomes null when the activity has no pager adapter.
        tab.text = (target as CatchupActivity).pagerAdapter?.getPageTitle(position)
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        (target as VideoFrameReleaseHelper).apply {
            if (display != null) {
                // Frame duration in nanoseconds; the offset is 80% of it.
                k = (1E9 / display.refreshRate).toLong()
                // Multiplying before dividing truncates only once: at 60 Hz this gives 16666666
                // and 13333332.
                l = k * 80 / 100
            } else {
                Log.w(
                    "VideoFrameReleaseHelper",
                    "Unable to query display refresh rate",
                )
                // With no display, both are set to TIME_UNSET instead of keeping the previous
                // values.
                k = C.TIME_UNSET
                l = C.TIME_UNSET
            }
        }
    }
}
