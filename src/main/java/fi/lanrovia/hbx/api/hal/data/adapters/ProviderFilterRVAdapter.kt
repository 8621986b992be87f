/*
 * Lists media providers as selectable logos for filtering, tracking selection by datalistTerm
 * rather than object identity. Providers arrive through set, add or the two representation
 * loaders. Each bound row gets its logo and a selected state taken from selectedProviders. A click
 * toggles the row: selecting one clears the rest, clicking a selected row removes it, and then the
 * listener receives the set.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.naszawizja.R

class ProviderFilterRVAdapter(context: Context?) : RRRecyclerViewAdapter<ProviderFilterRVAdapter.ViewHolder>(context), View.OnClickListener {
    private var providers : List<MediaProvider> = emptyList<MediaProvider>()
    private var providerAdapterListener: OnProviderSelectionListener? = null
    /**
     * Insertion-ordered; it may hold several providers when seeded, but clicking an unselected row
     * leaves exactly one.
     */
    private val selectedProviders = LinkedHashSet<MediaProvider>()

    class ViewHolder(v: View) : MediaItemViewHolder<MediaProvider>(v) {
        var ivProviderImage: ImageView = v.findViewById<View>(R.id.provider_image) as ImageView
    }

    fun setSelectedMediaProvider(selectedMediaProviders : Collection<MediaProvider>) {
        // Adds to the current selection instead of replacing it, and does not redraw rows.
        selectedProviders.addAll(selectedMediaProviders)
    }

    override fun add(halResources: List<HalResource>) {
        // Resources that are not MediaProvider are dropped silently.
        providers += halResources.filterIsInstance<MediaProvider>()
    }

    override fun set(halResources: List<HalResource>) {
        providers = halResources.filterIsInstance<MediaProvider>() as List<MediaProvider>
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        val mediaProviders = readableRepresentations.map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as MediaProvider}

        providers += mediaProviders
    }

    fun addFromListOfRR(mediaProviders: List<ReadableRepresentation>) {
        // Builds each provider with its constructor rather than through HalObjectInstantiator.
        providers += mediaProviders.map { MediaProvider(it) }
    }

    fun getItem(position: Int): MediaProvider {
        return providers[position]
    }

    override fun getItemCount(): Int {
        return providers.size
    }

    override fun getItemId(position: Int): Long {
        // The id comes from datalistTerm, so providers with the same term share an id.
        return providers[position].datalistTerm.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row has the same type, which onCreateViewHolder turns back into a layout with
        // getLayout.
        return mMediaLayoutSelector.getType(MediaProvider::class.java)
    }

    fun getProviderByTerm(term: String): MediaProvider? {
        var provider : MediaProvider? = null

        providers.forEach {
            // Exact match; the return leaves the function from inside the inline forEach, so the
            // first match wins and null means none.
            if(it.datalistTerm.compareTo(term) == 0) {
                provider = it

                return provider
            }
        }
        return null
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val provider = providers[position]

        // Selected when any chosen provider has the same term, even if it is a different object.
        val match = selectedProviders.count {it.datalistTerm == provider.datalistTerm} >= 1
        holder.itemView.isSelected = match

        // `!==` compares references, so the logo reloads unless the holder already holds the
        // identical term string; a fresh holder has null and always loads.
        if (holder.mediaItem?.datalistTerm !== provider.datalistTerm) {
            val fetcher: ImageFetcher? = mImageFetcher

            fetcher?.loadImage(provider.logoUri, holder.ivProviderImage, false)

            holder.mediaItem = provider
        }
    }

    override fun onClick(v: View) {
        val holder = v.tag as ProviderFilterRVAdapter.ViewHolder
        // Matches by term, since the set may hold a different object for the same provider.
        var result = selectedProviders.filter { it.datalistTerm == holder.mediaItem?.datalistTerm}

        if(!result.isEmpty()) {
            // Deselecting updates only this view, with no full redraw.
            selectedProviders.remove(result.get(0))
            v.isSelected = false
        } else {
            // The old choice is cleared and all rows are rebound, so the previously selected row
            // loses its state.
            selectedProviders.clear()
            v.isSelected = true
            // Throws if the row was never bound, because mediaItem is then null.
            selectedProviders.add(holder.mediaItem!!)
            notifyDataSetChanged()
        }

        // The listener gets the live set, not a copy, so later clicks change what it holds.
        providerAdapterListener?.onUpdateProviderSelection(selectedProviders)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        val holder = ViewHolder(v)
        v.setOnClickListener(this)
        v.setTag(holder)

        return holder
    }

    fun setProviderAdapterListener(mProviderAdapterListener: OnProviderSelectionListener?) {
        providerAdapterListener = mProviderAdapterListener
    }

    interface OnProviderSelectionListener{
        fun onUpdateProviderSelection(mediaProviders: Collection<MediaProvider>)
    }
}
