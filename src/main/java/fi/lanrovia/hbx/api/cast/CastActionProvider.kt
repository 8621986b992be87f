/*
 * Action bar provider for the cast button. On construction, and only when the enable_cast resource
 * is true and Play Services reports success, it builds a route selector for the app's receiver ID
 * and registers the injected CastDeviceRegisterDelegate's callback with MediaRouter.
 * onCreateActionView inflates the button, sets its activated state from
 * LanroviaMobileApplication.isDefaultRouteSelected, and starts a SelectedDeviceObserver while the
 * hosting activity is resumed. updateCastIcon refreshes that state later and works only after the
 * view has been created.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ActionProvider
import androidx.lifecycle.lifecycleScope
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.cast.CastButtonClickListener
import app.cast.SelectedDeviceObserver
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.GoogleApiAvailability
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.naszawizja.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CastActionProvider(
  private val mContext: Context
) : ActionProvider(mContext), KoinComponent {
  companion object {
    /** Tag for use in logging. */
    val TAG = CastActionProvider::class.java.simpleName
  }

  private val deviceRegisterDelegate: CastDeviceRegisterDelegate by inject()
  /** The cast button view in the action provider. */
  private lateinit var mCastButton: ImageView
  private var mediaRouteSelector: MediaRouteSelector? = null

  init {
    val hasCast = mContext.resources.getBoolean(R.bool.enable_cast)

    if(hasCast) {
      val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getContext())
      // 0 is ConnectionResult.SUCCESS; any other status shows the Play Services error notification
      // and leaves cast unset.
      if (status != 0) {
        GoogleApiAvailability.getInstance().showErrorNotification(this.getContext(), status)
      } else {
        try {
          // If getting the shared CastContext throws, mediaRouteSelector stays null and no route
          // callback is registered; the exception is only printed.
          CastContext.getSharedInstance(mContext)

          mediaRouteSelector = MediaRouteSelector.Builder()
            .addControlCategory(
              CastMediaControlIntent.categoryForCast(
                mContext.getString(R.string.cast_receiver_id)
              )
            )
            .build()

          // Route events that match the receiver's control category are passed to the delegate's
          // callback, which handles device registration.
          MediaRouter.getInstance(mContext).addCallback(
            mediaRouteSelector!!,
            deviceRegisterDelegate.mediaRouterCallbackHandler
          )
        } catch (e: RuntimeException) {
          e.printStackTrace()
        }
      }
    }
  }

  /**
   * Inflates the cast button and observes playback device changes while the activity is resumed.
   */
  override fun onCreateActionView(): View {

    val view = LayoutInflater.from(mContext)
      .inflate(R.layout.cast_action_provider, null)

    mCastButton = view.findViewById<View>(R.id.cast_button) as ImageView
    // The button is activated whenever a non-default route is selected.
    mCastButton.isActivated = !LanroviaMobileApplication.isDefaultRouteSelected
    mCastButton.setOnClickListener(
      CastButtonClickListener(this)
    )

    // Observation starts only when the context is a ContextThemeWrapper around an
    // AppCompatActivity; a wrapper around any other context is skipped without logging.
    if(mContext is ContextThemeWrapper) {
      val baseContext = mContext.baseContext
      if(baseContext is AppCompatActivity) {
        // launchWhenResumed suspends the block while the activity is not resumed, and the block is
        // cancelled when its lifecycle is destroyed.
        baseContext.lifecycleScope.launchWhenResumed {
          SelectedDeviceObserver(this@CastActionProvider).observe()
        }
      }
    } else {
      Log.w(TAG, "Chrome cast was not setup correctly to listen for changes")
    }

    return view
  }

  /** Marks the cast button active when a non-default route is selected. */
  internal fun updateCastIcon() {
    // mCastButton is lateinit, so calling this before onCreateActionView throws
    // UninitializedPropertyAccessException.
    mCastButton.isActivated = !LanroviaMobileApplication.isDefaultRouteSelected
  }

  override fun refreshVisibility() {
    super.refreshVisibility()
  }

}
