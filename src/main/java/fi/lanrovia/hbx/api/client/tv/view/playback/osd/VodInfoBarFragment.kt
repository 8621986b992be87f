/*
 * Fills a video-on-demand info bar from the hosting activity's intent extras once, when its view
 * is built, and refreshes the time labels and progress bar on each update() call. onCreate
 * captures the parent fragment, and update() reads its progress and duration in milliseconds. The
 * views are bound in onCreateView, so update() relies on both onCreate and onCreateView having run
 * first.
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
import fi.lanrovia.hbx.api.client.tv.view.playback.AbstractPlaybackFragment

import org.joda.time.Duration
import org.joda.time.format.PeriodFormatterBuilder

class VodInfoBarFragment : AbstractInfoBarFragment() {

    private lateinit var logoView: ImageView
    private lateinit var titleView: TextView
    private lateinit var progressView: TextView
    private lateinit var durationView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var primaryInfoView: TextView
    private lateinit var secondaryInfoView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var parent: AbstractPlaybackFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws a ClassCastException unless this fragment is nested inside an
        // AbstractPlaybackFragment.
        parent = parentFragment as AbstractPlaybackFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_info_bar_vod, container, false)

        logoView = v.findViewById(R.id.vod_bar_logo)
        titleView = v.findViewById(R.id.vod_bar_title)
        progressView = v.findViewById(R.id.vod_bar_progress)
        durationView = v.findViewById(R.id.vod_bar_duration)
        descriptionView = v.findViewById(R.id.vod_bar_description)
        primaryInfoView = v.findViewById(R.id.vod_bar_info_primary)
        secondaryInfoView = v.findViewById(R.id.vod_bar_info_secondary)
        progressBar = v.findViewById(R.id.vod_bar_progress_bar)

        val extras = requireActivity().intent.extras

        extras?.let { bundle ->
            bundle.getString("stream_poster")?.let { logo ->
                setLogo(logo, logoView, resources.getDimensionPixelSize(R.dimen.tv_vod_info_bar_logo_width))
            } ?: setLogo(null, null, 0)

            // A missing extra becomes an empty label rather than null. If the activity has no
            // extras at all, the labels keep their layout text and setLogo is never called.
            titleView.text = bundle.getString("stream_title")?.let { it } ?: ""
            descriptionView.text = bundle.getString("stream_description")?.let { it } ?: ""
            primaryInfoView.text = bundle.getString(KEY_INFO_PRIMARY)?.let { it } ?: ""
            secondaryInfoView.text = bundle.getString(KEY_INFO_SECONDARY)?.let { it } ?: ""
        }

        return v

    }

    override fun update() {

        val progress = parent.progress
        val duration = parent.duration

        // A negative progress is shown as a blank label. For example, 3725000 ms prints as
        // 01:02:05, because the period holds only hours, minutes and seconds, so hours above 24
        // are not rolled into days.
        val value = if (progress >= 0) {
            periodFormatter.print(Duration.millis(progress.toLong()).toPeriod())
        } else {
            ""
        }
        progressView.text = value

        durationView.text = if (duration >= 0) {
            periodFormatter.print(Duration.millis(duration.toLong()).toPeriod())
        } else {
            ""
        }

        // With a positive duration, max is set before progress so the new position is not clamped
        // to the old maximum. Otherwise the bar is emptied. Both branches reach the final max
        // assignment.
        var max: Int
        if (duration > 0) {
            max = duration
            progressBar.max = max
            progressBar.progress = progress
        } else {
            max = 0
            progressBar.progress = 0
        }
        progressBar.max = max

    }

    companion object {

        /**
         * printZeroAlways and two minimum digits make every field print padded, so 65 seconds
         * prints as 00:01:05.
         */
        private val periodFormatter = PeriodFormatterBuilder()
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .appendMinutes()
            .appendSeparator(":")
            .appendSeconds()
            .toFormatter()

        /**
         * These are intent extra keys for the two info lines that onCreateView reads.
         */
        const val KEY_INFO_PRIMARY = "primary-info"
        const val KEY_INFO_SECONDARY = "secondary-info"

    }

}
