package app.ui

import android.view.View

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleBasePlayer
import com.google.android.exoplayer2.util.ListenerSet

import fi.lanrovia.hbx.api.client.ui.RadioFragment
import fi.lanrovia.hbx.api.client.ui.listener.RecyclerItemClickListener

/**
 * Forwards player events to listeners and radio list clicks to the fragment's callbacks
 */
class EventDispatcher(private val target: Any, private val kind: Int) : ListenerSet.Event<Player.Listener>, RecyclerItemClickListener.OnItemClickListener {
    override fun invoke(listener: Player.Listener) {
        // Target must be a PlaybackState for kind 0 and a SimpleBasePlayer.State otherwise, or the
        // cast throws.
        when(kind) {
            0 -> listener.onIsPlayingChanged(com.google.android.exoplayer2.a_2.m(target as PlaybackState))
            else -> listener.onVolumeChanged((target as SimpleBasePlayer.State).volume)
        }
    }

    override fun onItemClick(v: View?, position: Int) {
        (target as RadioFragment).let {
            // Throws if the adapter holds no value; with no callbacks set, the click is dropped.
            val element = it.adapter.value!!.getItem(position)
            it.callbacks?.onItemSelected(element)
        }
    }
}
