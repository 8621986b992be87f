/*
 * A base adapter for list views over HAL items. It holds the inflater, the layout selector and the
 * image fetcher that subclasses use to build their views. Its add and set only tell the view to
 * redraw; the items themselves stay with the subclass. initAdapter replaces the selector and the
 * fetcher after construction.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.BaseAdapter

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter

/**
 * ListView / Spinner counterpart of RRRecyclerViewAdapter: a BaseAdapter fed with HAL items.
 * Subclasses keep the items; the base tells the view when they change.
 */
abstract class RRBaseAdapter(context: Context?) : BaseAdapter(), ReadableRepresentationAdapter {

    var mInflater: LayoutInflater = LayoutInflater.from(context)

    var mMediaLayoutSelector: MediaLayoutSelector = MediaLayoutSelector()

    var mImageFetcher: ImageFetcher? = null

    override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector?, imageFetcher: ImageFetcher?) {
        // A null selector falls back to a new default one, so mMediaLayoutSelector is never null.
        this.mMediaLayoutSelector = mediaLayoutSelector ?: MediaLayoutSelector()
        this.mImageFetcher = imageFetcher
    }

    override fun add(halResources: List<HalResource>) {
        // Off the main thread, the notify is posted to the main looper, because list views must
        // learn of changes on the UI thread. On the main thread it runs at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged()
        } else {
            Handler(Looper.getMainLooper()).post { notifyDataSetChanged() }
        }
    }

    override fun set(halResources: List<HalResource>) {
        // Unlike add, this notifies on whatever thread calls it.
        notifyDataSetChanged()
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
    }
}
