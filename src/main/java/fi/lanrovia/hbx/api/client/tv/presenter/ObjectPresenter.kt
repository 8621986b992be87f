/*
 * Shows any item as a focusable TextView the size of a grid item. The text is the item's
 * toString(), centered in the view with the card background and text colors.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R

class ObjectPresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = TextView(parent.context)
        val resources = parent.resources
        view.setLayoutParams(ViewGroup.LayoutParams(resources.getDimensionPixelSize(R.dimen.tv_grid_item_width), resources.getDimensionPixelSize(R.dimen.tv_grid_item_height)))
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_card_background))
        view.setTextColor(ContextCompat.getColor(parent.context, R.color.tv_card_text))
        view.gravity = Gravity.CENTER

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val textView = viewHolder.view as TextView
        // Every bind overwrites the text, so there is nothing to reset when a view is recycled.
        textView.setText(item.toString())
    }

    /**
     * Nothing is released here, because binding only sets text, which the next bind replaces.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
