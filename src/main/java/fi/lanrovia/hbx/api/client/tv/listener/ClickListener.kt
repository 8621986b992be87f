package fi.lanrovia.hbx.api.client.tv.listener

import androidx.leanback.widget.Presenter

/**
 * Handles a click on an item of one class; ClickListenerSelector picks it by the item's class.
 */
interface ClickListener<Type> {
    fun onClick(item: Type, viewHolder: Presenter.ViewHolder)
}
