/*
 * Configures the paginated list for recorded programs grouped by title, newest first, limited to
 * the past year up to one hour ago. The query adds terms for favorites, channel type and search
 * taken from filterContext, with the channel lists read from channelMediaRepository. When the view
 * is filtered by channel type, the first load waits until that repository reports a loaded channel
 * list, and the initialQueryLoaded flag makes sure it starts only once. Listeners are registered
 * in onCreate and removed in onDetach, and a program deletion invalidates the list.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.listener.RecordingMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform
import org.joda.time.DateTime

class RecordingAdapterFragment : PaginatedAdapterFragment(), ChannelMediaRepository.ChannelSetChangedListener, ChannelMediaRepository.ProgramSetChangedListener {
  /**
   * Set by doInitialQuery or onChannelsUpdated once a load has started. While it is false, channel updates for
   * a channel-filtered view start a load.
   */
  private var initialQueryLoaded = false

  /**
   * The recording click listener is told whether channel logos are shown, matching the image order
   * chosen in createPresenterSelector.
   */
  override val clickListenerSelector: ClickListenerSelector get() {
    val builder = ClickListenerSelector.builder()
      .addListener(RecordingProgramMedia::class.java, RecordingMediaClickListener(this, usesChannelLogos()))
      .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.RECORDING, filterContext))
      .addListener(TVLink::class.java, LinkClickListener(this))

    return builder.build()
  }

  override fun createQuery(page: Int): HalLoader {
    // now is read once so both interval bounds use the same instant; at 12:00 the window ends at
    // 11:00 the same day and starts a year earlier.
    val now = DateTime.now()
    val filter = MediaQueryFilter()
      .addTerm(MediaProfileTerm.RECORDING)
      .addTerm(GroupingTerm.TITLE)
      .addTerm(OrderTerm.LATEST)
      .addTerm(IntervalTerm.of(now.minusYears(1), now.minusHours(1)))
      .setView(MediaQueryFilter.MediaView.PARTIAL)
      .setLimit(pageSize)
      .setPage(page)

    // Adds the favorite subscription term only in favorites-only mode.
    if (filterContext.isFavoritesOnly) {
      filter.addTerm(RecordSubscriptionTerm.FAVORITE)
    }

    val mediaModeller = channelMediaRepository

    // A channel term is added only when the list for that type is non-empty; an empty list or the
    // ANY type leaves the query unrestricted by channel.
    when (filterContext.channelType) {
      FilterContext.ChannelType.RETV -> {
        val list = mediaModeller.channelMediaListReTV
        if (!list.isEmpty()) {
          filter.addTerm(ChannelTerm.ofChannels(list))
        }
      }
      FilterContext.ChannelType.CATCHUP -> {
        val list = mediaModeller.channelMediaListCatchup
        if (!list.isEmpty()) {
          filter.addTerm(ChannelTerm.ofChannels(list))
        }
      }
      else -> {}
    }

    if (filterContext.query != null) {
      filter.addTerm(SearchTerm.of(filterContext.query!!))
    }


    // requireActivity throws if the fragment is no longer attached when a page loader is created.
    return HalRequest.builder<Page<HalResource>>()
      .method(HalRequest.Method.POST)
      .path(getMediaQueryLink())
      .body(filter)
      .transform(BucketPageTransform(requireActivity()))
      .build()
      .toLoader(activity)
  }

  override fun createPresenterSelector(): PresenterSelector {
    val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
    val cardHeight = resources.getDimensionPixelOffset(R.dimen.tv_program_card_height)

    // With channel logos the channel image wins; otherwise the media image is preferred and the
    // channel image is the fallback.
    val imageSelector = if (usesChannelLogos()) OrderedImageSelector(ImmutableList.of(
      ProgramChannelImageSelector(),
      MediaImageSelector()
    )) else OrderedImageSelector(ImmutableList.of(
      MediaImageSelector(),
      ProgramChannelImageSelector()
    ))

    return ClassPresenterSelector().apply {
      addClassPresenter(RecordingProgramMedia::class.java, ProgramPresenter(imageSelector))
      addClassPresenter(TVLink::class.java, LinkPresenter(
        R.dimen.tv_program_card_width,
        R.dimen.tv_program_card_height
      ))
      addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
      addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight, imageSelector))
    }
  }

  /**
   * Resets the flag first, so a view that cannot load yet is left for onChannelsUpdated to start.
   */
  override fun doInitialQuery() {
    initialQueryLoaded = false

    // While isPostponed reports true, nothing loads and the flag stays false.
    if (isPostponed()) {
      return
    }
    // For example, in a CATCHUP view whose channel list is not loaded yet, this returns, and the
    // first later onChannelsUpdated with a loaded list calls load.
    if (filterContext.channelType != FilterContext.ChannelType.ANY && !channelMediaRepository.isChannelListLoaded()) {
      return
    }
    initialQueryLoaded = true
    load()
  }

  private fun usesChannelLogos(): Boolean {
    return filterContext.channelType == FilterContext.ChannelType.CATCHUP &&
        resources.getBoolean(R.bool.tv_catchup_uses_channel_logos)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Registered here and removed in onDetach, so callbacks only arrive between these two points.
    channelMediaRepository.registerChannelSetChangedListener(this)
    channelMediaRepository.registerProgramSetChangedListener(this)
  }

  override fun onDetach() {
    channelMediaRepository.unregisterChannelSetChangedListener(this)
    channelMediaRepository.unregisterProgramSetChangedListener(this)

    super.onDetach()
  }

  ///////////////////////////////////////////
  //
  //          SetChangedListener
  //
  ///////////////////////////////////////////
  override fun onChannelsUpdated() {
    // Only the first update after a reset loads the list; later channel updates do not reload it,
    // and ANY views never load from here.
    if (filterContext.channelType != FilterContext.ChannelType.ANY &&
      channelMediaRepository.isChannelListLoaded() && !initialQueryLoaded) {
      initialQueryLoaded = true
      load()
    }
  }

  override fun onProgramsUpdated() {
    // Nothing to do
  }

  /**
   * Only deletions refresh the list; program updates leave the loaded pages as they are.
   */
  override fun onProgramsDeleted() {
    invalidate()
  }
}
