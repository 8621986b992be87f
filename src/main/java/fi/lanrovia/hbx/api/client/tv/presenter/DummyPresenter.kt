/*
 * Placeholder card presenter: each item is a Dummy whose reason is shown as the title of a plain
 * ImageCardView whose main image has fixed dimensions.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.Dummy

class DummyPresenter(val mainImageWidth: Int, val mainImageHeight: Int) : Presenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val view = viewHolder.view as ImageCardView
        // Any item that is not a Dummy throws here.
        view.titleText = (item as Dummy).reason
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = ImageCardView(parent.context)
        view.setMainImageDimensions(mainImageWidth, mainImageHeight)
        val defaultBackground = androidx.core.content.ContextCompat.getColor(parent.context, R.color.tv_card_background)
        view.setBackgroundColor(defaultBackground)
        view.findViewById<View>(R.id.info_field).setBackgroundColor(defaultBackground)
        return ViewHolder(view)
    }

    /**
     * Binding only sets text, so there is nothing to release.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }
}
