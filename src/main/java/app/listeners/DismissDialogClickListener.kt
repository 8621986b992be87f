/*
 * Any click dismisses the date selector fragment, whichever view was clicked.
 */
package app.listeners

import android.view.View
import fi.lanrovia.hbx.api.client.ui.DateSelectorFragment

class DismissDialogClickListener(private val target: DateSelectorFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        target.dismiss()
    }
}
