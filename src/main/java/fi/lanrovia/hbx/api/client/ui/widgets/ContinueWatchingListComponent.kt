/*
 * Shows two horizontal lists of sessions, one fed by the view model's movies flow and one by its
 * recordings flow, hiding each list when it is empty and the whole view when the model reports no
 * media. onCreate builds the image fetchers, onCreateView inflates the layout and gives both lists
 * empty adapters, and onResume starts collectors that push each emission into those adapters. Both
 * adapters must exist before onResume runs, because the collectors cast them to SessionsRVAdapter.
 * Play-button taps from either list are turned into playback on the fragment's lifecycleScope
 * through mPlaybackStarter.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.ContinueWatchingViewModel
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.adapters.PlayButtonClickListener
import fi.lanrovia.hbx.api.hal.data.adapters.SessionsRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.mediaplayer.createPlaybackIntent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContinueWatchingListComponent : ComponentFragmentBase(), KoinComponent {

    private val componentViewModel: ContinueWatchingViewModel by inject()

    lateinit var mRecordingsImageFetcher: ImageFetcher
    lateinit var mVodImageFetcher: ImageFetcher

    lateinit var mrvMedia: RecyclerView
    lateinit var mrvVod: RecyclerView

    private var collectJob: Job? = null
    /**
     * Koin's inject() is lazy, but reading componentViewModel in this initializer resolves the
     * view model while the fragment is being constructed.
     */
    override val hasMedia: Flow<Boolean> = componentViewModel.hasMedia

    /**
     * The selector falls back to the recording layout for any media class other than the two it
     * maps. This reads both lateinit image fetchers, so it may only be called after onCreate has
     * set them. Row clicks go to this fragment and play clicks go to playButtonClickListener.
     */
    private fun createSessionsAdapter(moviesList: List<Session>): SessionsRVAdapter {
        val adapter = SessionsRVAdapter(requireContext(), moviesList)
        adapter.initAdapter(MediaLayoutSelector(R.layout.recording_program_item).apply {
            this.addClassView(RecordingProgramMedia::class.java, R.layout.recording_program_item)
            this.addClassView(VodMedia::class.java, R.layout.media_item)
        }, mRecordingsImageFetcher, mVodImageFetcher)
        adapter.setOnClickListener(this)
        adapter.setOnPlayClickListener(playButtonClickListener)
        return adapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val imageWidth = this.resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val imageHeight = this.resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        val channelImageWidth = this.resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val channelImageHeight = this.resources.getDimensionPixelSize(R.dimen.channel_image_height)
        ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            channelImageWidth,
            channelImageHeight
        )
        mRecordingsImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            imageHeight,
            imageWidth
        )
        mVodImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            this.resources.getDimensionPixelSize(R.dimen.image_thumbnail_width),
            this.resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val r = inflater.inflate(R.layout.component_continue_watching, container, false)

        mrvMedia = r.findViewById(R.id.hlist_archive)
        mrvVod = r.findViewById(R.id.hlist_vod)

        // Each list gets its own horizontal LinearLayoutManager, a left-padding decoration and an
        // item-margin decoration. The decorations are added only here, so each newly inflated view
        // receives them exactly once.
        for (recView in listOf(
            mrvMedia,
            mrvVod
        )) {

            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recView.addItemDecoration(
                HorizontalSpacer(
                    this.resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)
                )
            )
            recView.addItemDecoration(
                SpaceDecoration(
                    this.resources.getDimensionPixelSize(R.dimen.list_item_margin)
                )
            )
            recView.layoutManager = layoutManager
        }

        val moreButton =
            r.findViewById<View>(R.id.component_more)
        // The safe call lets this layout omit the more button.
        moreButton?.visibility = View.GONE
        // These empty adapters are what make the casts in onResume succeed before the first
        // emission arrives.
        mrvVod.adapter = createSessionsAdapter(listOf())
        mrvMedia.adapter = createSessionsAdapter(listOf())
        // mView is the root that the hasMedia collector shows or hides as a whole.
        mView = r;
        return r
    }

    override fun onResume() {
        super.onResume()
        // Cancelling the previous job keeps repeated resumes from stacking duplicate collectors on
        // the same flows.
        collectJob?.cancel()
        collectJob = lifecycleScope.launch {
            // whenResumed runs the three child collectors only while the fragment is resumed and
            // pauses them otherwise. They run concurrently, so the order in which the lists update
            // is not fixed.
            whenResumed {

                launch {
                    componentViewModel.moviesList.collect {
                        val adapter = mrvVod.adapter as SessionsRVAdapter
                        // Each emission replaces the adapter's whole contents. An empty list also
                        // hides this RecyclerView, for example a movies list of zero items sets
                        // mrvVod to GONE.
                        adapter.set(it.toMutableList())
                        mrvVod.visibility =
                            if (it.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    componentViewModel.recordingsList.collect {
                        val adapter = mrvMedia.adapter as SessionsRVAdapter
                        adapter.set(it.toMutableList())
                        mrvMedia.visibility =
                            if (it.isNotEmpty()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    componentViewModel.hasMedia.collect {
                        mView.visibility = if (it) View.VISIBLE else View.GONE
                    }
                }

            }
        }

    }


    /**
     * All three callbacks make the same call with the tapped media and differ only in the media
     * type they accept. The playback intent is built on lifecycleScope using mPlaybackStarter.
     */
    private val playButtonClickListener =
        object : PlayButtonClickListener {
            override fun programButtonClicked(v: View, media: ProgramMedia) {
                this@ContinueWatchingListComponent.lifecycleScope.createPlaybackIntent(mPlaybackStarter, media
                )
            }

            override fun recordingButtonClicked(v: View, media: RecordingProgramMedia) {
                this@ContinueWatchingListComponent.lifecycleScope.createPlaybackIntent(mPlaybackStarter, media
                )
            }

            override fun vodButtonClicked(v: View, media: VodMedia) {
                this@ContinueWatchingListComponent.lifecycleScope.createPlaybackIntent(mPlaybackStarter, media
                )
            }
        }


}
