/*
 * Shows an array of ChannelMedia as list rows. Each row gets the item's title in a caller-chosen
 * text view and the channel logo, which the shared ImageFetcher loads into the row's ImageView.
 * The constructor keeps the layout id, text view id, array and fetcher. getView reuses or inflates
 * a row, gives it a fixed width and starts the logo load.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import com.google.android.displaybitmaps.util.ImageFetcher

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

class ContentProviderArrayAdapter(
    context: Context,
    resourceId: Int,
    textViewResourceId: Int,
    objects: Array<ChannelMedia>,
    imageFetcher: ImageFetcher
) : ArrayAdapter<ChannelMedia>(context, resourceId, objects) {
    var mInflater: LayoutInflater
    private var layoutResource: Int
    private var textViewResource: Int
    var mContext: Context
    var mItemHeight = 0
    private var channels: Array<ChannelMedia>
    var mImageFetcher: ImageFetcher
    init {
        mInflater = LayoutInflater.from(context)
        layoutResource = resourceId
        textViewResource = textViewResourceId
        channels = objects
        mContext = context
        mImageFetcher = imageFetcher
    }

    /**
     * isEnabled is not overridden, so each row still reports itself enabled through the
     * ArrayAdapter default.
     */
    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row keeps its old title, width and image until each is overwritten below.
        val view: View = convertView ?: mInflater.inflate(layoutResource, parent, false)
        val logo: ImageView = view.findViewById(R.id.logo)
        val title: TextView = view.findViewById(textViewResource)
        title.setText(getItem(position)!!.title)
        // Inflating with the parent but without attaching gives fresh rows layout params from that
        // parent, so they can be edited here.
        val layoutParams = view.layoutParams
        layoutParams.width = mContext.resources.getDimensionPixelSize(R.dimen.channel_wide_default_width)
        view.layoutParams = layoutParams
        // The logo URI is read from the constructor array by position, while the title above comes
        // from getItem.
        mImageFetcher.loadImage(channels[position].channelLogoUri, logo, false)

        return view
    }

}
