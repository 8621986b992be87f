/*
 * Renders each ChannelCategory as a focusable, centred TextView sized from dimension resources.
 * Binding stores the category, sets its title, paints the background and registers the view holder
 * as a ChannelSetChangedListener with the Koin-injected ChannelMediaRepository; unbinding
 * unregisters it. While a holder is bound, each channel-set change re-runs updateBackground. That
 * method applies the category colour and marks the view selected when the repository's checked
 * category list contains the category. This bind and unbind pairing means recycled holders stop
 * reacting once they leave the list.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository.ChannelSetChangedListener
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChannelCategoryPresenter : Presenter(), KoinComponent {
    /**
     * inject() is lazy, so the repository is resolved on its first use in a bind or unbind.
     */
    private val repositoryLazy: Lazy<ChannelMediaRepository> = inject()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val titleView = TextView(parent.context)
        val resources = parent.resources
        val availableWidth = resources.getDimensionPixelSize(R.dimen.tv_category_width)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.tv_category_height)
        // The first dimension sets the width and verticalMargin sets the height.
        titleView.layoutParams = ViewGroup.LayoutParams(availableWidth, verticalMargin)
        titleView.isFocusable = true
        titleView.isFocusableInTouchMode = true
        titleView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_card_background))
        titleView.setTextColor(ContextCompat.getColor(parent.context, R.color.tv_card_text))
        titleView.gravity = Gravity.CENTER

        return CategoryViewHolder(titleView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val categoryViewHolder = viewHolder as CategoryViewHolder
        categoryViewHolder.category = item as ChannelCategory?
        if (item != null) {
            categoryViewHolder.titleView.text = item.title
        }
        else {
            categoryViewHolder.titleView.text = ""
        }

        // Paints the current state before registering, so the view is correct even before any
        // change callback arrives.
        categoryViewHolder.updateBackground()

        // Must be matched by the unregister call in onUnbindViewHolder, or a recycled holder would
        // keep repainting for a category it no longer shows.
        repositoryLazy.value.registerChannelSetChangedListener(categoryViewHolder)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val categoryViewHolder = viewHolder as CategoryViewHolder
        repositoryLazy.value.unregisterChannelSetChangedListener(categoryViewHolder)
    }

    /**
     * Inner, so the holder can query the presenter's repository for the checked categories.
     */
    inner class CategoryViewHolder(val titleView: TextView) : ViewHolder(titleView), ChannelSetChangedListener {
        var category: ChannelCategory? = null

        /**
         * Uses the default card background when there is no category or the category has no color.
         * Selected state is only evaluated when a color is present; otherwise it is cleared.
         */
        fun updateBackground() {
            // Shared reset path: the default background colour with the selected state cleared.
            val defBackgroundColor = { ->
                titleView.setBackgroundColor(ContextCompat.getColor(titleView.context,R.color.tv_card_background))
                titleView.isSelected = false
            }

            if (category == null) {
                defBackgroundColor()
                return
            }

            category?.let {
                if (it.color != null) {
                    // Color.parseColor accepts strings such as "#FF0000" and throws
                    // IllegalArgumentException for strings it cannot parse.
                    titleView.setBackgroundColor(Color.parseColor(it.color))
                    // update selected state here
                    titleView.isSelected = repositoryLazy.value.getCheckedChannelCategoriesList().contains(it)
                    return
                }
                defBackgroundColor()
            }
        }

        /**
         * Called by the repository after the channel set changes, so the selected state follows
         * the checks.
         */
        override fun onChannelsUpdated() {
            updateBackground()
        }
    }
}
