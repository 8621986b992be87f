/*
 * Lets the user pick a playback device from two sources: HAL device links fetched page by page
 * from the service, and Cast media routes discovered through MediaRouter. initData starts task 1,
 * and each finished page adds TV-profile links to the adapter and starts another task 1 if the
 * page has a next link. While the activity is started, route callbacks rebuild the adapter from
 * the router's current routes. A click stores the chosen link on the application and, for Cast
 * items, selects the matching route.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ListView
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.DevicesArrayAdapter
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.naszawizja.R

class DevicesActivity : DataAccessActivity(), DevicesArrayAdapter.DeviceAdapterCallbacks {

    private var mMediaRouteSelector: MediaRouteSelector? = null
    private lateinit var mMediaRouter: MediaRouter
    /**
     * Holds the link form of the selected route; on unselect it becomes the default route's link
     * rather than null.
     */
    private var mRouteSelected: Link? = null

    private lateinit var mlvDevicesList: ListView
    private lateinit var mDevicesAdapter: DevicesArrayAdapter

    /**
     * Registered only between onStart and onStop. Each route add, change or removal rebuilds the
     * adapter from the router's full route list instead of patching one entry.
     */
    private val mMediaRouterCallbackHandler = object : MediaRouter.Callback() {

        override fun onProviderAdded(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            super.onProviderAdded(router, provider)

            Log.d(TAG, "onProviderAdded:" + provider.toString())
            Log.d(TAG, "onProviderAdded:" + provider.packageName)
        }

        override fun onProviderChanged(router: MediaRouter, provider: MediaRouter.ProviderInfo) {
            super.onProviderChanged(router, provider)

            Log.d(TAG, "onProviderChanged:" + provider.toString())
            Log.d(TAG, "onProviderChanged:" + provider.packageName)
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteChanged(router, route)

            Log.d(TAG, "onRouteChanged:" + route.toString())
            mDevicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteAdded(router, route)

            Log.d(TAG, "onRouteAdded:" + route.toString())
            mDevicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRoutePresentationDisplayChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRoutePresentationDisplayChanged(router, route)

            Log.d(TAG, "onRoutePresentationDisplayChanged:" + route.toString())
            Log.d(TAG, "onRoutePresentationDisplayChanged:" + route.id)
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteRemoved(router, route)
            Log.d(TAG, "onRouteRemoved:" + route.toString())
            Log.d(TAG, "onRouteRemoved:" + route.id)
            mDevicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRouteSelected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
            super.onRouteSelected(router, route, reason)

            mRouteSelected = ChromeCastHelper.routeInfoToLink(route)
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
            super.onRouteUnselected(router, route, reason)

            mRouteSelected = ChromeCastHelper.routeInfoToLink(mMediaRouter.defaultRoute)
        }
    }

    override fun initData() {
        // ID 1 is the value onAsyncHALContentTaskDone switches on. The thread-pool executor lets
        // tasks run in parallel instead of on AsyncTask's serial default. The spread passes the
        // service URL and a string resource as two vararg strings.
        AsyncHALContentTask(this as Context, 1).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            *arrayOf(
                HttpClientHelper.getServiceUrl(this),
                getString(R.string.hal_devices)
            )
        )
    }

    /**
     * A cancelled load closes the screen rather than leaving a partial list.
     */
    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        super.onAsyncHALContentTaskCanceled(taskID)
        finish()
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // The superclass is notified before the finishing and null-body checks, so it sees every
        // result. The method returns false for those two cases.
        super.onAsyncHALContentTaskDone(taskID, result, response)

        val representation: ReadableRepresentation? = response.body
        if (isFinishing()) {
            return false
        }
        if (representation == null) {
            return false
        }

        when (taskID) {
            1 -> {
                for (deviceLink: Link in representation.getLinksByRel("xrtv:device")) {

                    // Only links whose profile equals the TV profile exactly are kept. Other
                    // profiles in the page are dropped, and a null profile is checked before
                    // comparing.
                    if (deviceLink.getProfile() != null && deviceLink.getProfile().contentEquals("http://api.hbx.fi/a/xrtv/profiles/device/tv/")) {
                        mDevicesAdapter.add(deviceLink)
                    }
                }
                mDevicesAdapter.notifyDataSetChanged()

                // next page(s)
                if (representation.getLinkByRel(getString(R.string.hal_next)) != null) {
                    // The next page reuses ID 1, so it re-enters this branch and appends to the
                    // same adapter. Paging stops at the first page without a next link. Links are
                    // not de-duplicated across pages.
                    val nextLink: Link = representation.getLinkByRel(getString(R.string.hal_next))
                    AsyncHALContentTask(this as Context, 1).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        *arrayOf<String>(
                            nextLink.getHref()
                        )
                    )
                }
                return true
            }
            else -> return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mlvDevicesList = findViewById(R.id.device_list)

        val castMediaOptions = mCastContext?.castOptions?.castMediaOptions

        // Maps each link profile to its row layout. The non-URL key is the profile onDeviceClick
        // treats as a Cast route.
        mDevicesAdapter = DevicesArrayAdapter(
            this, mapOf(
                "http://api.hbx.fi/a/xrtv/profiles/device/tv/" to R.layout.box_dlx_item,
                "hiboxapp/xrtv/device/cc" to R.layout.box_chromecast_item,
                "http://api.hbx.fi/a/xrtv/profiles/device/sc/" to R.layout.box_item,
                "http://api.hbx.fi/a/xrtv/profiles/device/vr/" to R.layout.box_chromecast_item
            )
        )
        mlvDevicesList.setAdapter(this.mDevicesAdapter)

        // mMediaRouter is set in both branches because it is lateinit and onDeviceClick always
        // reads it. The selector, built only with a Cast context, matches routes for the receiver
        // ID resource.
        if (mCastContext != null) {
            mMediaRouter = MediaRouter.getInstance(this)
            mMediaRouteSelector = MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.cast_receiver_id)))
                .build()
            mDevicesAdapter.updateRouteInfo(mMediaRouter.routes)
        } else {
            mMediaRouter = MediaRouter.getInstance(this)
            // Without a Cast context, the list still gets one entry: the link form of the default
            // route.
            mDevicesAdapter.add(ChromeCastHelper.routeInfoToLink(mMediaRouter.defaultRoute))
        }
    }

    override fun onDeviceClick(v: Link) {
        // For Cast items the href carries the route ID, so it is matched against each route's id.
        // If no route matches, nothing is selected and the stored link is unchanged.
        if (v.profile == "hiboxapp/xrtv/device/cc") {
            for (info: MediaRouter.RouteInfo in mMediaRouter.routes) {
                if (info.id == v.href) {
                    mMediaRouter.selectRoute(info)
                    LanroviaMobileApplication.setPlaybackDeviceLink(v)
                }
            }
        } else if (v.profile == "http://api.hbx.fi/a/xrtv/profiles/device/tv/") {
            // Selecting the default route releases any Cast route before a TV link becomes the
            // playback device. Any other profile clears the stored link to null.
            if (mCastContext != null) {
                // reset cc route
                mMediaRouter.selectRoute(mMediaRouter.defaultRoute)
            }
            LanroviaMobileApplication.setPlaybackDeviceLink(v)
        } else {
            LanroviaMobileApplication.setPlaybackDeviceLink(null)
        }
        // Redraws rows so the adapter can reflect the newly stored device.
        mDevicesAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Devices")
    }

    override fun onStart() {
        super.onStart()
        if (mCastContext != null) {
            // Routes are loaded before the callback is added, so the list is current even before
            // discovery reports. The selector's `!!` holds only because onCreate builds it under
            // the same mCastContext check.
            val infos: List<MediaRouter.RouteInfo> = mMediaRouter.routes ?: emptyList()
            mDevicesAdapter.updateRouteInfo(infos)
            mMediaRouter.addCallback(
                mMediaRouteSelector!!, mMediaRouterCallbackHandler,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
            )
        }
    }

    override fun onStop() {
        // The same condition as onStart, so removal happens only when a callback was added; it
        // runs before super.onStop().
        if (mCastContext != null) {
            mMediaRouter.removeCallback(mMediaRouterCallbackHandler)
        }
        super.onStop()
    }

    companion object {
        /**
         * The log tag used by every route callback above.
         */
        val TAG = DevicesActivity::class.java.simpleName
    }
}
