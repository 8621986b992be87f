package fi.lanrovia.hbx.api.client.ui.search

import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchPagerAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Ties the tabs of the search screen to each new result adapter, and puts the hit count of each
 * page into its tab title as the counts arrive.
 */
class AdapterChangeListener(private val activity: SearchActivity) : ViewPager.OnAdapterChangeListener {
  private var hitCountJob: Job? = null

  override fun onAdapterChanged(viewPager: ViewPager, oldAdapter: PagerAdapter?, newAdapter: PagerAdapter?) {
    activity.findViewById<TabLayout>(R.id.pager_sliding_tabs)?.setupWithViewPager(viewPager)
    hitCountJob?.cancel()
    val adapter = newAdapter as? SearchPagerAdapter ?: return
    hitCountJob = activity.lifecycleScope.launch {
      adapter.pageHitCountFlow.collect { (position, _) ->
        activity.updatePageTitle(position, adapter.getPageTitle(position))
      }
    }
  }
}
