/*
 * Handles a click by kind: kind 1 swaps an open PIN dialog for a new voucher-code dialog, and any
 * other kind starts a login attempt on the login activity. The new dialog copies the old one's
 * description, target fragment, request code and tag, so its results reach the same receiver.
 */
package app.ui.listeners2

import android.view.View
import androidx.fragment.app.FragmentManager
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

/**
 * Click listener shared by several views; [kind] selects the action and [target] is the object it acts on.
 */
class LoginOrOverflowClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                // Replaces the PIN dialog with a voucher dialog that reports to the same target.
                val dialog = target as PinDialogFragment
                dialog.dismiss()
                val fragment = PinDialogFragment()
                    .setTitle(StringService.getText(dialog.activity, fi.lanrovia.naszawizja.R.string.title_voucher_dialog))
                    .setDescription(dialog.descriptionView.text.toString())
                    .setHideInput(false)
                    .enableVoucher(false)
                // The pin mode becomes the key under which the entered code is returned.
                fragment.pinMode = "voucherCode"
                fragment.setTargetFragment(dialog.targetFragment, dialog.targetRequestCode)
                // Uses the parent's fragment manager when the dialog is nested, otherwise the
                // activity's. If neither is found the new dialog is not shown, while the old one
                // is already dismissed.
                var manager: FragmentManager? = null
                if (dialog.parentFragment != null) {
                    manager = dialog.parentFragmentManager
                } else {
                    val activity = dialog.activity
                    if (activity != null) {
                        manager = activity.supportFragmentManager
                    }
                }
                if (manager != null) {
                    fragment.show(manager, dialog.tag)
                }
            }
            else -> {
                val activity = target as LoginActivity
                activity.attemptLogin()
            }
        }
    }
}
