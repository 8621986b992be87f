/*
 * Shows a leanback row of continue-watching items, filled from the movie and recording flows of
 * ContinueWatchingViewModel. onCreate reads the type argument and builds two ArrayObjectAdapters
 * joined in a CompositeAdapter, which is exposed through the adapter property. Each onResume
 * restarts the collectors that push mapped media lists into the matching child adapter, diffed by
 * sessionDiffer. Presenters and click listeners are chosen by item class, either
 * RecordingProgramMedia or VodMedia.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import androidx.lifecycle.lifecycleScope

import fi.lanrovia.hbx.api.client.models.ContinueWatchingViewModel
import fi.lanrovia.hbx.api.client.tv.adapter.CompositeAdapter
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.RecordingMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.VodMediaClickListener
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodPresenter
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map

import org.koin.androidx.viewmodel.ext.android.viewModel

class ContinueWatchingAdapterFragment : AbstractAdapterFragmentBase() {

    /**
     * Each value's string comes from the companion constants, so an argument passed under
     * KEY_CONTINUE_WATCHING_TYPE should be one of those strings.
     */
    enum class ContinueWatchingType(val value: String) {
        VOD(ENUM_VAL_VOD),
        RECORDINGS(ENUM_VAL_RECORDINGS),
        ALL(ENUM_VAL_ALL);

        override fun toString(): String {
            return value
        }

         companion object {
            /**
             * An unknown string falls back to ALL; for example, "movies" yields ALL.
             */
            fun fromString(nameVal: String): ContinueWatchingType {
                return values().firstOrNull { it.value == nameVal } ?: ALL
            }
        }
    }

    lateinit var compositeAdapter: CompositeAdapter
    lateinit var vodAdapter: ArrayObjectAdapter
    lateinit var recordingsAdapter: ArrayObjectAdapter

    private lateinit var continueWatchingType: ContinueWatchingType

    /**
     * Holds the jobs launched in onResume so that the next onResume can cancel them before it
     * launches new ones.
     */
    private val collectJobs = mutableListOf<Job>()

    private val continueWatchingViewModel: ContinueWatchingViewModel by viewModel()

    override val adapter: ObjectAdapter get() = compositeAdapter
    /**
     * Built anew on each read, it routes clicks by item class, sending recordings to a
     * RecordingMediaClickListener created with false.
     */
    override val clickListenerSelector: ClickListenerSelector get() = ClickListenerSelector.builder()
            .addListener(RecordingProgramMedia::class.java, RecordingMediaClickListener(this, false))
            .addListener(VodMedia::class.java, VodMediaClickListener(this))
            .build()

    /**
     * Each read returns a new ClassPresenterSelector, so the two child adapters and the composite
     * each get their own equal selector.
     */
    private val presenterSelector: PresenterSelector
        get() {
            /* Presenter handling instance */
            val presenterSelector = ClassPresenterSelector()
            // Recording cards try MediaImageSelector first and then ProgramChannelImageSelector,
            // in list order.
            val imageSelector = OrderedImageSelector(listOf(MediaImageSelector(), ProgramChannelImageSelector()))
            presenterSelector.addClassPresenter(RecordingProgramMedia::class.java, ProgramPresenter(imageSelector))
            presenterSelector.addClassPresenter(VodMedia::class.java, VodPresenter())
            return presenterSelector
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

       // A missing key gives "vod", and no arguments at all gives VOD; only a present but
       // unmatched string reaches ALL.
       continueWatchingType = arguments?.getString(KEY_CONTINUE_WATCHING_TYPE, ENUM_VAL_VOD)?.let {
            ContinueWatchingType.fromString(it)
       } ?: ContinueWatchingType.VOD

        vodAdapter = ArrayObjectAdapter(presenterSelector)
        recordingsAdapter = ArrayObjectAdapter(presenterSelector)
        // Both child adapters exist for every type; the type only decides which of them gets
        // filled in onResume.
        compositeAdapter = CompositeAdapter(vodAdapter, recordingsAdapter)
        compositeAdapter.presenterSelector = presenterSelector
    }

    override fun onResume() {
        super.onResume()
        // Cancelling first keeps one collector per list even when the fragment resumes many times.
        collectJobs.forEach { it.cancel() }
        collectJobs.clear()

        if (continueWatchingType == ContinueWatchingType.VOD || continueWatchingType == ContinueWatchingType.ALL) {
            // launchWhenResumed suspends collection while the fragment's lifecycle is below
            // RESUMED.
            collectJobs += lifecycleScope.launchWhenResumed {
                // Each entry is unwrapped to its media before setItems, so the adapter holds Media
                // objects, the type that sessionDiffer compares.
                continueWatchingViewModel.moviesList
                        .map { list -> list.map { it.media } }
                        .collect {
                            vodAdapter.setItems(it, sessionDiffer)
                        }
            }
        }

        // With ALL, both this block and the movies block run, which gives two jobs.
        if (continueWatchingType == ContinueWatchingType.RECORDINGS || continueWatchingType == ContinueWatchingType.ALL) {
            collectJobs += lifecycleScope.launchWhenResumed {
                continueWatchingViewModel.recordingsList
                        .map { list -> list.map { it.media } }
                        .collect {
                            recordingsAdapter.setItems(it, sessionDiffer)
                        }
            }
        }
    }

    companion object {
        private val TAG = ContinueWatchingAdapterFragment::class.java.simpleName

        const val ENUM_VAL_VOD = "vod"
        const val ENUM_VAL_RECORDINGS = "recordings"
        const val ENUM_VAL_ALL = "all"

        const val KEY_CONTINUE_WATCHING_TYPE = "type"

        /**
         * Shared by both adapters, it matches items by resourceHref, so a recording whose first
         * session position changes keeps its slot and is rebound.
         */
        private val sessionDiffer = object : DiffCallback<Media>() {
            override fun areContentsTheSame(oldItem: Media, newItem: Media): Boolean {
                // Only recordings can count as unchanged; two VodMedia with the same href always
                // compare as different, so they are rebound on every emission.
                return oldItem is RecordingProgramMedia && newItem is RecordingProgramMedia
                        && oldItem.sessions.first().position == newItem.sessions.first().position
            }

            override fun areItemsTheSame(oldItem: Media, newItem: Media): Boolean {
                return oldItem.resourceHref == newItem.resourceHref
            }
        }
    }
}
