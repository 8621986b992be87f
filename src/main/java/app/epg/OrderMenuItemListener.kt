/*
 * Turns a clicked popup item into an order selection by using the item id to look up an order
 * option and storing that option's first element.
 */
package app.epg

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import fi.lanrovia.hbx.api.client.ui.epg.ChannelToolBarFragment

/**
 * Listener for PopupMenu item clicks: updates
 * [OrderSelectorViewModel.setSelectedOrder] and dismisses the popup.
 */
class OrderMenuItemListener(
    private val toolBarFragment: ChannelToolBarFragment,
    private val popup: PopupMenu,
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val vm = toolBarFragment.orderSelectorViewModel
        val options = vm.getOrderOptions()
        // The item id serves as the lookup key because ToolBarClickListener gives each menu item
        // its option's index as id.
        val selected = options[item.itemId]
        vm.setSelectedOrder(selected.first)
        popup.dismiss()
        return true
    }
}
