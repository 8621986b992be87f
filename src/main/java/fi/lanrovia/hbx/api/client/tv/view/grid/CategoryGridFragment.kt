/*
 * Shows a paginated grid of media categories. Each page request is a POST of a media query filter,
 * limited to the category profile and VOD usage, and also to the filter context's categories when
 * it names any. The response is transformed into a Page of MediaCategory, whose items are drawn by
 * MediaCategoryPresenter, while Dummy entries get a DummyPresenter sized like a category card.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import app.ui.listeners.CategorySearchClickListener
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.MediaCategoryClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaCategoryPresenter
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory

class CategoryGridFragment : PaginatedGridFragment() {
    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(MediaCategory::class.java, MediaCategoryPresenter())
        // Dummy placeholders use the category card's width and height, so they take the same slot
        // as a real card.
        presenterSelector.addClassPresenter(
            Dummy::class.java, DummyPresenter(
                resources.getDimensionPixelSize(R.dimen.tv_media_category_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_media_category_card_height)
            )
        )
        return presenterSelector
    }

    /**
     * Called with a page number; together with the limit of pageSize it selects one window of the
     * results.
     */
    override fun createQuery(page: Int): HalLoader {
        val mediaFilter = MediaQueryFilter()
            .addProfile(MediaProfileTerm.CATEGORY)
            .addTerm(MediaUsageTerm.VOD, Logic.MUST)
            .setLimit(pageSize)
            .setPage(page)

        // Without categories in the context no category term is added, so the query covers every
        // category with the category profile and VOD usage.
        if (filterContext.hasCategories()) {
            mediaFilter.addTerm(CategoryTerm.of(filterContext.categories), Logic.MUST)
        }

        return HalRequest.builder<Page<MediaCategory>>()
            .method(HalRequest.Method.POST)
            .path(mediaQueryLink?.href)
            .body(mediaFilter)
            .transform(HalResourceTransformFactory(requireActivity()).getPageTransformForClass(MediaCategory::class.java))
            .build()
            .toLoader(getActivity())
    }

    /**
     * A new selector is built on each read, and it hands this grid's filterContext to
     * MediaCategoryClickListener.
     */
    override val itemClickListenerSelector: ClickListenerSelector
        get() = ClickListenerSelector.builder()
            .addListener(MediaCategory::class.java, MediaCategoryClickListener(this, filterContext))
            .build()

    override val onSearchClickedListener: View.OnClickListener
        get() = CategorySearchClickListener(this)

    companion object {
        const val NO_OFFSET = 0
    }
}
