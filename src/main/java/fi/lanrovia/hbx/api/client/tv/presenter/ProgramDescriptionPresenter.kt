/*
 * Fills the Leanback details description area from a ProgramMedia item. The title comes from the
 * title, the subtitle is the start date and start time separated by a space, and the body is the
 * description.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

/**
 * A Custom [AbstractDetailsDescriptionPresenter] that sets information for program rows.
 */
class ProgramDescriptionPresenter(val context: Context) : AbstractDetailsDescriptionPresenter() {

    override fun onBindDescription(vh: ViewHolder, item: Any) {
        // Items that are not ProgramMedia are skipped, so their views keep any earlier text.
        val media = item as? ProgramMedia

        if (media != null) {
            val subtitle = StringBuilder()
                    .append(DateFormatHelper.dateFormat.print(media.mStartTime))
                    .append(' ')
                    .append(DateFormatHelper.getTimeFormat(context).print(media.mStartTime))
                    .toString()

            vh.title.text = media.title
            vh.subtitle.text = subtitle
            vh.body.text = media.description
        }
    }
}
