/*
 * Lists device links for a picker, keeping them in a multimap keyed by device type rather than in
 * the ArrayAdapter's own list. TV links arrive through add, and cast routes through addRoute,
 * removeRoute and updateRouteInfo, which convert each MediaRouter route to a Link. Every change
 * calls notifyDataSetChanged. getCount, getItem and getView all read the multimap, and getView
 * chooses a layout by the link's profile and tags the clickable container with the link. A click
 * passes that link to the context when it implements DeviceAdapterCallbacks.
 */
package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import com.google.common.collect.ArrayListMultimap
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.naszawizja.R

/**
 * Array adapter for rendering the links returned from API
 */
class LinkArrayAdapter(context: Context, private val mLayoutResourceMap: Map<String, Int>) : ArrayAdapter<Link>(context, 0), View.OnClickListener {

    /**
     * Implemented by the hosting context to learn which link was tapped.
     */
    interface DeviceAdapterCallbacks {
        fun onDeviceClick(link: Link)
    }

    /**
     * Positions index into values() of this map, so the visible order follows its iteration, with
     * links grouped by device type.
     */
    private val devicesMap = ArrayListMultimap.create<ChromeCastHelper.DeviceType, Link>()

    private var callbacks: DeviceAdapterCallbacks? = null
    /**
     * Callbacks are wired only when the context implements the interface; otherwise clicks do
     * nothing.
     */
    init {
        if (context is DeviceAdapterCallbacks) {
            callbacks = context
        }
    }

    /**
     * A new view is inflated on every call, and convertViewIn is not reused. A profile missing
     * from the layout map is logged and falls back to the empty layout.
     */
    override fun getView(position: Int, convertViewIn: View?, parent: ViewGroup): View {
        val links = devicesMap.values().toList()
        val link = getItem(position)!!

        if (!mLayoutResourceMap.containsKey(link.profile)) {
            Log.w(TAG, "Unsupported device type: ${link.profile}")
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val linkLayoutId = mLayoutResourceMap[link.profile]?: R.layout.empty_layout
        val convertView = inflater.inflate(linkLayoutId, parent, false)

        if (links.size < position) {
            Log.e(TAG, "No such device in list. Index out of bounds!")
            return convertView

        } else {

            if (links.size >= position) {
                val deviceName = link.name
                val deviceTitle = link.title

                convertView.findViewById<TextView>(androidx.media.R.id.title).run {
                    text = deviceTitle
                }
                // The link is stored as the container's tag so onClick can recover it.
                convertView.findViewById<View>(R.id.container).run {
                    setOnClickListener(this@LinkArrayAdapter)
                    tag = link
                }
            }
        }
        return convertView
    }

    override fun add(link: Link?) {
        // Every link added this way is filed as TV, whatever its profile.
        devicesMap.put(ChromeCastHelper.DeviceType.TV, link)
        notifyDataSetChanged()
    }

    fun addRoute(route: MediaRouter.RouteInfo) {
        route.name
        devicesMap.put(ChromeCastHelper.DeviceType.CHROMECAST, ChromeCastHelper.routeInfoToLink(route))
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devicesMap.size()
    }

    override fun getItem(position: Int): Link? {
        val links = devicesMap.values()
        // elementAt walks the values in order, so it costs time in proportion to position and
        // throws when position is past the end.
        return links.elementAt(position)
    }

    override fun getItemViewType(position: Int): Int {
        val link = getItem(position)!!
        // The view type is the DeviceType ordinal. A profile missing from PROFILE_DEVICE_TYPES
        // is reported as an ignored view type.
        return PROFILE_DEVICE_TYPES[link.profile]?.ordinal ?: Adapter.IGNORE_ITEM_VIEW_TYPE
    }

    /**
     * A copy of the current values, unaffected by later changes.
     */
    val links get() = devicesMap.values().toList()

    override fun onClick(v: View) {
        callbacks?.onDeviceClick(v.tag as Link)
    }

    fun removeRoute(route: MediaRouter.RouteInfo) {
        val device = ChromeCastHelper.routeInfoToLink(route)
        // Only a stored link equal to the one converted from the route is removed.
        devicesMap.remove(ChromeCastHelper.DeviceType.CHROMECAST, device)
        route.name
        notifyDataSetChanged()
    }

    fun updateRouteInfo(routeInfoList: List<MediaRouter.RouteInfo>) {
        routeInfoList.forEach { route ->
            route.name
            route.description
        }

        // Replacing the CHROMECAST entries as a whole leaves TV entries intact: with 2 TVs and 3
        // cast routes, an update with 1 route leaves getCount at 3.
        devicesMap.removeAll(ChromeCastHelper.DeviceType.CHROMECAST) // Clear the previous cast device list
        devicesMap.putAll(ChromeCastHelper.DeviceType.CHROMECAST, routeInfoList.map {
            ChromeCastHelper.routeInfoToLink(it)
        })
        notifyDataSetChanged()
    }

    companion object {
        private val TAG = "LinkArrayAdapter"
        private val PROFILE_DEVICE_TYPES = mapOf(
            "http://api.hbx.fi/a/xrtv/profiles/device/sc/" to ChromeCastHelper.DeviceType.SCREEN,
            "http://api.hbx.fi/a/xrtv/profiles/device/tv/" to ChromeCastHelper.DeviceType.TV,
            "hiboxapp/xrtv/device/cc" to ChromeCastHelper.DeviceType.CHROMECAST
        )
    }
}
