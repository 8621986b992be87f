/*
 * Toggles developer mode on the login activity, but only for clicks on the view whose id is
 * login_logo; any other view does nothing.
 */
package app.login

import android.view.View
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.naszawizja.R

class LoginLogoClickListener(val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (v.id == R.id.login_logo) {
            activity.toggleDeveloperMode()
        }
    }
}
