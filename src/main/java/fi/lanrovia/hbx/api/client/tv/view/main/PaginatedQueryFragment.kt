/*
 * Builds a PageAdapter for one paged query and feeds it: the delegate supplies the per-page
 * loader, the presenter selector and the size limits, and this fragment turns the adapter's page
 * requests into loader restarts. The host calls setDelegate, then addTo, and uses getAdapter, load
 * and invalidate only after onCreate has created the adapter and handler. Finished loads pass
 * through onLoadFinished into the adapter and then to the delegate's onPageLoaded. Delayed handler
 * messages, one per page, act as short-lived "loading" markers that drop repeated requests.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.DateUtils
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.common.base.Preconditions
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.adapter.PageAdapter
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalResponse

/**
 * Headless fragment that pages one query with one loader id per page. The delegate must be set
 * before addTo, because onCreate reads it to build the adapter.
 */
class PaginatedQueryFragment : Fragment(), LoaderManager.LoaderCallbacks<HalResponse<*>>, PageAdapter.Delegate {
  /**
   * pageSize and maxItems are read once in onCreate, so changing them later does not reconfigure
   * the adapter.
   */
  interface Delegate {
    fun createQuery(page: Int): HalLoader
    fun createPresenterSelector(): PresenterSelector

    val maxItems: Int
    val pageSize: Int

    /**
     * Receives the number stored in the loaded page, called after that page has been handed to the
     * adapter.
     */
    fun onPageLoaded(page: Int)
  }

  companion object {
    /**
     * Serves as both the handler message code and the base loader id: page n uses loader id n, so
     * id 0 itself is never a page loader.
     */
    private const val TASK_PAGE_CONTENT = 0
    private const val FIELD_BUNDLE_PAGE = "page"
  }

  private lateinit var pageAdapter: PageAdapter
  private lateinit var handler: Handler
  /**
   * Nulled by removeFrom, after which onCreateLoader throws and onLoadFinished skips the
   * onPageLoaded callback.
   */
  private var delegate: Delegate? = null

  fun setDelegate(delegate: Delegate): PaginatedQueryFragment {
    this.delegate = Preconditions.checkNotNull(delegate, { "Invalid to set null delegate" })
    return this
  }

  fun addTo(fragment: Fragment): PaginatedQueryFragment {
    Preconditions.checkNotNull(fragment)

    fragment.childFragmentManager.beginTransaction()
      .add(this, null)
      .commit()
    // Runs the add at once instead of on a later frame, so the fragment is attached when addTo
    // returns.
    fragment.childFragmentManager.executePendingTransactions()

    return this
  }

  fun removeFrom(fragment: Fragment): PaginatedQueryFragment {
    Preconditions.checkNotNull(fragment)

    val fm = fragment.childFragmentManager
    fm.beginTransaction()
      .remove(this)
      .commit()
    fm.executePendingTransactions()

    delegate = null

    return this
  }

  fun getAdapter(): ObjectAdapter {
    return pageAdapter
  }

  fun load() {
    // Dropping the pending markers lets loadPage(1) restart at once even if page 1 was requested
    // within the last five seconds.
    if (pageAdapter.size() > 0) {
      pageAdapter.clear()
    }
    handler.removeMessages(TASK_PAGE_CONTENT)
    loadPage(1)
  }

  fun invalidate() {
    // Clears every marker so pages the adapter re-requests after invalidation are not ignored as
    // duplicates.
    handler.removeMessages(TASK_PAGE_CONTENT)
    pageAdapter.invalidate()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    handler = Handler()

    val nonNullDelegate = nonNullDelegate()
    val selector = nonNullDelegate.createPresenterSelector()

    pageAdapter = PageAdapter.builder()
      .selector(selector)
      .cacheSize(3)
      .pageSize(nonNullDelegate.pageSize)
      .maxItems(nonNullDelegate.maxItems)
      .delegate(this)
      .loadingText(StringService.getText(activity, R.string.general_loading))
      .build()
  }

  override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse<*>> {
    return when {
      // Any positive id is a page loader; its page number comes from the bundle and defaults to 1.
      id > TASK_PAGE_CONTENT -> {
        val nonNullDelegate = delegate ?: throw IllegalStateException("Delegate was null in onCreateLoader")
        val page = args?.getInt(FIELD_BUNDLE_PAGE, 1) ?: 1
        @Suppress("UNCHECKED_CAST")
        nonNullDelegate.createQuery(page) as Loader<HalResponse<*>>
      }
      else -> throw IllegalStateException("Only TASK_CONTENT is supported")
    }
  }

  override fun onLoadFinished(loader: Loader<HalResponse<*>>, data: HalResponse<*>) {
    when {
      loader.id > TASK_PAGE_CONTENT -> {
        // A response without a body is dropped, and the page can be requested again once its
        // five-second marker expires.
        val page = data.body as Page<*>? ?: return
        pageAdapter.pageLoaded(page)
        delegate?.onPageLoaded(page.number)
      }
    }
  }

  override fun onLoaderReset(loader: Loader<HalResponse<*>>) {
  }

  /**
   * Called by load and by the adapter. For example, requests for page 2 at 0 s and 3 s start
   * loader 2 once, while a request at 6 s restarts it.
   */
  override fun loadPage(page: Int) {
    // Page numbers below 1 are ignored, as is any page that still has a pending marker.
    if (page < 1 || handler.hasMessages(TASK_PAGE_CONTENT, page)) {
      return
    }

    val args = Bundle()
    args.putInt(FIELD_BUNDLE_PAGE, page)

    // Each page has its own loader id, so a new request restarts only the loader of that page.
    LoaderManager.getInstance(this)
      .restartLoader(TASK_PAGE_CONTENT + page, args, this)

    // Marks the page as loading for a short while so repeated requests are ignored
    val msg = Message.obtain()
    msg.what = TASK_PAGE_CONTENT
    msg.obj = page
    // The marker expires after 5000 ms, and only then is the same page accepted again.
    handler.sendMessageDelayed(msg, DateUtils.SECOND_IN_MILLIS * 5)
  }

  private fun nonNullDelegate(): Delegate {
    return delegate ?: throw IllegalStateException("Delegate can not be null")
  }
}
