/*
 * Configures the paginated list for program media grouped by title. createQuery turns the current
 * filterContext into a POST media query for one page, and createPresenterSelector maps each item
 * class to the card presenter that draws it. clickListenerSelector routes clicks by item class;
 * the bucket listener also receives filterContext. pageSize, filterContext and getMediaQueryLink
 * come from the PaginatedAdapterFragment base.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.ProgramMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

class ProgramAdapterFragment : PaginatedAdapterFragment() {
  companion object {
  }

  /**
   * Builds a new selector on every access instead of caching one.
   */
  override val clickListenerSelector: ClickListenerSelector get() {
    return ClickListenerSelector.builder()
      .addListener(ProgramMedia::class.java, ProgramMediaClickListener(this))
      .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.PROGRAM, filterContext))
      .build()
  }

  override fun createQuery(page: Int): HalLoader {
    // The limit equals pageSize, so each response fills exactly one adapter page; the view is
    // always PARTIAL.
    val filter = MediaQueryFilter()
      .addTerm(MediaProfileTerm.PROGRAM)
      .addTerm(GroupingTerm.TITLE)
      .setLimit(pageSize)
      .setView(MediaQueryFilter.MediaView.PARTIAL)
      .setPage(page)

    // Search and order terms are added only when they are set.
    if (filterContext.query != null) {
      filter.addTerm(SearchTerm.of(filterContext.query!!))
    }

    val orderTerm = if (filterContext.order != null) OrderTerm.of(filterContext.order) else null
    if (orderTerm != null) {
      filter.addTerm(orderTerm)
    }

    // The interval is used only when both dates are present; a single bound adds no time filter.
    if (filterContext.afterDate.isPresent && filterContext.beforeDate.isPresent) {
      filter.addTerm(IntervalTerm.of(filterContext.afterDate.get(), filterContext.beforeDate.get()))
    }

    // The transform turns the response into a Page, which the paging fragment's onLoadFinished
    // casts the body to.
    return HalRequest.builder<Page<HalResource>>()
      .method(HalRequest.Method.POST)
      .path(getMediaQueryLink())
      .body(filter)
      .transform(BucketPageTransform(requireContext()))
      .build()
      .toLoader(activity)
  }

  override fun createPresenterSelector(): PresenterSelector {
    val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
    val cardHeight = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
    // The channel image is tried first, and the media image is used after it.
    val imageSelector = OrderedImageSelector(ImmutableList.of(
      ProgramChannelImageSelector(),
      MediaImageSelector()
    ))

    return ClassPresenterSelector().apply {
      // Placeholder cards share the bucket card size, so loading slots match the final layout.
      addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
      addClassPresenter(ProgramMedia::class.java, ProgramPresenter(imageSelector))
      addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight, imageSelector))
    }
  }
}
