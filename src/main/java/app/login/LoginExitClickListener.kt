/*
 * Closes the login activity and the activities below it that share its affinity, whichever dialog
 * button was pressed.
 */
package app.login

import android.content.DialogInterface
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

class LoginExitClickListener(val activity: LoginActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
        activity.finishAffinity()
    }
}
