package deprecation

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

/**
 * Description of the "app deprecated" screen: its row item is the title text.
 */
class DeprecationDetailsPresenter : AbstractDetailsDescriptionPresenter() {
    override fun onBindDescription(vh: ViewHolder, item: Any) {
        vh.title.text = item as String
    }
}
