/*
 * Creates ImageFetcher instances with a placeholder image, registering each with the activity when
 * it is a DataAccessActivity, and clears Glide's memory and disk caches.
 */
package fi.lanrovia.hbx.api.client.util

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

object ImageFetcherHelper {
	fun getImageFetcher(context: Activity, mImageWidth: Int, mImageHeight: Int): ImageFetcher {
		val fetcher = ImageFetcher(
			context,
			mImageWidth,
			mImageHeight
		)
		fetcher.setLoadingImage(R.drawable.image_placeholder)
		if (context is DataAccessActivity) {
			context.registerImageFetcher(fetcher)
		}
		return fetcher

	}

	/**
	 * The memory cache is cleared on the calling thread, and the disk cache on a new thread
	 * started afterwards; the method returns without waiting for it.
	 */
	fun clearCache(context: Context) {
		val clearCacheThread = object : Thread() {
			override fun run() {
				// Disk cache has to be cleared off the main thread
				Glide.get(context).clearDiskCache()
			}
		}
		Glide.get(context).clearMemory()
		clearCacheThread.start()
	}

	/**
	 * Delegates with a width of 0.
	 */
	fun getImageFetcher(context: Activity, mImageHeight: Int): ImageFetcher {
		return getImageFetcher(context, 0, mImageHeight)
	}
}
