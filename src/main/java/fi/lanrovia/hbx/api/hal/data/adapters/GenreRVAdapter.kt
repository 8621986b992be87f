/*
 * Backs a RecyclerView list of media categories that keeps a single selected category. The
 * constructor seeds the list with an "all" entry, which starts out selected, and adds a purchased
 * entry when the enable_purchased_category flag is on. The add methods then append more categories
 * after these. Binding marks a row as selected by looking it up in selectedCategories. A click on
 * an unselected row moves the selection there before handing the click on to the base adapter.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.naszawizja.R

class GenreRVAdapter(context: Context) : RRRecyclerViewAdapter<GenreRVAdapter.ViewHolder>(context), View.OnClickListener {

    class ViewHolder(v: View) : MediaItemViewHolder<MediaCategory>(v) {
        /**
         * The text view is found by the androidx.media text id, so the inflated row layout must
         * contain a view with that id.
         */
        var tvTitle: TextView = itemView.findViewById(androidx.media.R.id.text)
    }

    /**
     * Kept as a field so getPurchasedMediaCategory returns the same instance that init placed in
     * the list.
     */
    private val purchasedCategory: MediaCategory = MediaCategory(StringService.getText(context, R.string.general_purchased))

    private val selectedCategories: HashSet<MediaCategory>
    private val categories: ArrayList<MediaCategory>

    init {
        val category = MediaCategory(StringService.getText(context, R.string.general_all))
        categories = ArrayList()
        categories.add(category)
        if (context.resources.getBoolean(R.bool.enable_purchased_category)) {
            categories.add(purchasedCategory)
        }
        selectedCategories = HashSet()
        // Only the "all" entry starts selected, so before any click the first row shows as
        // selected.
        selectedCategories.add(category)
    }

    override fun set(halResources: List<HalResource>) {
    }

    override fun add(halResources: List<HalResource>) {
        for (halResource in halResources) {
            // Each resource is cast with as, so a resource that is not a MediaCategory throws
            // ClassCastException.
            categories.add(halResource as MediaCategory)
        }
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        for (readableRepresentation in readableRepresentations) {
            categories.add(HalObjectInstantiator.getObjectFromReadableRepresentation(readableRepresentation) as MediaCategory)
        }
    }

    /**
     * A null list adds nothing; otherwise each map becomes a MediaCategory appended after the
     * existing entries.
     */
    fun addFromList(mediaCategories: List<Map<*, *>>?) {
        mediaCategories?.let {
            for (mediaCategory in it) {
                categories.add(MediaCategory(mediaCategory))
            }
        }
    }

    val count: Int
        get() = categories.size

    // Positions past the end fall back to the first category
    fun getItem(position: Int): MediaCategory {
        return if (position >= categories.size) {
            categories[0]
        } else {
            categories[position]
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun getItemId(position: Int): Long {
        return categories[position].hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is used directly as the layout resource to inflate, so item view types must be
        // layout ids.
        val v: View = mInflater.inflate(viewType, parent, false)
        val holder = ViewHolder(v)
        // The adapter handles every row's clicks itself and finds the holder again through the
        // view tag set next.
        v.setOnClickListener(this)
        v.tag = holder
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.mediaItem = categories[position]
        val isSelected = holder.mediaItem?.let { selectedCategories.contains(it) } ?: false
        holder.itemView.isSelected = isSelected
        holder.tvTitle.text = holder.mediaItem?.title
    }

    override fun onClick(v: View) {
        val holder = v.tag as ViewHolder
        // Clicking the already selected category does nothing, so super.onClick is only reached
        // when the selection changes.
        if (!selectedCategories.contains(holder.mediaItem)) {
            v.isSelected = true
            selectedCategories.clear()
            // The refresh rebinds rows on a later layout pass, clearing the old row's selected
            // state; the clicked category is added before that pass runs, so its row binds as
            // selected.
            notifyDataSetChanged()
            holder.mediaItem?.let {
                selectedCategories.add(it)
            }
            super.onClick(v)
        }
    }

    fun getPurchasedMediaCategory(): MediaCategory {
        return purchasedCategory
    }
}
