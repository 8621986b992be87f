/*
 * Fills the details description block from a VodMedia: the title, the tagline as subtitle, and a
 * body text chosen with a boolean resource flag.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class VodDescriptionPresenter: AbstractDetailsDescriptionPresenter() {
    override fun onBindDescription(vh: ViewHolder, item: Any) {
        (item as VodMedia).run {
            val context = vh.view.context
            vh.title.text = title
            vh.subtitle.text = tagline
            vh.body.text = getShortDescription(context.resources.getBoolean(R.bool.vod_show_only_description))
        }
    }
}
