/*
 * Lists localized subtitle assets as single-choice rows, labeling each with its title, or with the
 * localized no-subtitles text for the entry whose id is -1.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset
import fi.lanrovia.naszawizja.R

class SubtitleChoiceAdapter(list: List<LocalizedAsset>, activity: FragmentActivity) : ArrayAdapter<LocalizedAsset>(activity, android.R.layout.simple_list_item_single_choice, list) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        // A null item, or a text1 view that is not a TextView, leaves the row with the default
        // toString() text set by the base adapter.
        getItem(position)?.also { localizedAsset ->
            val textView = view.findViewById<View>(android.R.id.text1)
            if (textView is TextView) {
                // id -1 marks the "no subtitles" entry
                if (localizedAsset.id == -1) {
                    textView.text = StringService.getText(context, R.string.movie_language_none)
                } else {
                    textView.text = getItem(position)?.title
                }
            }
        }

        return view
    }
}
