/*
 * Fills the channel info bar shown over TV playback (channel title, number, logo, current and next
 * program, times, description and a progress bar) from a ChannelMedia. setChannel fills every view
 * at once, and onProgramsUpdated refreshes only the program fields; both go through
 * updateCurrentProgram and updateNextProgram. update recomputes the progress bar from the current
 * program's start and stop times against the clock, and asks EPGService to fetch programs when the
 * current or next program is missing. The lateinit views are bound in onCreateView, so setChannel
 * and update must not run before it.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter

class ChannelInfoBarFragment : AbstractInfoBarFragment(), ChannelMedia.ProgramSetChangedListener {
    private lateinit var channelTitle: TextView
    private lateinit var channelDesignator: TextView
    private lateinit var currentProgram: TextView
    private lateinit var currentProgramStart: TextView
    private lateinit var currentProgramStop: TextView
    private lateinit var description: TextView
    /**
     * Nullable because findViewById returns null when the layout has no such view;
     * updateNextProgram then does nothing.
     */
    private var nextProgram: TextView? = null
    private lateinit var logo: ImageView
    private lateinit var progressBar: ProgressBar
    /**
     * Kept so update can recompute progress and request missing programs without being given the
     * channel again.
     */
    private var currentChannel: ChannelMedia? = null
    private fun updateCurrentProgram(programMedia: ProgramMedia?) {
        val visibility: Int
        if (programMedia != null) {
            val sdf: DateTimeFormatter = DateFormatHelper.getTimeFormat(activity)
            currentProgram.text = programMedia.title
            currentProgramStart.text = sdf.print(programMedia.mStartTime)
            currentProgramStop.text = sdf.print(programMedia.mStopTime)
            description.text = programMedia.description
            visibility = View.VISIBLE
        } else {
            currentProgram.text = StringService.getText(activity, R.string.tv_no_program)
            currentProgramStart.text = ""
            currentProgramStop.text = ""
            description.text = ""
            // With no program there is nothing to measure, so the bar is hidden; INVISIBLE rather
            // than GONE keeps its space in the layout.
            visibility = View.INVISIBLE
        }
        progressBar.visibility = visibility
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_info_bar_channel, container, false)
        channelTitle = v.findViewById(R.id.channel_bar_title)
        channelDesignator = v.findViewById(R.id.channel_bar_designator)
        currentProgram = v.findViewById(R.id.channel_bar_current_program)
        currentProgramStart =
            v.findViewById(R.id.channel_bar_current_program_start)
        currentProgramStop =
            v.findViewById(R.id.channel_bar_current_program_stop)
        description = v.findViewById(R.id.channel_bar_description)
        nextProgram = v.findViewById(R.id.channel_bar_next_program)
        logo = v.findViewById(R.id.channel_bar_logo)
        progressBar = v.findViewById(R.id.channel_bar_progress_bar)
        return v
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        updateCurrentProgram(channelMedia.currentProgram)
        updateNextProgram(channelMedia.nextProgram)
    }

    private fun updateNextProgram(programMedia: ProgramMedia?) {
        if (nextProgram != null) {
            val text: String = programMedia?.title ?: StringService.getText(activity, R.string.tv_no_program)
            nextProgram!!.text = text
        }
    }

    fun setChannel(channel: ChannelMedia?) {
        currentChannel = channel
        if (channel != null) {
            channelTitle.text = channel.title
            channelDesignator.text = channel.channelNumber
            // Uses the large logo when present and falls back to the normal one; logoUri is null
            // if the channel has neither.
            val logoUri = listOfNotNull(channel.channelLogoLargeUri, channel.channelLogoUri).firstOrNull()
            setLogo(logoUri, logo, resources.getDimensionPixelSize(R.dimen.tv_channel_info_bar_logo_width))
            updateCurrentProgram(channel.currentProgram)
            updateNextProgram(channel.nextProgram)
        } else {
            channelTitle.text = this.resources.getString(R.string.empty_text)
            channelDesignator.text = ""
            setLogo(null, null, 0)
            updateCurrentProgram(null)
            updateNextProgram(null)
        }
    }

    override fun update() {
        val newMedia = currentChannel
        // A fetch is requested when either program is missing, so a channel with a current but no
        // next program still triggers one.
        if (newMedia != null && (newMedia.currentProgram == null || newMedia.nextProgram == null)) {
            val channelMediaList = listOf(newMedia)
            EPGService.runFetchProgramsNowByChannelListData(requireActivity(), channelMediaList)
        }
        val programMedia = currentChannel?.currentProgram
        if (programMedia != null) {
            // Example: start 20:00, stop 21:00 gives a duration of 3,600,000 ms; at 20:15 the
            // elapsed time is 900,000 ms, so the bar shows a quarter.
            val programDuration = programMedia.mStopTime.millis - programMedia.mStartTime.millis
            val programElapsed = DateTime.now().millis - programMedia.mStartTime.millis
            // A zero or negative duration cannot serve as a max, so the bar is zeroed and the rest
            // of the method is skipped.
            if (programDuration <= 0) {
                progressBar.progress = 0
                progressBar.max = 0
                return
            }
            progressBar.max = programDuration.toInt()
            // Elapsed time can be negative or greater than the duration; ProgressBar clamps
            // progress into the range 0 to max.
            progressBar.progress = programElapsed.toInt()
        } else {
            // Only progress is reset here, so max keeps whatever value the last program set.
            progressBar.progress = 0
        }
    }
}
