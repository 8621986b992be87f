/*
 * Serves one untyped target in two roles. As the player's progressive extractor factory, the
 * target is cast to ExtractorsFactory; as the tab titler, it is cast to CatchupActivity.
 */
package app.ui

import com.google.android.exoplayer2.analytics.PlayerId
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.BundledExtractorsAdapter
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import fi.lanrovia.hbx.api.client.ui.epg.CatchupActivity

class CatchupCallbacks(private val target: Any) : ProgressiveMediaExtractor.Factory, TabLayoutMediator.TabConfigurationStrategy {

    override fun createProgressiveMediaExtractor(playerId: PlayerId): ProgressiveMediaExtractor =
        BundledExtractorsAdapter(target as ExtractorsFactory)

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // A null pager adapter leaves the tab with no text.
        tab.text = (target as CatchupActivity).pagerAdapter?.getPageTitle(position)
    }
}
