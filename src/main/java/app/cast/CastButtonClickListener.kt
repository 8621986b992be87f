/*
 * Opens the device-picker screen each time the cast button is tapped, launching DevicesActivity
 * from the provider's context and ignoring the tapped view.
 */
package app.cast

import android.content.Intent
import android.view.View
import fi.lanrovia.hbx.api.cast.CastActionProvider
import fi.lanrovia.hbx.api.cast.DevicesActivity

class CastButtonClickListener(val provider: CastActionProvider) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(provider.context, DevicesActivity::class.java)
        provider.context.startActivity(intent)
    }
}
