/*
 * Supplies the VOD grid for the paginated base class. Each page is loaded by a POST media query
 * built from the filter context and turned into page items by BucketPageTransform. Presenters and
 * click listeners are chosen by the class of each item.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.listener.VodMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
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
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

class VodAdapterFragment : PaginatedAdapterFragment() {

    /**
     * Buckets, dummies and links share the tv_vod_card size; LinkPresenter gets the dimension
     * resource IDs, while the others get the pixel values resolved here.
     */
    override fun createPresenterSelector(): PresenterSelector {
        val width = resources.getDimensionPixelOffset(R.dimen.tv_vod_card_width)
        val height = resources.getDimensionPixelOffset(R.dimen.tv_vod_card_height)

        val selector = ClassPresenterSelector().apply {
            addClassPresenter(TVLink::class.java, LinkPresenter(R.dimen.tv_vod_card_width, R.dimen.tv_vod_card_height))
            addClassPresenter(VodMedia::class.java, VodPresenter())
            addClassPresenter(Dummy::class.java, DummyPresenter(width, height))
        }
        val presenter = MediaBucketPresenter(width, height)
        selector.addClassPresenter(MediaBucket::class.java, presenter)
        return selector
    }

    override fun createQuery(page: Int): HalLoader {

        // These base terms are always sent: VOD profile, latest first, grouped by series, partial
        // view, with pageSize as limit and the given page index.
        val mqfBuilder = MediaQueryFilter()
            .addTerm(MediaProfileTerm.VIDEO_ON_DEMAND)
            .addTerm(OrderTerm.LATEST)
            .addTerm(GroupingTerm.SERIES)
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .setLimit(pageSize).setPage(page)

        // A null query adds no search term.
        filterContext.query?.let {
            mqfBuilder.addTerm(SearchTerm.of(it))
        }

        // Providers, categories and purchased-only are added with Logic.SHOULD, unlike the base
        // terms, which are added without a logic argument.
        if (filterContext.hasProviders()) {
            mqfBuilder.addTerm(ProviderTerm.of(filterContext.providers), Logic.SHOULD)
        }

        if (filterContext.hasCategories()) {
            mqfBuilder.addTerm(CategoryTerm.of(filterContext.categories), Logic.SHOULD)
        }
        if (filterContext.isPurchasedOnly) {
            mqfBuilder.addTerm(AccessTerm.VOD, Logic.SHOULD)
        }

        // The filter goes as the POST body to the media query link, and the response is shaped
        // into a Page by BucketPageTransform.
        return HalRequest.builder<Page<HalResource>>()
            .method(HalRequest.Method.POST)
            .path(getMediaQueryLink())
            .body(mqfBuilder)
            .transform(BucketPageTransform(requireActivity()))
            .build()
            .toLoader(activity)
    }

    /**
     * A getter, so each read builds a new selector with new listeners; the bucket listener
     * receives the current filterContext.
     */
    override val clickListenerSelector: ClickListenerSelector
        get() = ClickListenerSelector.builder()
            .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.VOD, filterContext))
            .addListener(VodMedia::class.java, VodMediaClickListener(this))
            .addListener(TVLink::class.java, LinkClickListener(this))
            .build()
}
