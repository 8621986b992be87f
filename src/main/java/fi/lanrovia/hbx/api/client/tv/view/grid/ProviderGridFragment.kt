/*
 * Lists content providers in the paginated grid. Each page POSTs a MediaQueryFilter to the
 * query-form link and decodes the reply into a Page of MediaProvider. Providers and Dummy
 * placeholders get presenters by class, and only providers get a click listener.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.view.View

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.MediaProviderClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProviderPresenter
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.RatingTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory

import app.ui.listeners.ProviderSearchClickListener

class ProviderGridFragment : PaginatedGridFragment() {

    /**
     * The provider card size is passed only to DummyPresenter; ProviderPresenter is built without
     * a size.
     */
    override fun createPresenterSelector(): PresenterSelector {
        val res = resources

        val cardWidth = res.getDimensionPixelSize(R.dimen.tv_provider_card_width)
        val cardHeight = res.getDimensionPixelSize(R.dimen.tv_provider_card_height)

        val rowPresenterSelector = ClassPresenterSelector()
        rowPresenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
        rowPresenterSelector.addClassPresenter(MediaProvider::class.java, ProviderPresenter())

        return rowPresenterSelector
    }

    override fun createQuery(pageNumber: Int): HalLoader {
        // Page 3, for example, asks for up to 32 content-provider items in full view. The explicit
        // rating term is added with Logic.MUST, unlike the single-argument addTerm calls in the
        // program grid.
        val mediaFilter = MediaQueryFilter()
                .addProfile(MediaProfileTerm.CONTENT_PROVIDER)
                .setPage(pageNumber)
                .setLimit(pageSize)
                .setView(MediaQueryFilter.MediaView.FULL)
                .addTerm(RatingTerm.EXPLICIT, Logic.MUST)

        // The page transform comes from HalResourceTransformFactory for MediaProvider, not from
        // BucketPageTransform as in the program grid.
        val request = HalRequest.builder<Page<MediaProvider>>()
                .method(HalRequest.Method.POST)
                .path(mediaQueryLink?.href)
                .body(mediaFilter)
                .transform(HalResourceTransformFactory(requireActivity()).getPageTransformForClass(MediaProvider::class.java))
                .build()
        return request.toLoader(activity)
    }

    /**
     * A new search listener is created on every access, and unlike the program grid it is given no
     * fragment reference.
     */
    override val onSearchClickedListener: View.OnClickListener get() {
        return ProviderSearchClickListener()
    }

    override val itemClickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
                .addListener(MediaProvider::class.java, MediaProviderClickListener(this))
                .build()
    }

    companion object {
        const val DEFAULT_VALUE : Int = 0
    }
}
