/*
 * Shows programs in the paginated grid and builds each page request in one of two ways. When a
 * bucket link was passed in, the page is a GET on that link with page and limit parameters.
 * Otherwise it is a POST of a MediaQueryFilter, built from filterContext, to the query-form link.
 * Both ways decode the reply with BucketPageTransform. Items are matched by class to presenters
 * (ProgramMedia, MediaBucket, Dummy) and to click listeners (ProgramMedia, MediaBucket only).
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.net.Uri
import android.view.View

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.ProgramMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

import app.ui.listeners.ProgramSearchClickListener

class ProgramGridFragment : PaginatedGridFragment() {

    /**
     * ClassPresenterSelector picks a presenter by item class. Bucket and dummy cards take the
     * program card size, while ProgramPresenter is built without one.
     */
    override fun createPresenterSelector(): PresenterSelector {
        val res = resources
        val cardWidth = res.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val cardHeight = res.getDimensionPixelSize(R.dimen.tv_program_card_height)

        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(ProgramMedia::class.java, ProgramPresenter())
        presenterSelector.addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight))
        presenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))

        return presenterSelector
    }

    /**
     * In bucket mode, for example, bucketLink "b" and page 2 give "b?page=2&limit=32". The filter
     * path ignores bucketLink entirely.
     */
    override fun createQuery(pageNumber: Int): HalLoader {
        val requestBuilder: HalRequest.Builder<Page<HalResource>>
        val transform: BucketPageTransform?
        if (bucketLink != null) {
            val requestUri = Uri.parse(bucketLink).buildUpon()
                    .appendQueryParameter("page", pageNumber.toString())
                    .appendQueryParameter("limit", pageSize.toString())
                    .build()
            requestBuilder = HalRequest.builder<Page<HalResource>>()
                    .method(HalRequest.Method.GET)
                    .path(requestUri.toString())
            transform = BucketPageTransform(requireActivity())
        } else {
            // Every filter query asks for program-profile media grouped by title, in partial view,
            // paged with the same page size.
            val mediaFilter = MediaQueryFilter()
                    .addTerm(MediaProfileTerm.PROGRAM)
                    .addTerm(GroupingTerm.TITLE)
                    .setView(MediaQueryFilter.MediaView.PARTIAL)
                    .setLimit(pageSize)
                    .setPage(pageNumber)
            // A channel term is added only when at least one channel is selected, so an empty
            // selection leaves the query open to every channel.
            if (!filterContext.channels.isEmpty()) {
                mediaFilter.addTerm(ChannelTerm.ofIds(filterContext.channels))
            }
            // Without an order in filterContext, results are ordered with OrderTerm.OLDEST.
            mediaFilter.addTerm(
                    if (filterContext.hasOrder()) OrderTerm.of(filterContext.order) else OrderTerm.OLDEST
            )
            // The interval term needs both dates; a single before or after date alone adds no date
            // limit.
            if (filterContext.beforeDate.isPresent && filterContext.afterDate.isPresent) {
                mediaFilter.addTerm(IntervalTerm.of(filterContext.afterDate.get(), filterContext.beforeDate.get()))
            }

            requestBuilder = HalRequest.builder<Page<HalResource>>()
                    .method(HalRequest.Method.POST)
                    .path(mediaQueryLink?.href)
                    .body(mediaFilter)
            transform = BucketPageTransform(requireActivity())
        }
        val request = requestBuilder
                .transform(transform)
                .build()
        return request.toLoader(activity)
    }

    override val onSearchClickedListener: View.OnClickListener get() {
        return ProgramSearchClickListener(this)
    }

    /**
     * A new selector is built on every access. Dummy items have no listener, and bucket clicks
     * carry filterContext along with the PROGRAM type.
     */
    override val itemClickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
                .addListener(ProgramMedia::class.java, ProgramMediaClickListener(this))
                .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.PROGRAM, filterContext))
                .build()
    }

    companion object {
        const val DEFAULT_VALUE : Int = 0
    }
}
