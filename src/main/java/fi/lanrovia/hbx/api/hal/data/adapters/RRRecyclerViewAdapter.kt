package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.naszawizja.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * RecyclerView adapter to be used with a good old
 * RecyclerView. This is the base class on which all
 * other types of adapters should be built upon if using readable
 * representation (HAL document) as the data type.
 */
abstract class RRRecyclerViewAdapter<VH : MediaItemViewHolder<*>>(context: Context?) :
  RecyclerView.Adapter<VH>(), ReadableRepresentationAdapter, KoinComponent {
  /**
   * Callback interface that hosting fragment or activity needs to implement.
   */
  interface OnItemClickListener {
    /**
     * Callback for recycler view to handle user interaction with the list items
     *
     * @param v View to be clicked
     * @param media Media item to be clicked
     * @param position position of the item inside the adapter
     */
    fun onMediaItemClick(v: View, media: Media, position: Int)

    /**
     * Callback for recycler view to handle user interaction with the list items
     *
     * @param v View to be clicked
     * @param mediaBucket clicked item, it's not Media item but it contains Media items
     * @param position position of the item inside the adapter
     */
    fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int)
  }

  /**
   * Interface to accept receiver for OnClick events.
   */
  var mOnClickListener: OnItemClickListener? = null

  /**
   * Layout inflater to be used in multiple rows.
   */
  var mInflater: LayoutInflater = LayoutInflater.from(context)

  /**
   * View type. Used when we have varying layouts used within the same
   * adapter.
   */
  var mMediaLayoutSelector: MediaLayoutSelector = defaultLayoutSelector

  /**
   * Image fetcher
   */
  var mImageFetcher: ImageFetcher? = null

  /**
   * Resolved through Koin on first access, not at construction.
   */
  val channelMediaRepository: ChannelMediaRepository by inject()

  // View holder for empty views
  class EmptyViewHolder(itemView: View) : MediaItemViewHolder<HalResource>(itemView)

  /**
   * The default selector is shared by every adapter instance until initAdapter replaces it.
   */
  companion object {
    /**
     * Default layout selector
     */
    private val defaultLayoutSelector = MediaLayoutSelector()

    /**
     * View type for empty views.
     */
    const val EMPTY_VIEW : Int = 1000
  }

  /**
   * Add method to append all items to adapter
   *
   * @param readableRepresentations
   */
  override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
  }

  /**
   * {@inheritDoc}
   */
  override fun getItemId(position: Int): Long {
    // Every item reports 0, so these ids cannot tell items apart.
    return 0
  }

  /**
   * Get an ID for the item type in specific position.
   *
   * @param position for which to fetch view type ID
   */
  override fun getItemViewType(position: Int): Int {
    // Every position gets the same default layout unless a subclass overrides this.
    return mMediaLayoutSelector.defaultLayoutResource
  }

  /**
   * Callback from click handler, do delegation to one of the handlers to capture
   * user actions.
   *
   * @param v View clicked
   */
  open fun onClick(v: View) {
    // The tag is either the row's holder (row clicks) or the row view itself (play button clicks),
    // whose own tag is the holder. A tag that is neither makes the cast to View throw.
    val holder: MediaItemViewHolder<*>? = (if (v.tag is MediaItemViewHolder<*>)
      v.tag else (v.tag as View).tag) as? MediaItemViewHolder<*>
    // A null holder, or an item that is neither Media nor MediaBucket, produces no callback.
    // layoutPosition is the position as currently laid out.
    if (holder?.mediaItem is Media) {
      mOnClickListener?.onMediaItemClick(v, holder.mediaItem as Media, holder.layoutPosition)
    } else if (holder?.mediaItem is MediaBucket<*>) {
      mOnClickListener?.onBucketItemClick(v, holder.mediaItem as MediaBucket<*>, holder.layoutPosition)
    }
  }

  /**
   * {@inheritDoc}
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
    return when(viewType) {
      // Only EMPTY_VIEW is built here. Any other type throws, so a subclass reporting other view
      // types must override this method.
      EMPTY_VIEW -> {
        val view =
          LayoutInflater.from(parent.context).inflate(R.layout.empty_view, parent, false)
        // Unchecked cast: VH must be a type that EmptyViewHolder satisfies, or the caller fails
        // later.
        EmptyViewHolder(view) as VH
      }
      else -> throw IllegalArgumentException("Only type empty view is supported" )
    }
  }

  /**
   * This method will initialize the adapter according to layout selector
   * within this method we will ensure that correct layout is used on correct
   * views when data is bound in onBindViewHolder method.
   *
   * @param mediaLayoutSelector
   */
  override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector?, imageFetcher: ImageFetcher?) {
    // A null selector is replaced with a fresh default, so mMediaLayoutSelector never becomes
    // null.
    this.mMediaLayoutSelector = mediaLayoutSelector ?: MediaLayoutSelector()
    this.mImageFetcher = imageFetcher
  }

  /**
   * Sets the listener for item clicks.
   *
   * @param onClickListener click listener
   */
  fun setOnClickListener(onClickListener: OnItemClickListener?) {
    this.mOnClickListener = onClickListener
  }
}
