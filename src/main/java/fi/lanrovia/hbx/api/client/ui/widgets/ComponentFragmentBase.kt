/*
 * Base class for component widget fragments. It holds an HbxComponent and a root view, and in init
 * reads the headline and the provider and category filters from the component's settings. It also
 * routes taps on media items and buckets to detail, recordings or series activities. Detail
 * screens are started for result. An OK media detail result starts VideoActivity with the returned
 * extras, and a recording result of 2000 re-runs init. mComponent and mView must be assigned
 * before init runs.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.details.VodMediaDetailFragment
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.Direction
import fi.lanrovia.hbx.api.client.util.setupGuideline
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.api.provider.HbxItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

abstract class ComponentFragmentBase : DataAccessFragment(), RRRecyclerViewAdapter.OnItemClickListener {
    /**
     * Must be set through setComponent before init reads its settings map.
     */
    lateinit var mComponent: HbxComponent

    /**
     * By default this is a flow that emits true once; subclasses may override it.
     */
    open val hasMedia: Flow<Boolean> = flowOf(true)
    /**
     * init looks up the headline view inside this view, so subclasses must assign it before init
     * runs.
     */
    lateinit var mView: View

    /**
     * Filled by init from the component settings and exposed read-only through the getters below.
     */
    @JvmField
    protected val selectedProviderStrings = ArrayList<String>()
    @JvmField
    protected val selectedCategoryStrings = ArrayList<String>()

    /**
     * Returns the same backing list, not a copy, so readers see later changes made by init.
     */
    val mSelectedCategoryStrings: List<String>
        get() = selectedCategoryStrings

    val mSelectedProviderStrings: List<String>
        get() = selectedProviderStrings

    /**
     * The branches are tested in order, so a media item that is both RecordingProgramMedia and
     * ProgramMedia goes to recording details. Any other media type is ignored.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is VodMedia) {
            val vodMediaItem = media as VodMedia
            if (vodMediaItem != null) {
                val detailsIntent = Intent(activity, MovieDetailActivity::class.java)
                detailsIntent.putExtra("activity_name", vodMediaItem.title)
                detailsIntent.putExtra("media_item_link", vodMediaItem.resourceHref)
                // The result arrives in onActivityResult, where RESULT_OK starts playback.
                startActivityForResult(detailsIntent, MEDIA_DETAIL_REQUEST_ID)
            }
        }
        else if (media is RecordingProgramMedia) {
            val recordingMediaItem = media as RecordingProgramMedia
            val recordingDetailsIntent = Intent(activity, RecordingDetailActivity::class.java)
            recordingDetailsIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, recordingMediaItem.resourceHref)
            recordingDetailsIntent.putExtra("content_title", recordingMediaItem.title)
            startActivityForResult(recordingDetailsIntent, RECORDING_DETAIL_REQUEST_ID)
        }
        else if (media is ProgramMedia) {
            val programMediaItem = media
            val programDetailsIntent = Intent(activity, ProgramDetailActivity::class.java)
            programDetailsIntent.putExtra("media_resource", programMediaItem.resourceHref)
            programDetailsIntent.putExtra("stream_id", programMediaItem.channelId)
            // The program's start time in milliseconds is sent under the "program_index" key.
            programDetailsIntent.putExtra("program_index", programMediaItem.mStartTime.millis)
            startActivityForResult(programDetailsIntent, MEDIA_DETAIL_REQUEST_ID)
        }
    }

    /**
     * JvmOverloads adds a one-argument overload for Java callers. A non-null title goes into a
     * nested Bundle under "activity_settings_array", and the link's href becomes a top-level
     * extra; a null argument is simply left out.
     */
    @JvmOverloads
    fun createRecordingsIntentWithContentDataLink(resourceLink: Link?,
                                                  title: String? = null) {
        val recordingsIntent = Intent(activity, RecordingsListActivity::class.java)
        val settings = Bundle()
        if (title != null) settings.putString("activity_name",
                title)
        if (resourceLink != null) recordingsIntent.putExtra("content_data_uri",
                resourceLink.href)
        recordingsIntent.putExtra("activity_settings_array", settings)
        startActivityForResult(recordingsIntent, RECORDING_DETAIL_REQUEST_ID)
    }

    /**
     * Settings are read only when the layout contains component_headline. Without it, the headline
     * and filters are left unchanged.
     */
    public override fun init() {
        super.init()
        val component_headline = mView.findViewById<TextView>(R.id.component_headline)
        if (component_headline != null) {
            val settingsMap = mComponent.settingsMap
            if (settingsMap.containsKey("headline")) {
                val s = settingsMap["headline"]
                component_headline.text = settingsMap["headline"]
            }
            if (settingsMap.containsKey("selectedProviders")) {
                val providerArray = HbxItem.collectionStringToArrayWithOptionalPrefix(
                        settingsMap["selectedProviders"],
                        "pv-")
                // Each list is cleared and then refilled, so repeated init calls replace the
                // filters instead of appending. An absent key keeps the previous values.
                selectedProviderStrings.clear()
                selectedProviderStrings.addAll(providerArray)
            }
            if (settingsMap.containsKey("selectedCategories")) {
                val categoryArray = HbxItem.collectionStringToArrayWithOptionalPrefix(
                        settingsMap["selectedCategories"],
                        "ct-")
                selectedCategoryStrings.clear()
                selectedCategoryStrings.addAll(categoryArray)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Data extras from the detail screen are forwarded to VideoActivity.
        // FLAG_ACTIVITY_NEW_TASK is added to the playback intent.
        if (requestCode == MEDIA_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            val playbackIntent = Intent(activity, VideoActivity::class.java)
            if (data != null) playbackIntent.putExtras(data)
            playbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(playbackIntent)
        } else if (requestCode == RECORDING_DETAIL_REQUEST_ID &&
                resultCode == 2000) {
            // Re-reads the component settings after the recording screen returns this result code.
            init()
        }
    }

    /**
     * topHitList must be non-empty, because only its first entry is read. That entry decides the
     * target: program and recording media open the recordings list, and anything else opens the
     * series screen.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        if (mediaBucket.topHitList[0] is RecordingProgramMedia ||
                mediaBucket.topHitList[0] is ProgramMedia) {
            createRecordingsIntentWithContentDataLink(
                    mediaBucket.mediaLink,
                    mediaBucket.name)
        }
        else {
            val detailsIntent = Intent(activity, SeriesActivity::class.java)
            detailsIntent.action = Intent.ACTION_OPEN_DOCUMENT
            detailsIntent.putExtra("activity_name", mediaBucket.name)
            var link = mediaBucket.optionalSeasonMediaLink
            if (link == null) link = mediaBucket.optionalSeasonMediaLink
            // With no season link, a warning is logged and nothing is opened.
            if (link != null) {
                detailsIntent.putExtra("content_data_uri", link.href)
                detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(detailsIntent)
            } else Log.w(VodMediaDetailFragment.TAG, "${mediaBucket} has no link to open")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Aligns the header container's left and right guidelines through the shared
        // setupGuideline extension.
        view.setupGuideline(R.id.header_constraints_container, R.id.left_guideline, Direction.LEFT)
        view.setupGuideline(R.id.header_constraints_container, R.id.right_guideline, Direction.RIGHT)
    }

    fun setComponent(component: HbxComponent) {
        mComponent = component
    }

    companion object {
        val TAG = "ComponentFragmentBase"
        /**
         * Request codes that let onActivityResult tell a media detail result from a recording
         * detail result.
         */
        const val MEDIA_DETAIL_REQUEST_ID = 3
        const val RECORDING_DETAIL_REQUEST_ID = 4
    }
}
