/*
 * Holds the values every adapter fragment here reads from its arguments in onCreate: a row item
 * count, a filter context and a list of links. It also provides a channel repository fetched
 * lazily from the Koin scope. Subclasses supply the adapter and the click listener selector, and
 * must call super.onCreate before reading any of these values.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ObjectAdapter
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import org.koin.android.ext.android.getKoinScope

abstract class AbstractAdapterFragmentBase : Fragment() {

  private var rowItems: Int = 0
  private var links: ArrayList<TVLink>? = arrayListOf()
  var filterContext: FilterContext = FilterContext.DEFAULT_CONTEXT
  /**
   * The repository is resolved only on first access, under a lock, so fragments that never touch
   * it skip the lookup.
   */
  private val channelMediaRepositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    getKoinScope().get<ChannelMediaRepository>()
  }
  val channelMediaRepository: ChannelMediaRepository
    get() = channelMediaRepositoryLazy.value

  abstract val adapter: ObjectAdapter
  abstract val clickListenerSelector: ClickListenerSelector

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      // The count is 0 when there are no arguments at all, but -1 when arguments exist without the
      // key.
      rowItems = arguments!!.getInt(KEY_ROW_ITEMS, -1)
      filterContext = arguments!!.getSerializable(KEY_FILTER_CONTEXT) as? FilterContext ?: FilterContext.DEFAULT_CONTEXT
      links = arguments!!.getParcelableArrayList(KEY_LINKS) ?: arrayListOf()
    }
  }

  fun getRowItems(): Int {
    return rowItems
  }

  fun getLinks(): List<TVLink>? {
    return links
  }

  companion object {
    const val KEY_LINKS = "links"
    const val KEY_FILTER_CONTEXT = "filterContext"
    const val KEY_ROW_ITEMS = "rowItems"
  }
}
