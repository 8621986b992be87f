package deprecation

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.OnActionClickedListener

/**
 * Actions of the "app deprecated" screen: 1 opens this app's store page for the update, 2 exits.
 */
class DeprecationActionListener(private val fragment: Fragment) : OnActionClickedListener {
    override fun onActionClicked(action: Action) {
        when (action.id) {
            1L -> fragment.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragment.requireContext().packageName))
            )
            2L -> fragment.requireActivity().finish()
        }
    }
}
