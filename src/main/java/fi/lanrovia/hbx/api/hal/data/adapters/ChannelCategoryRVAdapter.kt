/*
 * Drives a RecyclerView of channel categories, each shown as a checkbox with an optional colour
 * swatch, and lets the user single out one of them as a filter. New lists go through an
 * AsyncListDiffer, so the shown rows change only when a background diff completes. The checked
 * state lives in two places: channelMediaRepository holds the checked categories, and
 * checkedPositions holds the row position that is drawn as checked. onCheckedChanged writes to the
 * repository first, and then maps each of its categories back to a position through
 * setCheckedPosition. set does the same mapping after each new list, so that a checked category
 * keeps its mark across reloads.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.naszawizja.R

class ChannelCategoryRVAdapter(val context: Context, val shouldChangeChannelFilter: Boolean = true) : RRRecyclerViewAdapter<ChannelCategoryRVAdapter.ViewHolder>(context),
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    companion object {
        val logTag = "ChannelCategoryRVAdapter"

        val diffCallback = object : DiffUtil.ItemCallback<ChannelCategory>() {
            override fun areItemsTheSame(oldItem: ChannelCategory, newItem: ChannelCategory): Boolean {
                // A null resourceLink counts as 0, so two categories that both lack a link are
                // treated as the same item.
                val thisHashCode = oldItem.resourceLink?.hashCode() ?: 0
                val thatHashCode = newItem.resourceLink?.hashCode() ?: 0
                return thisHashCode == thatHashCode
            }

            override fun areContentsTheSame(oldItem: ChannelCategory, newItem: ChannelCategory): Boolean {
                val result = oldItem.hashCode() == newItem.hashCode()

                if (!result) {
                    oldItem.toString()
                    newItem.toString()
                }

                return result
            }
        }
    }

    private val differ = AsyncListDiffer<ChannelCategory>(this, diffCallback)
    // The list last submitted, which add builds on while an earlier diff is still running.
    private var submittedList: List<ChannelCategory?> = emptyList()

    /**
     * At most one key is meant to be true, because setCheckedPosition clears the array before
     * storing a new key.
     */
    private val checkedPositions = SparseBooleanArray(1)

    init {
        setHasStableIds(true)
    }

    fun setCheckedPosition(position: Int) {
        // Each previously checked row is notified so that it redraws as unchecked once the array
        // has been cleared below.
        for (i in 0 until checkedPositions.size()) {
            val key = checkedPositions.keyAt(i)
            val value = checkedPositions.valueAt(i)

            // RecyclerView throws IllegalStateException when notified during layout or scrolling.
            // The exception is swallowed, and that row simply keeps its old look until its next
            // bind.
            try {
                // this may throw
                notifyItemChanged(key)
            } catch (e: IllegalStateException) {
                e.message
            }
        }

        checkedPositions.clear()
        // A category missing from the list gives indexOf -1, and that -1 is then stored as the
        // checked key.
        checkedPositions.append(position, true)

        try {
            notifyItemChanged(position)
        } catch (e: IllegalStateException) {
            e.message
        }
    }

    override fun add(halResources: List<HalResource>) {
        // submittedList is extended instead of differ.currentList, because currentList changes
        // only when a diff finishes. An earlier batch still being diffed would otherwise be lost.
        submittedList = submittedList + halResources.filterIsInstance<ChannelCategory?>()
        differ.submitList(submittedList)
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        throw IllegalStateException("Not implemented!")
    }

    fun getItem(position: Int): ChannelCategory {
        return differ.currentList[position]
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun getItemId(position: Int): Long {
        // This id is stable only as long as the category's hashCode is. Two categories with equal
        // hashes share one id.
        return differ.currentList[position].hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same view type, so there is only one layout.
        return mMediaLayoutSelector.getType(ChannelCategory::class.java)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = differ.currentList[position]
        holder.bindCategoryItem(category)
    }

    /**
     * Checking a box makes its category the only checked one in the repository, and unchecking
     * removes it and clears checkedPositions. Positions are then re-synced from the repository.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The tag is set in bindCategoryItem, so this handler works only on a checkbox whose
        // holder has already been bound.
        val holder = buttonView.tag as ViewHolder

        // CheckBox.OnCheckedChangeListener
        val category = holder.mediaItem

        if (category != null) {
            if (isChecked) {
                channelMediaRepository.clearCheckedChannelCategories()
                channelMediaRepository.addCheckedChannelCategory(category)
            } else {
                channelMediaRepository.removeCheckedChannelCategory(category)
                checkedPositions.clear()
            }

            // setCheckedPosition clears the array on each call, so only the last category in this
            // list ends up checked. If the repository holds none, no row stays checked.
            for (channel in channelMediaRepository.getCheckedChannelCategoriesList()) {
                setCheckedPosition(differ.currentList.indexOf(channel))
            }
        }
    }

    override fun onClick(v: View) {
        // when clicking outside checkbox
        val holder = v.tag as ViewHolder

        // A row click is always treated as a check and never as an uncheck. The checkbox itself is
        // not toggled here; it picks up the new state when notifyItemChanged rebinds it.
        onCheckedChanged(holder.cbCategoryName, true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater
                .inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        val holder = ViewHolder(view)

        // Row clicks are wired only when shouldChangeChannelFilter is true, but the checkbox
        // always reports its changes.
        holder.cbCategoryName.setOnCheckedChangeListener(this)
        if (shouldChangeChannelFilter) {
            view.setOnClickListener(this)
        }
        // onClick reads the holder back from this tag.
        view.tag = holder

        return holder
    }

    override fun set(halResources: List<HalResource>) {
        // the given list is submitted as is when it holds only categories
        @Suppress("UNCHECKED_CAST")
        val categories = if (halResources.all { it is ChannelCategory? }) halResources as List<ChannelCategory>
        else halResources.filterIsInstance<ChannelCategory?>()
        // Later calls to add append to this list, not to the list that was shown before.
        submittedList = categories
        differ.submitList(categories)

        // Positions are looked up in the new list, not in differ.currentList, which still holds
        // the old rows until the diff completes.
        for (category in channelMediaRepository.getCheckedChannelCategoriesList()) {
            setCheckedPosition(categories.indexOf(category))
        }
    }


    inner class ViewHolder(itemView: View) : MediaItemViewHolder<ChannelCategory>(itemView) {
        val cbCategoryName: CheckBox = itemView.findViewById(R.id.cb_category_name)
        val categoryColorView: View? = itemView.findViewById(R.id.category_color)
        val dotView: ImageView? = itemView.findViewById(R.id.iv_dot)
        var color: String? = null

        init {
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = false
        }

        val view: View get() = itemView

        fun bindCategoryItem(aCategory: ChannelCategory) {
            mediaItem = aCategory
            cbCategoryName.tag = this
            color = aCategory.color

            cbCategoryName.text = aCategory.toString()
            // The listener from onCreateViewHolder is already attached, so if this assignment
            // changes the box's state, it also runs onCheckedChanged.
            cbCategoryName.isChecked = checkedPositions.get(layoutPosition, false)

            // When this flag is set, only the checked row shows its colour swatch, and the others
            // keep their layout space through INVISIBLE.
            if (context.resources.getBoolean(R.bool.hide_category_color_when_unchecked))
                categoryColorView?.visibility = if (checkedPositions.get(layoutPosition, false)) View.VISIBLE else View.INVISIBLE

            val background = GradientDrawable()

            try {
                // A null or empty colour falls back to the accent colour. A value such as
                // "#FF0000" is parsed instead.
                if (color.isNullOrEmpty()) {
                    background.setColor(itemView.context.getColorStateList(R.color.foreground_accent))
                    dotView?.setColorFilter(itemView.context.getColor(R.color.foreground_accent))
                } else {
                    // An unparsable colour string throws IllegalArgumentException. It is caught
                    // below, so the recycled swatch keeps its previous background.
                    val parsedColor = Color.parseColor(color)
                    background.setColor(parsedColor)
                    dotView?.setColorFilter(parsedColor)
                }

                categoryColorView?.background = background
            } catch (e: IllegalArgumentException) {
                Log.w(logTag, e)
            }
        }
    }
}
