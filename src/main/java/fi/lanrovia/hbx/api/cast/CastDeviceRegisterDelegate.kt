/*
 * Handles media route selection for Chromecast. When a route is selected and the app's selected
 * playback device has the cast device profile, its callback stores a link made from the route and,
 * if HttpClientHelper flags that a register form exists, launches a one-time registration check.
 * registerChromeCastDevice fills the register form, picks the option labelled "Chromecast", and
 * sends the form through HalAPI, then logs whether it succeeded.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.util.Log
import androidx.mediarouter.media.MediaRouter
import app.cast.CastDeviceRegisterCoroutine
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.datastructures.forms.RegisterCastDeviceForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CastDeviceRegisterDelegate(
  val mContext : Context
) {
  companion object {
  val TAG = CastActionProvider::class.java.simpleName
  }

  val mediaRouterCallbackHandler: MediaRouter.Callback = object : MediaRouter.Callback() {
    override fun onRouteSelected(router : MediaRouter, route : MediaRouter.RouteInfo, reason : Int) {
      super.onRouteSelected(router, route, reason)
      val app = LanroviaMobileApplication
      if(app.selectedPlaybackDevice != null) {
        val selected = app.selectedPlaybackDevice
        // Routes are ignored unless the app already has a selected playback device with this exact
        // profile.
        if(selected?.profile == "hiboxapp/xrtv/device/cc") {
          Log.d(TAG, "onRouteSelected: ${route.id} - ${route.deviceType}")

          app.setPlaybackDeviceLink(ChromeCastHelper.routeInfoToLink(route))

          HttpClientHelper.apply {
            if(hasDeviceRegisterForm) {
              // The flag is cleared before the launch, so later route selections do not start
              // another check until the flag is set to true again.
              hasDeviceRegisterForm = false
              Log.d(TAG, "Checking chrome cast registration")
              checkAndRegisterChromeCastDevice()
            }
          }
        }
      }
    }
  }

  private fun checkAndRegisterChromeCastDevice() {
    // GlobalScope is not tied to any lifecycle, so the check keeps running after the UI that
    // started it is gone.
    GlobalScope.launch(
      CoroutineName("Checking chrome cast registration"),
    ) { CastDeviceRegisterCoroutine(this@CastDeviceRegisterDelegate).register() }
  }

  suspend fun registerChromeCastDevice(homeR : ReadableRepresentation) {
    val form = RegisterCastDeviceForm(homeR)
    form.model = "ChromeCast"
    form.name = "RegisteredChromeCast"
    val castOption = form.options.firstOrNull { it.label == "Chromecast" }
    if(castOption != null) {
      form.setSelectedOption(castOption)
    }
    // -1 means no option is selected, which happens when no "Chromecast" option was found, so
    // nothing is sent.
    if(form.selectedOptionIndex == -1) {
      Log.w(TAG, "Chrome cast was not an option in the register chrome cast device form")
      return
    }
    // Suspends until the form has been sent
    val response = HalAPI.sendFormAsync(mContext, form).await()
    // Only status codes 200 to 204 count as success; anything else logs the server's message
    // value, which may be null.
    if(response.halReader.responseCode in 200..204) {
      Log.i(TAG, "Successfully registered chrome cast device")
    } else {
      Log.w(TAG, "Failed to enable chrome casting: ${response.halReader.errorResponseRR?.getValue("message")}")
    }
  }

}
