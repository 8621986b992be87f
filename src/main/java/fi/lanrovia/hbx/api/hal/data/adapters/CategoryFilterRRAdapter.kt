/*
 * Supplies the rows for a category filter list that shows MediaCategory names in a single text
 * view per row. The list always starts as two locally built entries, one for all and one for
 * purchased, and add and addFromReadableRepresentation append loaded categories after them. set
 * replaces the whole list at once. getCount, getItem and getView all read the same categories
 * list, so any reassignment of it is what the list shows on its next redraw.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.naszawizja.R

class CategoryFilterRRAdapter(context: Context?) : RRBaseAdapter(context) {
    var categories: List<MediaCategory> = emptyList()
        private set

    /**
     * The same instance is placed at index 1 of categories, so it can still be referred to after
     * construction.
     */
    val purchasedMediaCategory: MediaCategory

    init {
        val allCategory = MediaCategory(StringService.getText(context, R.string.general_all))
        purchasedMediaCategory = MediaCategory(StringService.getText(context, R.string.general_purchased))
        // Index 0 holds the all entry and index 1 the purchased one, so the first loaded category
        // lands at index 2.
        categories = listOf(allCategory, purchasedMediaCategory)
    }

    override fun add(halResources: List<HalResource>) {
        super.add(halResources)
        // Other resource types still go to super.add, but only MediaCategory items are appended
        // here, so they never add to getCount.
        categories = categories + halResources.filterIsInstance<MediaCategory>()
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        // super is not called here, unlike in add. A representation that does not produce a
        // MediaCategory makes the cast throw ClassCastException.
        categories = categories + readableRepresentations.map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as MediaCategory }
    }

    override fun getCount(): Int {
        return categories.size
    }

    override fun getItem(position: Int): MediaCategory {
        return categories[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused as it is, and only its text1 label is rewritten.
        val view = convertView ?: mInflater.inflate(mMediaLayoutSelector.layout, parent, false)
        val category = categories[position]
        val tv = view.findViewById<View>(R.id.text1) as TextView
        tv.text = category.toString()
        return view
    }

    /**
     * The whole list is replaced, so the all and purchased entries stay only if halResources
     * contains them. An empty list leaves the adapter with no rows.
     */
    override fun set(halResources: List<HalResource>) {
        // the given list is kept as is when it holds only categories
        @Suppress("UNCHECKED_CAST")
        categories = if (halResources.all { it is MediaCategory }) halResources as List<MediaCategory>
        else halResources.filterIsInstance<MediaCategory>()
    }
}
