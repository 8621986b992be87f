/*
 * Handles toolbar clicks in one of two modes chosen by kind: mode 0 shows a checkable popup of
 * order options with the current order checked, and any other value stops time shift and asks the
 * playback controller for a new session.
 */
package app.epg

import android.view.View
import fi.lanrovia.hbx.api.client.ui.epg.ChannelToolBarFragment
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

/**
 * Click listener with two behaviours selected by [kind]: `0` opens the
 * order-by popup menu of a [ChannelToolBarFragment]; any other value turns
 * time shift off and requests a new session from a [LanroviaPlaybackController].
 */
class ToolBarClickListener(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val fragment = target as ChannelToolBarFragment
                val vm = fragment.orderSelectorViewModel
                // Finds where the currently selected order term sits among the options: null when
                // no term is selected, -1 when the term is not in the list.
                val selectedIndex: Int? = run {
                    val selectedTerm = vm.selectedOrderTermStateFlow.value
                    if (selectedTerm == null) {
                        null
                    } else {
                        var idx = 0
                        val options = vm.getOrderOptions()
                        var found = -1
                        for ((term, _) in options) {
                            if (term == selectedTerm) { found = idx; break }
                            idx++
                        }
                        found
                    }
                }
                // No popup is shown when the fragment has no order dropdown view to anchor it.
                val anchor = fragment.orderDropdown
                if (anchor != null) {
                    val menu = androidx.appcompat.widget.PopupMenu(fragment.requireContext(), anchor)
                    val options = vm.getOrderOptions()
                    var i = 0
                    for ((_, label) in options) {
                        // Each item's id and order equal its option index, so
                        // OrderMenuItemListener can look the option up again from the id.
                        menu.menu.add(1, i, i, label)
                        i++
                    }
                    // Makes group 1 exclusively checkable, so at most one item appears checked at
                    // a time.
                    menu.menu.setGroupCheckable(1, true, true)
                    if (selectedIndex != null && selectedIndex >= 0) {
                        menu.menu.getItem(selectedIndex).isChecked = true
                    }
                    val listener = OrderMenuItemListener(fragment, menu)
                    menu.setOnMenuItemClickListener(listener)
                    menu.show()
                }
            }
            else -> {
                val controller = target as LanroviaPlaybackController
                val sessionViewModel = controller.sessionViewModel
                // Time shift is turned off first, so the controller's new-session request follows
                // this state change.
                sessionViewModel.setTimeShiftActive(false)
                controller.requestNewSession()
            }
        }
    }
}
