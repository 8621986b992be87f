package fi.lanrovia.hbx.api.hal.tasks

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * RRAsyncHALContentTask calls initAdapter and add from doInBackground, off the UI thread.
 */
interface ReadableRepresentationAdapter {
    fun initAdapter(mediaLayoutSelector: MediaLayoutSelector?, imageFetcher: ImageFetcher?)
    fun set(halResources: List<out HalResource?>)
    fun add(halResources: List<out HalResource?>)
    fun addFromReadableRepresentation(readableRepresentations: List<out ReadableRepresentation?>)
}
