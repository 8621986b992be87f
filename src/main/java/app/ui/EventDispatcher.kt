package app.ui

import android.view.View

import fi.lanrovia.hbx.api.client.ui.RadioFragment
import fi.lanrovia.hbx.api.client.ui.listener.RecyclerItemClickListener

/**
 * Forwards radio list clicks to the fragment's callbacks
 */
class EventDispatcher(private val target: Any) : RecyclerItemClickListener.OnItemClickListener {
    override fun onItemClick(v: View?, position: Int) {
        (target as RadioFragment).let {
            // With no callbacks set, the click is dropped.
            val element = it.adapter.getItem(position)
            it.callbacks?.onItemSelected(element)
        }
    }
}
