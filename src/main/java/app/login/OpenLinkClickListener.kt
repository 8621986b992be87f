/*
 * On each click, opens the stored link with an ACTION_VIEW intent, so the system picks an app for
 * the parsed URI.
 */
package app.login

import android.content.Intent
import android.net.Uri
import android.view.View
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

class OpenLinkClickListener(val activity: LoginActivity, val link: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
