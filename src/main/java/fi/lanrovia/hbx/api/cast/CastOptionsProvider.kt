/*
 * Supplies the Cast framework with options: the receiver application ID from resources, and media
 * options whose notification and expanded controller both open ExpandedControlsActivity.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.NotificationOptions
import fi.lanrovia.naszawizja.R

class CastOptionsProvider : OptionsProvider {

  override fun getCastOptions(context: Context): CastOptions {
    val notificationOptions = NotificationOptions.Builder()
      .setTargetActivityClassName(ExpandedControlsActivity::class.java.name)
      .build()
    val mediaOptions = CastMediaOptions.Builder()
      .setNotificationOptions(notificationOptions)
      .setExpandedControllerActivityClassName(
        notificationOptions.targetActivityClassName)
      .build()
    return CastOptions.Builder()
      .setReceiverApplicationId(context.getString(R.string.cast_receiver_id))
      .setCastMediaOptions(mediaOptions)
      .build()
  }

  override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
    // Returning null adds no session providers beyond the default Cast one.
    return null
  }
}
