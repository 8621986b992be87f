/*
 * Backs a device picker list with HAL links kept in a multimap grouped by DeviceType, rather than
 * in the ArrayAdapter's own list. add files each new link under TV, and updateRouteInfo replaces
 * the Chromecast group with links built from the current media routes while keeping the TV and
 * SCREEN groups. getCount, getItem and getItemViewType read that multimap, and getView inflates a
 * row per link, marking as activated the one matching the application's selected playback device.
 * Row clicks reach the hosting Context through DeviceAdapterCallbacks, using the Link stored in
 * the row's tag.
 */
package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.mediarouter.media.MediaRouter

import com.google.common.collect.ArrayListMultimap
import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper.DeviceType
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.naszawizja.R

/**
 * ArrayAdapter of HAL links listing the available playback devices
 */
class DevicesArrayAdapter
    (
    private val mContext: Context,
    private val mLayoutResourceMap: Map<String, Int>
) : ArrayAdapter<Link>(mContext, 0), View.OnClickListener {

    // Positions used by getItem follow the iteration order of values(), which runs group by group.
    private val devicesMap = ArrayListMultimap.create<DeviceType, Link>()
    // Stays null unless the Context implements DeviceAdapterCallbacks, in which case clicks are
    // silently dropped.
    private var callbacks: DeviceAdapterCallbacks? = null

    interface DeviceAdapterCallbacks {
        fun onDeviceClick(deviceLink: Link)
    }

    companion object {
        val logTag: String = DevicesArrayAdapter::class.java.simpleName

        /**
         * Profiles missing from this map give DeviceType.UNKNOWN in getItemViewType; two different
         * profiles both count as CHROMECAST.
         */
        val profileDeviceTypes = mapOf(
            "http://api.hbx.fi/a/xrtv/profiles/device/sc/" to DeviceType.SCREEN,
            "http://api.hbx.fi/a/xrtv/profiles/device/tv/" to DeviceType.TV,
            "hiboxapp/xrtv/device/cc"                      to DeviceType.CHROMECAST,
            "http://api.hbx.fi/a/xrtv/profiles/device/vr/" to DeviceType.CHROMECAST
        )
    }

    init {
        if(mContext is DeviceAdapterCallbacks)
            callbacks = mContext
    }

    // Every link is stored under TV whatever its profile, and a link already present as judged by
    // Link.equals is ignored, so no change notification is sent for it.
    override fun add(link: Link?) {
        if(!devicesMap.containsValue(link)) {
            devicesMap.put(DeviceType.TV, link)
            notifyDataSetChanged()
        }
    }

    // A fresh row is inflated on every call and currentView is not reused; the layout comes from
    // mLayoutResourceMap keyed by the link's profile.
    override fun getView(posn: Int, currentView: View?, parent: ViewGroup): View {
        val devices: Collection<Link> = devicesMap.values()
        var view: View
        val item = getItem(posn)
        val profile = item?.profile

        // The error is only logged; the row still falls through to the empty layout below.
        if(item == null || profile == null || !mLayoutResourceMap.containsKey(profile)) {
            Log.e(logTag, "Unsupported device type: " + item?.profile)
        }

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val resId_ = mLayoutResourceMap[profile]

        view = inflater.inflate(resId_ ?: R.layout.empty_layout, parent, false)

        if(item == null) return view

        if(devices.size >= posn) {
            val name = item.name
            val title = item.title

            view!!.findViewById<TextView>(androidx.media.R.id.title).text = title

            // The tag carries the Link so onClick can hand it back to the callbacks.
            val containerButton = view!!.findViewById<View>(R.id.container)
            containerButton.setOnClickListener(this)
            // Set specific device data to button tag
            containerButton.tag = item

            // The default route is recognized by its href suffix; the description is read before
            // it is overwritten, so a layout whose description text is exactly "Tablet" gets the
            // tablet icon and any other text gets the phone icon.
            if(item.href.endsWith(":DEFAULT_ROUTE")) {
                val desc = view!!.findViewById<TextView>(R.id.description)
                val vc = desc.text.toString()
                val icon = view!!.findViewById<ImageView>(R.id.device_icon)
                icon.setImageResource(if(vc.compareTo("Tablet") == 0)
                                          R.drawable.ic_icon_tablet
                                        else
                                          R.drawable.ic_icon_phone)
                desc.text = StringService.getText(mContext, R.string.general_this_device)
            }

            // With no playback device selected, only the default route (this device) is activated;
            // otherwise the selected device is activated
            if(LanroviaMobileApplication.selectedPlaybackDevice == null) {
                view.isActivated = item.href.endsWith(":DEFAULT_ROUTE")
            }
            else if(getItemViewType(posn) == DeviceType.CHROMECAST.ordinal && !LanroviaMobileApplication.isDefaultRouteSelected) {
                // Here a device is selected, this row is a Chromecast link and the default route
                // is not selected: only the row whose href equals the selected device's href is
                // activated and shows the cast-on icon.
                val icon = view!!.findViewById<ImageView>(R.id.device_icon)
                val device = LanroviaMobileApplication.selectedPlaybackDevice

                if (device?.href != item.href)
                    view.isActivated = false
                else {
                    val drawable: Drawable? =
                        AppCompatResources.getDrawable(mContext, R.drawable.cast_ic_notification_on)
                    if (drawable != null)
                        icon.setImageDrawable(drawable)

                    view.isActivated = true
                }
            } else { // Selected device is something other than a ChromeCast route
                // Also reached for Chromecast rows while the default route is selected, where
                // activation depends only on the href match.
                if(LanroviaMobileApplication.selectedPlaybackDevice?.href != item.href)
                   view.isActivated = false // Mark this 'view' activated ONLY if it is the selected one
                else view.isActivated = true
            }
        }

        return view
    }

    override fun getCount(): Int {
        return devicesMap.size()
    }

    // elementAt walks the values collection, so lookup cost grows with the position.
    override fun getItem(posn: Int): Link? {
        return devicesMap.values().elementAt(posn)
    }

    // Returns the DeviceType ordinal, which getView compares against
    // DeviceType.CHROMECAST.ordinal.
    override fun getItemViewType(posn: Int): Int {
        val linkDeviceProfile = getItem(posn)?.profile
        val deviceType = if(linkDeviceProfile != null) profileDeviceTypes[linkDeviceProfile] else null

        return (deviceType ?: DeviceType.UNKNOWN).ordinal
    }

    // Returns a copy, so later changes to the adapter do not alter the returned list.
    fun getLinks(): List<Link> {
        return devicesMap.values().toList()
    }

    fun getMContext(): Context {
        return this.mContext
    }

    override fun onClick(v: View) {
        // Inform activity
        callbacks?.onDeviceClick(v.tag as Link)
    }

    fun updateRouteInfo(routeInfoList: List<MediaRouter.RouteInfo>) {
        for(route in routeInfoList) {
            route.name
            route.description
            route.id
        }

        // Remove the current devices before repopulating them with the active routes
        devicesMap.removeAll(DeviceType.CHROMECAST)
        // removeAll returns the removed links, so the TV and SCREEN groups are cached and put back
        // after the Chromecast group is rebuilt.
        val cachedTvDevices = devicesMap.removeAll(DeviceType.TV)
        val cachedMobileDevices = devicesMap.removeAll(DeviceType.SCREEN)

        // Routes whose id contains a '-' are skipped, e.g. an id "a-b" gets no row, and each
        // remaining route becomes a Link through ChromeCastHelper.routeInfoToLink.
        devicesMap.putAll(
            DeviceType.CHROMECAST,
            routeInfoList.filterNot { it.id.contains('-') }
                         .map       { ChromeCastHelper.routeInfoToLink(it) }
        )
        // Re-populate devices
        devicesMap.putAll(DeviceType.TV, cachedTvDevices)
        devicesMap.putAll(DeviceType.SCREEN, cachedMobileDevices)

        // Redraws the list once after all groups are back in place.
        notifyDataSetChanged()
    }
}
