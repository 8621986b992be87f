/*
 * Holds device profile identifiers and turns a media router route into a HAL link that describes a
 * local Chromecast device.
 */
package fi.lanrovia.hbx.api.client.util

import androidx.mediarouter.media.MediaRouter
import com.theoryinpractise.halbuilder.api.Link

object ChromeCastHelper {

    const val LOCAL_CHROMECAST_DEVICE_PROFILE = "hiboxapp/xrtv/device/cc"
    const val SCREEN_DEVICE_PROFILE = "http://api.media.example/a/xrtv/profiles/device/sc/"
    const val TV_DEVICE_PROFILE = "http://api.media.example/a/xrtv/profiles/device/tv/"
    const val VIRTUAL_DEVICE_PROFILE = "http://api.media.example/a/xrtv/profiles/device/vr/"

    fun routeInfoToLink(input: MediaRouter.RouteInfo): Link {
        // The rel is fixed to chromecast. The route id fills the href, the route name fills the
        // title, and the local Chromecast profile marks the link.
        return Link("chromecast", input.id, "Chromecast device", input.name, null, LOCAL_CHROMECAST_DEVICE_PROFILE)
    }

    enum class DeviceType {
        TV,
        CHROMECAST,
        SCREEN,
        UNKNOWN
    }
}
