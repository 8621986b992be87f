/*
 * Whichever button is clicked, calls finishAffinity, which closes this activity and those below it
 * in the task that share its affinity.
 */
package app.login

import android.content.DialogInterface
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class DialogFinishListener(val activity: DataAccessActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.finishAffinity()
    }
}
