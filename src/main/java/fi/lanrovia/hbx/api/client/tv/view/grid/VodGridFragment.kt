/*
 * Shows video-on-demand titles in a paged Leanback grid, building one HAL loader per page. When a
 * bucket link is set, the page is fetched from it by GET. Otherwise a filter for on-demand media
 * grouped by series is POSTed, shaped by the user's providers, categories, order and purchase
 * choice. Item classes select both the card presenter and the click listener for VodMedia and
 * MediaBucket entries.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.net.Uri
import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.VodMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodPresenter
import fi.lanrovia.hbx.api.hal.data.filter.AccessTerm
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform
import app.ui.listeners.VodClickListener

class VodGridFragment : PaginatedGridFragment() {

    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        val vodCardWidth = resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)
        val vodCardHeight = resources.getDimensionPixelSize(R.dimen.tv_vod_card_height)

        return ClassPresenterSelector().apply {
            // Bucket and Dummy cards share the VOD card dimensions. Unlike in the recording grid,
            // the bucket presenter is given no image selector.
            val bucketPresenter: Presenter = MediaBucketPresenter(vodCardWidth, vodCardHeight)
            addClassPresenter(MediaBucket::class.java, bucketPresenter)
            addClassPresenter(VodMedia::class.java, VodPresenter())
            addClassPresenter(Dummy::class.java, DummyPresenter(vodCardWidth, vodCardHeight))
        }
    }

    override fun createQuery(page: Int): HalLoader {
        val queryBuilder: HalRequest.Builder<Page<HalResource>>
        val transform: BucketPageTransform

        // Copied to a local val so it can be smart cast to non-null. For example, page 3 with
        // pageSize 20 appends page=3&limit=20 to the link.
        val bucketLink = bucketLink
        if (bucketLink != null) {
            val uri = Uri.parse(bucketLink)
                    .buildUpon()
                    .appendQueryParameter("page", page.toString())
                    .appendQueryParameter("limit", pageSize.toString())
                    .build()

            queryBuilder = HalRequest.builder<Page<HalResource>>()
                    .method(HalRequest.Method.GET)
                    .path(uri.toString())
            transform = BucketPageTransform(requireActivity())
        } else {
            // Every filter asks for on-demand media grouped by series in the partial view, limited
            // to pageSize items of the requested page. There is no date interval term, unlike in
            // the recording query.
            val filter = MediaQueryFilter()
                    .addTerm(MediaProfileTerm.VIDEO_ON_DEMAND)
                    .addTerm(GroupingTerm.SERIES)
                    .setView(MediaQueryFilter.MediaView.PARTIAL)
                    .setLimit(pageSize)
                    .setPage(page)
            val filterCxt = filterContext
            // Provider, category and purchased-only terms are added with Logic.SHOULD. Profile,
            // grouping and order terms use addTerm's default logic. When hasProviders() or
            // hasCategories() is false, that term is left out entirely.
            if (filterCxt.hasProviders()) {
                filter.addTerm(ProviderTerm.of(filterCxt.providers), Logic.SHOULD)
            }
            if (filterCxt.hasCategories()) {
                filter.addTerm(CategoryTerm.of(filterCxt.categories), Logic.SHOULD)
            }
            // When no order is chosen, LATEST is used, the same default as for recordings.
            if (filterCxt.hasOrder()) {
                filter.addTerm(OrderTerm.of(filterCxt.order))
            } else {
                filter.addTerm(OrderTerm.LATEST)
            }
            // The access term is added only when the user has asked for purchased items. Otherwise
            // the query does not restrict by access.
            if (filterCxt.isPurchasedOnly) {
                filter.addTerm(AccessTerm.VOD, Logic.SHOULD)
            }

            queryBuilder = HalRequest.builder<Page<HalResource>>()
                    .method(HalRequest.Method.POST)
                    .path(mediaQueryLink?.href)
                    .body(filter)
            transform = BucketPageTransform(requireActivity())
        }

        return queryBuilder.transform(transform)
                .build()
                .toLoader(activity)
    }

    /**
     * Rebuilt on each read, so the bucket listener receives filterContext as it is at that moment,
     * not as it was when the grid was created.
     */
    override val itemClickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
                .addListener(VodMedia::class.java, VodMediaClickListener(this))
                .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.VOD, filterContext))
                .build()
    }

    override val onSearchClickedListener: View.OnClickListener get() {
        return VodClickListener(this, 0)
    }

    companion object {
        val TAG: String = VodGridFragment::class.java.simpleName
    }
}
