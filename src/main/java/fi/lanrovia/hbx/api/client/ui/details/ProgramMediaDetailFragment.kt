/*
 * Shows one program's details (airing time, description, actors, director, channel logo or name)
 * and keeps them in step with the program's channel. While the fragment is attached, it is
 * registered as a listener on the channel found through the item's channelId. onProgramsUpdated
 * then looks the item up again by its start time and replaces currentItem when the result differs.
 * onCreateView inflates the layout, wires click listeners and fills the views through setViewData.
 * Taps on the watch button or the channel logo start playback through mPlaybackStarter inside the
 * lifecycle scope.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.util.getAiredString
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import org.joda.time.DateTime

class ProgramMediaDetailFragment: MediaDetailFragment<ProgramMedia>(), ChannelMedia.ProgramSetChangedListener {

    companion object {
        private val TAG: String = ProgramMediaDetailFragment::class.java.simpleName
    }

    /**
     * The label and its value always change together, so a label never shows without its value;
     * pass View constants such as View.VISIBLE or View.GONE.
     */
    fun setActorsVisibility(visibility: Int) {
        mFragment.findViewById<View>(R.id.media_actors).visibility = visibility
        mFragment.findViewById<View>(R.id.media_actors_value).visibility = visibility
    }

    fun setDirectorVisibility(visibility: Int) {
        mFragment.findViewById<View>(R.id.media_director).visibility = visibility
        mFragment.findViewById<View>(R.id.media_director_value).visibility = visibility
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registers only for a ProgramMedia with a non-empty channelId, and only when the
        // repository finds that channel; onDetach repeats the same lookup to unregister.
        if (mCurrentItem is ProgramMedia && !Strings.isNullOrEmpty((mCurrentItem as ProgramMedia).channelId)) {
            val channelById = channelMediaRepository.getChannelById((mCurrentItem as ProgramMedia).channelId)
            channelById?.registerProgramSetChangedListener(this)
        }
    }

    override fun onClick(v: View) {
        val item = mCurrentItem
        // Clicks that arrive before an item is set are logged and ignored.
        if (item == null) {
            Log.e(TAG, "Current item is not set")
            return
        }
        when(v.id) {
            // A playable recording goes to createPlaybackIntent typed as RecordingProgramMedia;
            // any other item is passed as the current item.
            R.id.button_recording_watch -> if (item is RecordingProgramMedia) {
                lifecycleScope.launchWhenCreated {
                    mPlaybackStarter.createPlaybackIntent((item as RecordingProgramMedia), R.id.async_task_create_playback_session)
                }
            } else lifecycleScope.launchWhenCreated {
                mPlaybackStarter.createPlaybackIntent((item), R.id.async_task_create_playback_session)
            }
            // Tapping the logo plays the program's channel, not the program; the channel is looked
            // up before the coroutine starts.
            R.id.iv_channel_logo -> {
                    val channelById = channelMediaRepository.getChannelById(item.channelId)
                    lifecycleScope.launchWhenCreated {
                        mPlaybackStarter.createPlaybackIntent(channelById, R.id.async_task_create_playback_session)
                    }
            }
            else -> super.onClick(v)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated before calling super, so mFragment already holds it when
        // super.onCreateView runs.
        mFragment = inflater.inflate(R.layout.fragment_program_detail, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        // The host activity must implement MediaDetailControlsCallbacks; otherwise the failed cast
        // is rethrown with this message.
        try {
            mMediaControlsHandler = activity as MediaDetailFragment.MediaDetailControlsCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement MediaDetailControlsCallbacks.")
        }
        val layout = mFragment.findViewById<View>(R.id.media_detail_container) as ViewGroup
        val layoutParams = layout.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layout.layoutParams = layoutParams
        // A layout without one of these buttons gives null here and is skipped; the schedule
        // button has no case in onClick, so its clicks go to super.onClick.
        for (id in arrayOf(R.id.button_recording_watch, R.id.button_recording_schedule).map { mFragment.findViewById<View>(it) as? View }) {
            if (id != null) {
                id.setOnClickListener(this)
            }
        }
        setViewData()
        return mFragment
    }

    override fun onDetach() {
        // This mirrors the registration in onAttach, so the channel drops this listener before the
        // base class detaches.
        if (mCurrentItem is ProgramMedia && !Strings.isNullOrEmpty((mCurrentItem as ProgramMedia).channelId)) {
            val channelById = channelMediaRepository.getChannelById((mCurrentItem as ProgramMedia).channelId)
            channelById?.unregisterProgramSetChangedListener(this)
        }
        super.onDetach()
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        var program: ProgramMedia? = null
        // Updates are ignored once the activity is gone, finishing or the fragment is detached,
        // because requireActivity would throw without an activity.
        if (activity == null || isDetached || requireActivity().isFinishing) return
        if (mCurrentItem != null) {
            // The updated program is matched by the current item's start time.
            program = channelMedia.getProgram(mCurrentItem!!.mStartTime)
        } else {
            // With no current item the screen is closed, and program stays null.
            requireActivity().finish()
        }
        // currentItem is assigned only when the matched program differs from the current one.
        if (currentItem != program) {
            currentItem = program
        }
    }

    override fun setViewData() {
        var visibility: Int
        if (isDetached) return
        val airedView = mFragment.findViewById<View>(R.id.program_poster_airing) as TextView
        val descriptionView = mFragment.findViewById<View>(R.id.media_description) as? TextView
        val actorsView = mFragment.findViewById<View>(R.id.media_actors_value) as TextView
        val directorView = mFragment.findViewById<View>(R.id.media_director_value) as TextView
        val channelNameView = mFragment.findViewById<View>(R.id.airing_on_channel) as TextView
        val channelLogoView = mFragment.findViewById<View>(R.id.iv_channel_logo) as ImageView
        // The description controls are made visible even when no item is set.
        mFragment.findViewById<View>(R.id.media_description_controls).visibility = View.VISIBLE
        if (mCurrentItem != null) {
            airedView.text = currentItem?.mStartTime?.getAiredString(requireContext())
            (descriptionView as TextView).text = if (resources.getBoolean(R.bool.uses_html_descriptions)) Html.fromHtml(mCurrentItem!!.description) else mCurrentItem!!.description
            // A null actors value hides the label and its value instead of showing an empty row.
            val actors = mCurrentItem!!.actors
            if (actors != null) {
                setActorsVisibility(View.VISIBLE)
                actorsView.text = actors
            } else {
                setActorsVisibility(View.GONE)
            }
            val director = mCurrentItem!!.director
            if (director != null) {
                setDirectorVisibility(View.VISIBLE)
                directorView.text = director
            } else {
                setDirectorVisibility(View.GONE)
            }
            channelLogoView.setOnClickListener(this)
            // A URL from ProgramChannelImageSelector shows the logo view and hides the channel
            // name; without one, the name is shown as text.
            val imageSelector = OrderedImageSelector(listOf(ProgramChannelImageSelector()))
            val logoUrl = imageSelector.apply(mCurrentItem!!)
            if (logoUrl != null) {
                channelLogoView.visibility = View.VISIBLE
                channelNameView.visibility = View.GONE
            } else {
                channelNameView.text = mCurrentItem!!.channelName
                channelNameView.visibility = View.VISIBLE
                channelLogoView.visibility = View.GONE
            }
            val ib = mFragment.findViewById<View>(R.id.button_recording_watch)
            if (ib != null) {
                // Watch button is shown only for playable recordings or past programs that have a recording link
                visibility = View.GONE
                // For example, a past ordinary program with a recording link shows the button, a
                // future program never does, and a recording needs hasPlayable.
                if (mCurrentItem is RecordingProgramMedia) {
                    if ((mCurrentItem as RecordingProgramMedia).hasPlayable()) visibility = View.VISIBLE
                } else if (mCurrentItem!!.mStartTime.isBefore(DateTime.now())) {
                    if (mCurrentItem!!.hasRecordingLink()) visibility = View.VISIBLE
                }
                ib.visibility = visibility
            }
        }
        // Runs after this class's views are filled, whether or not an item is set.
        super.setViewData()
    }

}
