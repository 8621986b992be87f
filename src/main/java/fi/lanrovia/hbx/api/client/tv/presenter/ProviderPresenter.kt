/*
 * Presents MediaProvider items as ImageCardViews that show the provider name and logo.
 * onCreateViewHolder sizes the card and its image from provider dimensions and centres the image.
 * Binding fills in the title, clears the content text and loads the logo, and a null item blanks
 * the card.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter

import com.bumptech.glide.Glide

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider

class ProviderPresenter : Presenter() {

    /**
     * imageWidth holds the card width from onCreateViewHolder, which is used to size logo
     * requests.
     */
    inner class ProviderViewHolder(val cardView: ImageCardView, val imageWidth: Int) : ViewHolder(cardView)

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val mvh = viewHolder as ProviderViewHolder
        val provider = item as MediaProvider?
        provider?.let {
            mvh.cardView.setTitleText(it.name)
            mvh.cardView.setContentText("")

            // The width parameter is 0.75 of the card width, written as a Double string, so a
            // 200-pixel card requests width "150.0".
            it.logoUri?.let { u ->
                val uri = Uri.parse(u).buildUpon()
                    .appendQueryParameter("width", (mvh.imageWidth * 0.75).toString())
                    .build()
                Glide.with(mvh.cardView.context)
                    .load(uri)
                    .into(mvh.cardView.mainImageView)
            } ?: let {
                // With no logo URI, any pending load is cancelled so an earlier provider's logo
                // cannot appear on this reused card.
                Glide.with(mvh.cardView.context).clear(mvh.cardView.mainImageView)
                mvh.cardView.setMainImage(null)
            }
        } ?: let {
            mvh.cardView.setMainImage(null)
            mvh.cardView.setTitleText("")
            mvh.cardView.setContentText("")
        }
    }

    /**
     * Nothing is reset on unbind; the next bind overwrites title, text and image.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = ImageCardView(parent.context)
        val width = parent.resources.getDimensionPixelSize(
            R.dimen.tv_provider_card_width)
        val height = parent.resources.getDimensionPixelSize(
            R.dimen.tv_provider_card_height)


        val c = ContextCompat.getColor(parent.context,
            R.color.tv_card_background)
        cardView.setBackgroundColor(c)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(c)
        cardView.setMainImageDimensions(width, height)

        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context,
            R.color.tv_provider_card_background))
        cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER

        return ProviderViewHolder(cardView, width)
    }
}
