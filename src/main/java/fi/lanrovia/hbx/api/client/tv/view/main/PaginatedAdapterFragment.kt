/*
 * Combines the links from the arguments, held in a plain adapter, with the paged adapter of a
 * child PaginatedQueryFragment inside one CompositeAdapter. Subclasses provide the presenter
 * selector and the rest of the delegate, while this class supplies the page size and the item
 * limit. The first onStart runs the initial query unless KEY_POSTPONE was set, and onLoad fires
 * once, after the first page arrives.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import fi.lanrovia.hbx.api.client.tv.adapter.CompositeAdapter
import fi.lanrovia.hbx.api.client.tv.model.FilterContext

abstract class PaginatedAdapterFragment : AbstractAdapterFragment(), PaginatedQueryFragment.Delegate {

  private var initialQueryDone: Boolean = false

  private var pageLoaded: Boolean = false

  private lateinit var queryFragment: PaginatedQueryFragment

  private lateinit var compositeAdapter: CompositeAdapter

  private var postponed = false

  override val adapter: ObjectAdapter
    get() = compositeAdapter

  /**
   * Taken from the row item argument, which is -1 when the arguments lack it.
   */
  override val maxItems: Int
    get() = getRowItems()

  override val pageSize: Int
    get() = 20

  // With KEY_POSTPONE set, the first load is left to the caller.
  open fun doInitialQuery() {
    if (!postponed)
      load()
  }

  fun invalidate() {
    queryFragment.invalidate()
  }

  fun isPostponed(): Boolean {
    return postponed
  }

  fun load() {
    queryFragment.load()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    postponed = arguments?.getBoolean(KEY_POSTPONE, false) ?: false
    // The query fragment must exist before the composite adapter, which wraps the query fragment's
    // adapter.
    queryFragment = PaginatedQueryFragment()
        .setDelegate(this)
        .addTo(this)
    val presenterSelector: PresenterSelector = createPresenterSelector()
    val adapter = ArrayObjectAdapter(presenterSelector)
    compositeAdapter = CompositeAdapter(adapter, queryFragment.getAdapter())
    compositeAdapter.setPresenterSelector(presenterSelector)

    getLinks()!!.let { adapter.addAll(0, it) }
  }

  override fun onPageLoaded(page: Int) {
    // the load listener is notified only for the first page
    if (!pageLoaded) {
      onLoad()
    }
    pageLoaded = true
  }

  override fun onPause() {
    val activity = activity
    if (activity == null || activity.isFinishing) {
      // the query fragment is removed only when the activity is gone or finishing
      queryFragment.removeFrom(this)
    }
    super.onPause()
  }

  override fun onStart() {
    super.onStart()
    // The flag keeps later restarts from querying again.
    if (!initialQueryDone) {
      doInitialQuery()
      initialQueryDone = true
    }
  }

  fun reloadWithContext(filterCtx: FilterContext) {
    // The context is stored before load() so it is already in place when the reload starts.
    filterContext = filterCtx
    load()
  }

  companion object {
    const val KEY_POSTPONE = "postpone"
  }
}
