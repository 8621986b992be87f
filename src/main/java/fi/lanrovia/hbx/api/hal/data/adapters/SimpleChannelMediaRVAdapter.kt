/*
 * Shows ChannelMedia items in a RecyclerView, holding them in an AsyncListDiffer so every change
 * is made by building a new list and submitting it. add and addFromReadableRepresentation append
 * to the current list, set replaces it and remove drops one index. onCreateViewHolder inflates the
 * layout given as the view type, tags the view with its holder and sends clicks to onClick, which
 * moves the single selected position and redraws the old and new rows. onBindViewHolder fills the
 * row through data binding, marks it activated if selected and picks the large or regular logo by
 * layout.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.naszawizja.R
import java.util.Objects

class SimpleChannelMediaRVAdapter(context: Context) : RRRecyclerViewAdapter<SimpleChannelMediaRVAdapter.ChannelViewHolder<ViewDataBinding>>(context),
    View.OnClickListener {
    companion object {
        private val TAG = "SimpleChannelMediaRVAdapter"

        /**
         * Identity is the resource href, so items with equal hrefs are one row that may have
         * changed; contents count as unchanged when the hash built from the logo URI matches, so
         * changes to other fields do not rebind the row.
         */
        private val diffCallback: DiffUtil.ItemCallback<ChannelMedia> = object : DiffUtil.ItemCallback<ChannelMedia>() {
            override fun areItemsTheSame(
                oldItem: ChannelMedia,
                newItem: ChannelMedia
            ): Boolean =
                oldItem.resourceHref == newItem.resourceHref

            override fun areContentsTheSame(
                oldItem: ChannelMedia,
                newItem: ChannelMedia
            ): Boolean =
                Objects.hash(oldItem.channelLogoUri, oldItem.channelLogoUri) ==
                        Objects.hash(newItem.channelLogoUri, newItem.channelLogoUri)
        }
    }

    /**
     * All reads go through currentList, which changes only after the differ finishes a submitted
     * list, so getItemCount does not see a submission at once.
     */
    private var mChannelItems: AsyncListDiffer<ChannelMedia> = AsyncListDiffer<ChannelMedia>(this, diffCallback)

    /**
     * Index into currentList of the one highlighted row, or INVALID_POSITION (-1) when none.
     */
    private var selectedPosition: Int = AdapterView.INVALID_POSITION

    init {
        // Ids come from getItemId, so equal items share an id.
        setHasStableIds(true)
    }

    override fun add(halResources: List<HalResource>) {
        // A fresh copy is submitted because AsyncListDiffer ignores a resubmitted list instance;
        // non-channel resources are dropped.
        val mediaItems: MutableList<ChannelMedia> = ArrayList(mChannelItems.currentList)
        mediaItems.addAll(halResources.filterIsInstance<ChannelMedia>())
        this.mChannelItems.submitList(mediaItems)
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        val mediaItems: MutableList<ChannelMedia> = ArrayList(mChannelItems.currentList)
        mediaItems.addAll(readableRepresentations.map {
            // A representation that converts to another type throws ClassCastException and nothing
            // is submitted.
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ChannelMedia
        })
        this.mChannelItems.submitList(mediaItems)
    }

    fun getItem(position: Int): ChannelMedia {
        return mChannelItems.currentList.get(position)
    }

    override fun getItemCount(): Int {
        return mChannelItems.currentList.size
    }

    override fun getItemId(position: Int): Long {
        return mChannelItems.currentList.get(position).hashCode().toLong()
    }

    override fun onBindViewHolder(holder: ChannelViewHolder<ViewDataBinding>, position: Int) {
        val mediaItem: ChannelMedia = mChannelItems.currentList.get(position)
        holder.bind(holder, mediaItem)
        // Holders are reused, so every row sets activated explicitly, not only the selected one.
        holder.itemView.setActivated(selectedPosition == position)

        val theChannelLogoUri =
            if (getItemViewType(position) == R.layout.channel_item_logo_wide_static) {
                mediaItem.channelLogoLargeUri
            } else {
                mediaItem.channelLogoUri
            }
        holder.bindChannelLogo(mImageFetcher, theChannelLogoUri)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Relies on the holder tag set in onCreateViewHolder.
        val holder = v.getTag() as ChannelViewHolder<*>
        val mediaItem: ChannelMedia? = holder.mediaItem
        // With selection 2 and a tap on row 5, row 2 is redrawn to lose its highlight, then row 5;
        // at -1 only the new row is redrawn.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = holder.getLayoutPosition()
        notifyItemChanged(selectedPosition)

        mediaItem?.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder<ViewDataBinding> {
        // viewType is a layout resource id and is inflated directly.
        val view: View = mInflater.inflate(viewType, parent, false)
        val holder: ChannelViewHolder<ViewDataBinding> = ChannelViewHolder<ViewDataBinding>(view)
        view.tag = holder
        view.setOnClickListener(this)

        return holder
    }

    /**
     * An index outside the list leaves every item in the copy, which is still submitted.
     */
    fun remove(position: Int) {
        val mediaItems: MutableList<ChannelMedia> = ArrayList()
        for ((index, value) in mChannelItems.currentList.withIndex()) {
            if (index != position) {
                mediaItems.add(value)
            }
        }
        this.mChannelItems.submitList(mediaItems)
    }

    override fun set(halResources: List<HalResource>) {
        // The given list is submitted as is when it holds only channels
        val mediaItems: List<ChannelMedia> =
            if (halResources.all { it is ChannelMedia }) {
                @Suppress("UNCHECKED_CAST")
                halResources as List<ChannelMedia>
            } else {
                // Otherwise a new list holding only the channel entries is submitted.
                halResources.filterIsInstance<ChannelMedia>()
            }
        this.mChannelItems.submitList(mediaItems)
    }

    fun setSelectedChannel(channel: ChannelMedia?) {
        // indexOf uses equals; a null or absent channel gives -1, which clears the highlight on
        // the full redraw.
        selectedPosition = mChannelItems.currentList.indexOf(channel)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        // The position is stored as given and every row rebinds.
        selectedPosition = position
        notifyDataSetChanged()
    }

    class ChannelViewHolder<T : ViewDataBinding>(v: View) : MediaItemViewHolder<ChannelMedia>(v) {
        /**
         * Every layout this adapter inflates needs a view with id logo.
         */
        private val logoView: ImageView = v.findViewById<ImageView>(R.id.logo)
        /**
         * Last URI passed to bindChannelLogo, so rebinding the same logo skips another load.
         */
        private var boundLogoUri: String? = null

        var binding: T? = null

        init {
            // A layout without data binding makes bind throw IllegalArgumentException; binding
            // stays null and the setVariable calls are skipped.
            binding = try {
                @Suppress("UNCHECKED_CAST")
                DataBindingUtil.bind<ViewDataBinding>(v) as T?
            } catch (e: IllegalArgumentException) {
                null
            }
            // 4 is the binding variable id of the context
            binding?.setVariable(4, v.getContext())
        }

        override fun bind(vh: MediaItemViewHolder<ChannelMedia>, item: ChannelMedia) {
            super.bind(vh, item)
            // 3 is the binding variable id of the channel item
            binding?.setVariable(3, item)
        }

        /**
         * Example: a null URI on an ALL channel shows the check icon, on any other type hides the
         * logo but keeps its space.
         */
        fun bindChannelLogo(imageFetcher: ImageFetcher?, aLogoUri: String?) {
            if (aLogoUri != null) {
                logoView.setVisibility(View.VISIBLE)
                if (boundLogoUri != aLogoUri) {
                    imageFetcher?.loadImage(aLogoUri, logoView, false)
                }
            } else {
                val channelType = mediaItem?.channelType
                if (channelType == ChannelMedia.ChannelType.ALL) {
                    logoView.setVisibility(View.VISIBLE)
                    logoView.setImageResource(R.drawable.ic_check_circle)
                } else {
                    logoView.setVisibility(View.INVISIBLE)
                }
            }
            // Stored even when null, so the next non-null URI always loads.
            boundLogoUri = aLogoUri
        }
    }
}
