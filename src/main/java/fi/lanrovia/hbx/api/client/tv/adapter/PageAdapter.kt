/*
 * Turns a paged data source into a Leanback ObjectAdapter whose size is the server's total element
 * count, optionally capped by maxItems. Element lookups map a position to a 1-based page and an
 * offset within it, serve cached pages directly and otherwise request the page from the Delegate
 * while showing a loading Dummy. Loaded pages come back through pageLoaded(), and clear() and
 * invalidate() drop the cache and notify observers.
 */
package fi.lanrovia.hbx.api.client.tv.adapter

import android.util.Log
import androidx.collection.LruCache
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page

class PageAdapter : ObjectAdapter {
    private var totalCount = 0

    private val pageSize: Int
    private val delegate: Delegate
    /**
     * Keyed by page number, with capacity counted in pages, not elements.
     */
    private val pageCache: LruCache<Int, Page<*>>
    private val loadingText: String
    private val maxItems: Int

    private constructor(presenter: Presenter, pageSize: Int, cacheSize: Int, delegate: Delegate, loadingText: String, maxItems: Int) : super(
        presenter
    ) {
        this.pageSize = pageSize
        this.delegate = delegate
        this.pageCache = LruCache(cacheSize)
        this.loadingText = loadingText
        this.maxItems = maxItems
    }

    private constructor(selector: PresenterSelector, pageSize: Int, cacheSize: Int, delegate: Delegate,
                loadingText: String, maxItems: Int
    ) : super(selector) {
        this.pageSize = pageSize
        this.delegate = delegate
        this.pageCache = LruCache(cacheSize)
        this.loadingText = loadingText
        this.maxItems = maxItems
    }

    override fun size(): Int {
        return if (maxItems >= 0) totalCount.coerceAtMost(
            maxItems
        ) else totalCount
    }

    override fun get(position: Int): Any? {
        check(position >= 0 && position < size())

        // With pageSize 20, position 45 is on page 3 at index 5.
        val pageNumber = (position / pageSize) + 1

        val page = pageCache.get(pageNumber)
        if (page == null) {
            // Check if the page has been removed from the cache
            check(pageNumber > 0)
            val nextPage = pageCache.get(pageNumber)
            if (nextPage != null) {
                pageCache.put(nextPage.number, nextPage)
            } else {
                // Nothing here waits for the load; the page reaches the cache only when
                // pageLoaded() is called with it.
                delegate.loadPage(pageNumber)
            }
            return Dummy(loadingText)
        }

        val count = page.elements.size
        val index = position % pageSize
        return if (index < count) page.elements[index] else Dummy("Page size mismatch")
    }

    fun clear() {
        // With size() now 0 no get() can trigger a load, so the first page must be requested and
        // handed to pageLoaded() from elsewhere.
        totalCount = 0
        invalidate()
    }

    fun invalidate() {
        pageCache.evictAll()
        notifyChanged()
    }

    fun pageLoaded(page: Page<*>) {
        totalCount = page.totalElements
        // Any length other than pageSize, including a shorter last page, only logs a warning; the
        // page is still cached and the reported total still comes from it.
        if (page.elements.size != pageSize) {
            Log.w(logTag, "Server returned a page with less elements than expected.")
        }

        pageCache.put(page.number, page)

        notifyChanged()
    }

    /**
     * Called from get() with the 1-based number of a page missing from the cache; loaded pages are
     * handed back through pageLoaded().
     */
    interface Delegate {
        fun loadPage(page: Int)
    }

    class Builder {
        private var presenter: Presenter? = null
        private var selector: PresenterSelector? = null
        private var delegate: Delegate? = null

        /**
         * Defaults: three cached pages, 50 elements per page, empty loading text and no limit on
         * the reported size.
         */
        private var cacheSize = 3
        private var pageSize = 50
        private var loadingText = ""
        private var maxItems = -1

        fun selector(selector: PresenterSelector): Builder {
            this.selector = selector
            return this
        }

        fun presenter(presenter: Presenter): Builder {
            this.presenter = presenter
            return this
        }

        fun delegate(delegate: Delegate): Builder {
            this.delegate = delegate
            return this
        }

        fun cacheSize(cacheSize: Int): Builder {
            check(cacheSize > 0)
            this.cacheSize = cacheSize
            return this
        }

        fun pageSize(pageSize: Int): Builder {
            check(pageSize > 0)
            this.pageSize = pageSize
            return this
        }

        fun loadingText(loadingText: String): Builder {
            this.loadingText = loadingText
            return this
        }

        fun maxItems(maxItems: Int): Builder {
            this.maxItems = maxItems
            return this
        }

        fun build(): PageAdapter {
            // Throws IllegalStateException when the delegate is missing or neither a presenter nor
            // a selector was set; this guarantees presenter is non-null in the else branch below.
            check(!((presenter == null && selector == null) || delegate == null))
            val delegate = delegate ?: throw IllegalStateException("Delegate can not be null!")

            return if (selector != null) {
                PageAdapter(selector!!, pageSize, cacheSize,
                    delegate, loadingText, maxItems
                )
            } else {
                PageAdapter(presenter!!, pageSize, cacheSize,
                    delegate, loadingText, maxItems
                )
            }
        }
    }

    companion object {
        private const val logTag = "PageAdapter"

        fun builder(): Builder {
            return Builder()
        }
    }
}
