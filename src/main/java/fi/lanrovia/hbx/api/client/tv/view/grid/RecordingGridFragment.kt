/*
 * Shows recorded programmes in a paged Leanback grid. It builds one HAL loader per page, either
 * from a bucket link or from a filter posted to the media query link. Presenters and click
 * listeners are picked by item class: recording media or grouped buckets. Both choices depend on
 * whether catch-up channel logos are used. The fragment registers with the channel media
 * repository so that deleted programmes call invalidate(). While it is started, it pushes
 * recording limit warnings into a warning-capable title view.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.RecordingMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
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
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform
import fi.lanrovia.view.WarningTitleView
import org.joda.time.DateTime
import org.koin.android.ext.android.inject
import app.ui.listeners.RecordingClickListener

class RecordingGridFragment : PaginatedGridFragment(), ChannelMediaRepository.ProgramSetChangedListener {

    /**
     * Injected lazily by Koin. It supplies the catch-up and ReTV channel lists used by the query,
     * as well as the program set change callbacks.
     */
    private val channelMediaRepository: ChannelMediaRepository by inject()

    /**
     * Holds the collector launched in onStart, so that a later start can cancel it before
     * launching another.
     */
    private var limitWarningJob: Job? = null

    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        val programCardWidth = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val programCardHeight = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)

        return ClassPresenterSelector().apply {
            // With catch-up logos, the channel image selector is listed first; otherwise the media
            // image selector is. The programme and bucket presenters share this one selector
            // instance.
            val bucketImageSelector = if (usesCatchupLogos()) {
                OrderedImageSelector(listOf(ProgramChannelImageSelector(), MediaImageSelector()))
            } else {
                OrderedImageSelector(listOf(MediaImageSelector(), ProgramChannelImageSelector()))
            }

            addClassPresenter(RecordingProgramMedia::class.java, ProgramPresenter(bucketImageSelector))
            addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(
                programCardWidth, programCardHeight, bucketImageSelector))
            addClassPresenter(Dummy::class.java, DummyPresenter(programCardWidth, programCardHeight))
        }
    }

    /**
     * Builds the loader for one page. If a bucket link is set, that link is fetched by GET with
     * page and limit appended; for example, page 2 with pageSize 20 adds page=2&limit=20 to its
     * query. Otherwise a MediaQueryFilter is POSTed to the media query link.
     */
    override fun createQuery(page: Int): HalLoader {
        val queryBuilder: HalRequest.Builder<Page<HalResource>>
        val transform: BucketPageTransform

        // Copied to a local val so Kotlin can smart cast it to non-null, which it cannot do for a
        // property.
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
            // Search ends at the start of the next day by default.
            val filterAfter = filterContext.afterDate.or(DateTime(0L))
            val filterBefore = filterContext.beforeDate.or(
                DateTime.now().plusDays(1).withTimeAtStartOfDay())
            val filter = MediaQueryFilter()
                    .addTerm(MediaProfileTerm.RECORDING)
                    .addTerm(GroupingTerm.TITLE)
                    .addTerm(IntervalTerm.of(filterAfter, filterBefore))
                    .setView(MediaQueryFilter.MediaView.PARTIAL)
                    .setLimit(pageSize)
                    .setPage(page)
            if (filterContext.isFavoritesOnly) {
                filter.addTerm(RecordSubscriptionTerm.FAVORITE)
            }
            // When no order is chosen, the LATEST order term is used.
            if (filterContext.hasOrder()) {
                filter.addTerm(OrderTerm.of(filterContext.order))
            } else {
                filter.addTerm(OrderTerm.LATEST)
            }

            // Explicit channel ids take precedence over the channel type. For catch-up and ReTV,
            // the repository list is read at query time. If that list is empty, no channel term is
            // added, and the query is not narrowed by channel at all.
            if (filterContext.channels.isNotEmpty()) {
                filter.addTerm(ChannelTerm.ofIds(filterContext.channels))
            } else when (filterContext.channelType) {
                FilterContext.ChannelType.CATCHUP -> {
                    val channels = channelMediaRepository.channelMediaListCatchup
                    if (channels.isNotEmpty()) {
                        filter.addTerm(ChannelTerm.ofChannels(channels))
                    }
                }
                FilterContext.ChannelType.RETV -> {
                    val channels = channelMediaRepository.channelMediaListReTV
                    if (channels.isNotEmpty()) {
                        filter.addTerm(ChannelTerm.ofChannels(channels))
                    }
                }
                else -> { /* No added filter terms. */ }
            }

            queryBuilder = HalRequest.builder<Page<HalResource>>()
                    .method(HalRequest.Method.POST)
                    .path(mediaQueryLink?.href)
                    .body(filter)
            transform = BucketPageTransform(requireActivity())
        }

        // Both branches apply the same page transform before the request is turned into a loader
        // for the current activity.
        return queryBuilder.transform(transform)
                .build()
                .toLoader(activity)
    }

    /**
     * A new selector is built on each read. The bucket listener therefore gets filterContext as it
     * is at that moment, and the recording listener gets the current logo setting.
     */
    override val itemClickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
                .addListener(RecordingProgramMedia::class.java, RecordingMediaClickListener(this, usesCatchupLogos()))
                .addListener(MediaBucket::class.java, BucketClickListener(this,
                    BucketClickListener.Type.RECORDING, filterContext))
                .build()
    }

    override val onSearchClickedListener: View.OnClickListener get() {
        return RecordingClickListener(this, 0)
    }

    /**
     * True only when the grid is filtered to catch-up channels and the resource flag is set. It
     * decides both the image selector order and the recording click listener's logo mode.
     */
    fun usesCatchupLogos(): Boolean {
        return filterContext.channelType == FilterContext.ChannelType.CATCHUP &&
                resources.getBoolean(R.bool.tv_catchup_uses_channel_logos)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here is paired with unregistration in onDetach.
        channelMediaRepository.registerProgramSetChangedListener(this)
    }

    override fun onDetach() {
        channelMediaRepository.unregisterProgramSetChangedListener(this)
        super.onDetach()
    }

    override fun onProgramsUpdated() {
    }

    /**
     * Only deletions trigger invalidate(); onProgramsUpdated takes no action.
     */
    override fun onProgramsDeleted() {
        invalidate()
    }

    override fun onStart() {
        super.onStart()
        // Cancelling the previous job stops repeated starts from stacking collectors on the same
        // flow. launchWhenStarted suspends the block while the fragment is below STARTED, and
        // lifecycleScope cancels it on destroy.
        limitWarningJob?.cancel()
        limitWarningJob = lifecycleScope.launchWhenStarted {
            // Without a WarningTitleViewAdapter there is nowhere to show the warning, so the flow
            // is not collected. RecordingLimitCollector's cast relies on this check.
            if (titleViewAdapter !is WarningTitleView.WarningTitleViewAdapter) {
                return@launchWhenStarted
            }
            appViewModel.recordingLimitStateFlow.collect(RecordingLimitCollector(this@RecordingGridFragment))
        }
    }

    companion object {
        val TAG: String = RecordingGridFragment::class.java.simpleName
    }
}
