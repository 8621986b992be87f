/*
 * Starts a login attempt when the keyboard's Next or Done action fires in a text field.
 */
package app.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

class LoginEditorActionListener(val activity: LoginActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true marks these two actions as handled; any other action returns false and is
        // left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin()
            return true
        }
        return false
    }
}
