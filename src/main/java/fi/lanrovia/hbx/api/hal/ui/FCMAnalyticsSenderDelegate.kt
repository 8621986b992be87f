/*
 * Wraps Firebase Analytics logging for an activity. Each send method packs its arguments into a
 * Bundle under standard Firebase parameter keys. It then passes the Bundle to sendFCMEvent, which
 * logs it under the given event name. Media play uses a custom name from Event, while purchase,
 * search, view item and screen view use Firebase's predefined events. The analytics instance is
 * obtained lazily on the first event.
 */
package fi.lanrovia.hbx.api.hal.ui

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import fi.lanrovia.hbx.api.hal.datastructures.Media

class FCMAnalyticsSenderDelegate(private val mContext: Activity) {

	private val analytics by lazy { FirebaseAnalytics.getInstance(mContext) }

	/**
	 * Custom event names; of these, only MEDIA_PLAY is sent by this class.
	 */
	object Event {
		val MEDIA_PLAY = "media_play"
		val MEDIA_RECORD = "media_record"
		val MEDIA_STOP_RECORDING = "media_stop_recording"
	}

	fun sendFCMEvent(event: String, bundle: Bundle) {
		analytics.logEvent(event, bundle)
	}

	fun sendMediaPlayEvent(media: Media) {
		val bundle = Bundle().apply {
			putString(FirebaseAnalytics.Param.ITEM_ID, media.resourceHref)
			putString(FirebaseAnalytics.Param.ITEM_NAME, media.name)
			putString(FirebaseAnalytics.Param.ITEM_CATEGORY, media.typeString)
		}
		sendFCMEvent(Event.MEDIA_PLAY, bundle)
	}

	/**
	 * The media string is logged as the transaction ID; the coupon key is left out entirely when
	 * null.
	 */
	fun sendPurchaseEvent(media: String, coupon: String? = null) {
		val bundle = Bundle().apply {
			putString(FirebaseAnalytics.Param.TRANSACTION_ID, media)
			if (coupon != null) {
				putString(FirebaseAnalytics.Param.COUPON, coupon)
			}
		}
		sendFCMEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
	}

	/**
	 * Sends FCM search event.
	 *
	 * @param searchTerm Search term, i.e. query string.
	 */
	fun sendSearchEvent(searchTerm: String) {
		val bundle = Bundle().apply {
			putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm)
		}
		sendFCMEvent(FirebaseAnalytics.Event.SEARCH, bundle)
	}

	/**
	 * A null media logs nothing.
	 */
	fun sendViewItemEvent(media: Media?) {
		if (media == null) return
		sendViewItemEvent(media.resourceHref, media.name, media.typeString)
	}

	fun sendViewItemEvent(resource: String, name: String, type: String) {
		val bundle = Bundle().apply {
			putString(FirebaseAnalytics.Param.ITEM_ID, resource)
			putString(FirebaseAnalytics.Param.ITEM_NAME, name)
			putString(FirebaseAnalytics.Param.CONTENT_TYPE, type)
		}
		sendFCMEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
	}

	/**
	 * Reports the hosting activity's class name as the screen class, alongside the given screen
	 * name.
	 */
	fun setCurrentScreen(screenName: String) {
		val bundle = Bundle().apply {
			putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
			putString(FirebaseAnalytics.Param.SCREEN_CLASS, mContext.javaClass.simpleName)
		}
		sendFCMEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
	}
}
