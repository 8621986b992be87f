/*
 * Shows a ChannelMedia either as its logo image or, when it has no logo URI, as its title text,
 * with exactly one of the two visible. The large logo is preferred. Its URL gets a width query
 * parameter of three quarters of the channel card width, and Glide loads it into the inflated
 * image view.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

class ChannelImagePresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_channel_image, parent, false)
        return PresenterViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val presenterViewHolder = viewHolder as PresenterViewHolder
        val channelMedia = item as ChannelMedia

        presenterViewHolder.titleView.text = channelMedia.title
        // Clears the image left over from a recycled holder before the new image loads.
        presenterViewHolder.imageView.setImageDrawable(null)
        val imageUrl = channelMedia.channelLogoLargeUri?: channelMedia.channelLogoUri
        if (imageUrl == null) {
            presenterViewHolder.imageView.visibility = View.GONE
            presenterViewHolder.titleView.visibility = View.VISIBLE
        }
        else {
            presenterViewHolder.imageView.visibility = View.VISIBLE
            presenterViewHolder.titleView.visibility = View.GONE

            val context = presenterViewHolder.view.context
            val width = context.resources.getDimensionPixelSize(R.dimen.tv_channel_card_width)

            val uri = Uri.parse(imageUrl)
                .buildUpon()
                .appendQueryParameter("width", (width * 0.75).toString())
                .build()

            // Glide.with(context) ties the request to that context's lifecycle.
            Glide.with(context)
                .load(uri)
                .into(presenterViewHolder.imageView)
        }
    }

    /**
     * Nothing is released here, and the next bind resets the image drawable.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    /**
     * Both views are looked up once per holder instead of on each bind.
     */
    private class PresenterViewHolder(view: View) : ViewHolder(view) {
        val imageView: ImageView = view.findViewById<View>(R.id.channel_image_view) as ImageView
        val titleView: TextView = view.findViewById<View>(R.id.channel_text_view) as TextView
    }
}
