/*
 * Lists localized assets as single-choice rows, labeling each with the asset's title instead of
 * the toString() text that ArrayAdapter writes by default.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset

class LanguageChoiceAdapter(list: List<LocalizedAsset>, activity: FragmentActivity) : ArrayAdapter<LocalizedAsset?>(activity, android.R.layout.simple_list_item_single_choice, list) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val textView = view.findViewById<View>(android.R.id.text1)
        // Rows whose text1 is not a TextView keep the default text; a null item clears it.
        if (textView is TextView) {
            textView.text = getItem(position)?.title
        }
        return view
    }
}
