/*
 * Exposes a server-paged list to Leanback as one flat ObjectAdapter, keeping only a few pages in
 * an LRU cache. A get() on an uncached page asks the Delegate to load it and returns a Dummy
 * carrying the loading text. pageLoaded() then caches the page, updates the total and calls
 * notifyChanged(), so the views rebind and get() finds the real elements.
 */
package fi.lanrovia.hbx.api.client.tv.adapter

import android.util.Log
import android.util.LruCache

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page

class ModelViewPageAdapter : ObjectAdapter {

    /**
     * Taken from the last loaded page's totalElements; it stays 0 until pageLoaded() runs, so the
     * adapter reports nothing before then.
     */
    private var totalCount = 0
    private val pageSize: Int
    private val delegate: Delegate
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

    private constructor(
        selector: PresenterSelector, pageSize: Int, cacheSize: Int, delegate: Delegate,
        loadingText: String, maxItems: Int
    ) : super(selector) {
        this.pageSize = pageSize
        this.delegate = delegate
        this.pageCache = LruCache(cacheSize)
        this.loadingText = loadingText
        this.maxItems = maxItems
    }

    override fun size(): Int {
        // With maxItems 30 and totalCount 120 the adapter reports 30 items, so get() is never
        // asked for positions 30 to 119; the default -1 reports all 120.
        return if (maxItems >= 0) totalCount.coerceAtMost(
            maxItems
        ) else totalCount
    }

    override fun get(position: Int): Any? {
        check(position >= 0 && position < size())

        // Pages are numbered from 1: with pageSize 50, position 120 maps to page 3 and index 20
        // within it.
        val pageNumber = (position / pageSize) + 1

        val page = pageCache.get(pageNumber)
        if (page == null) {
            // Check if the page has been removed from the cache
            check(pageNumber > 0)
            val nextPage = pageCache[pageNumber]
            if (nextPage != null) {
                this.pageCache.put(nextPage.number, nextPage)
            } else {
                // This runs on every get() for a position in an uncached page, so the delegate can
                // receive the same page number several times before pageLoaded() delivers it.
                this.delegate.loadPage(pageNumber)
            }
            return Dummy(this.loadingText)
        }

        val count = page.elements.size
        val index = position % pageSize
        // A page shorter than pageSize, such as the last one, gives a placeholder for indexes it
        // lacks instead of throwing.
        return if (index < count) page.elements[index] else Dummy("Page size mismatch")
    }

    fun clear() {
        totalCount = 0
        invalidate()
    }

    fun invalidate() {
        // totalCount is kept, so the size stays the same and every position shows the placeholder
        // until its page is loaded again.
        pageCache.evictAll()
        notifyChanged()
    }

    fun pageLoaded(page: Page<*>) {
        totalCount = page.totalElements
        if (page.elements.size != this.pageSize) {
            Log.w(logTag, "Server returned a page with less elements than expected.")
        }

        pageCache.put(page.number, page)

        notifyChanged()
    }

    interface Delegate {
        fun loadPage(page: Int)
    }

    class Builder {
        private var presenter: Presenter? = null
        private var selector: PresenterSelector? = null
        private var delegate: Delegate? = null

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

        fun build(): ModelViewPageAdapter {
            if (delegate == null) {
                throw IllegalStateException("Delegate can not be null!")
            }

            // If both are set, the selector takes precedence over the single presenter.
            return if (selector != null) {
                ModelViewPageAdapter(selector!!, pageSize, cacheSize,
                    delegate!!, loadingText, maxItems
                )
            } else if (presenter != null) {
                ModelViewPageAdapter(presenter!!, pageSize, cacheSize,
                    delegate!!, loadingText, maxItems
                )
            } else {
                throw IllegalStateException("Either presenter or presenter selector must be set")
            }
        }
    }

    companion object {
        private const val logTag = "ModelViewPageAdapter"

        fun builder(): Builder {
            return Builder()
        }
    }
}
