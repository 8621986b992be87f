/*
 * Fills the Leanback details description for a recording. The title and body are the recording's
 * title and description, and the subtitle joins channel title, start date and start time the same
 * way the program cards do.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class RecordingDescriptionPresenter(val context: Context) : AbstractDetailsDescriptionPresenter(), KoinComponent {

    private val channelMediaRepository:ChannelMediaRepository by inject()

    override fun onBindDescription(vh: ViewHolder, item: Any) {
        // Any item that is not a RecordingProgramMedia throws ClassCastException here.
        val recorded = item as RecordingProgramMedia

        val sb = StringBuilder()
        val channel = channelMediaRepository.getChannelById(recorded.channelId)
        // An unknown channel id gives no prefix, so the subtitle starts at the date.
        channel?.let {
            sb.append(it.title).append(' ')
        }
        val s = sb.toString()


        val program = StringBuilder(s)
            .append(DateFormatHelper.dateFormat.print(recorded.mStartTime))
            .append(' ')
            .append(DateFormatHelper.getTimeFormat(context).print(recorded.mStartTime))
            .toString()

        vh.title.text = recorded.title
        vh.subtitle.text = program
        vh.body.text = recorded.description
    }
}
