/*
 * Adds a media query link read from the fragment arguments and a single load listener, which
 * subclasses notify through onLoad once their content is ready.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle

abstract class AbstractAdapterFragment : AbstractAdapterFragmentBase() {
  private var onLoadListener: OnLoadListener? = null
  private var mediaQueryLink: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without arguments, or without the key, the link stays null.
    if (arguments != null) {
      mediaQueryLink = arguments!!.getString(KEY_MEDIA_QUERY_LINK)
    }
  }

  /**
   * Subclasses in this package call this from onCreate, so a listener set after that point misses
   * the call.
   */
  fun onLoad() {
    if (onLoadListener != null) {
      onLoadListener!!.onLoad(this)
    }
  }

  fun setOnLoadListener(onLoadListener: OnLoadListener?) {
    this.onLoadListener = onLoadListener
  }

  fun getMediaQueryLink(): String? {
    return mediaQueryLink
  }

  interface OnLoadListener {
    fun onLoad(fragment: AbstractAdapterFragment)
  }

  companion object {
    const val KEY_MEDIA_QUERY_LINK = "mediaQueryLink"
  }
}
