/*
 * Finishes the given activity whenever the dialog is cancelled rather than answered with a button.
 */
package app.login

import android.content.DialogInterface
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class DialogCancelListener(val activity: DataAccessActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        activity.finish()
    }
}
