package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.naszawizja.R

/**
 * Specialized adapter class that can be used to fill the recyclerview with recording media items
 */
class RecordingsMediaRVAdapter(private val context: Context, recordingItems: List<HalResource>)
  : RRRecyclerViewAdapter<RecordingsMediaRVAdapter.ViewHolder<ViewDataBinding>>(context),
  ChannelMediaRepository.ChannelSetChangedListener, View.OnClickListener {

  /**
   * List where we will store data to be shown in the adapter
   */
  private val recordingItems: MutableList<HalResource> = recordingItems.toMutableList()

  /**
   * Channel logo image fetcher to be used with the adapter
   */
  private var channelImageFetcher: ImageFetcher? = null

  /**
   * ViewHolder for one single row in the adapter
   */
  class ViewHolder<T : ViewDataBinding>(v: View, context: Context) : MediaItemViewHolder<HalResource>(v) {
    /**
     * Both are null when the row layout lacks these views.
     */
    var ivLogo : ImageView?
    val pbProgress : ProgressBar?
    var binding: T? = null

    /**
     * Initialize logo, progress bar and data binding
     */
    init {
      ivLogo = v.findViewById<View>(R.id.logo) as? ImageView
      pbProgress = v.findViewById(R.id.program_progress)
      binding = DataBindingUtil.bind<T>(v)
      // Data binding variable id of the context
      binding?.setVariable(4, context)
    }
  }

  /**
   * Starts empty. Items arrive through add or addFromReadableRepresentation.
   */
  constructor(context: Context) : this(context, arrayListOf<HalResource>())

  /**
   * {@inheritDoc}
   */
  override fun onBindViewHolder(holder: ViewHolder<ViewDataBinding>, position: Int) {
    recordingItems[position].let {
      // Gates the long-press push gesture below.
      var bIsRecordingItem = false

      holder.mediaItem = it
      if (it is RecordingProgramMedia) {
        // Data binding variable ids of the recording and its position
        holder.binding?.setVariable(9, it)
        holder.binding?.setVariable(7, position)
        holder.pbProgress?.apply {
          // Only the first session's position is shown.
          if (it.sessions.isNotEmpty()) {
            // Both values are whole seconds. For example, 90 s into a 3600 s recording gives
            // progress 90 of max 3600. A null duration gives max 0.
            val pos: Long = it.sessions.first().position.standardSeconds
            max = it.duration.toStandardSeconds()?.seconds ?: 0
            progress = pos.toInt()
            visibility = View.VISIBLE
          } else
            visibility = View.GONE
        }
        bIsRecordingItem = true
      } else {
        // Data binding variable ids of the media and its position
        holder.binding?.setVariable(1, it)
        holder.binding?.setVariable(2, position)
      }
      if (holder.ivLogo != null && mImageFetcher != null) {
        holder.ivLogo?.setImageDrawable(null)
        // A bucket uses the poster of the first top hit that has one.
        if (holder.mediaItem is MediaBucket<*>) {
          val link = (holder.mediaItem as MediaBucket<*>).topHitList.find { (it as Media).posterLink != null }?.posterLink
          holder.ivLogo!!.scaleType = ImageView.ScaleType.CENTER_CROP
          if (link != null) {
            mImageFetcher?.loadImage(link.href, holder.ivLogo)
          }
        } else if (holder.mediaItem is RecordingProgramMedia) {
          // Only recordings reach this branch. Other items get no image here.
          var link = (holder.mediaItem as RecordingProgramMedia).posterLink
          // The channel logo is a fallback used only when there is no poster and the flag is set.
          // It is loaded only after setChannelImageFetcher has been called.
          if (link == null && context.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
            channelMediaRepository.getChannelById((holder.mediaItem as RecordingProgramMedia).channelId)?.let {

              // CENTER shows the logo unscaled instead of cropping it like a poster.
              holder.ivLogo?.scaleType = ImageView.ScaleType.CENTER
              channelImageFetcher?.loadImage(it.channelLogoUri, holder.ivLogo)
            }
          } else if (link != null) {
            holder.ivLogo?.scaleType = ImageView.ScaleType.CENTER_CROP
            mImageFetcher?.loadImage(link.href, holder.ivLogo)
          }
        }
      }
      holder.itemView.apply {
        if (this@RecordingsMediaRVAdapter.context.resources.getBoolean(R.bool.enable_push_gesture) && bIsRecordingItem) {
          val pushGestureListener =
            PushGestureListener(this@RecordingsMediaRVAdapter.context,
              holder.itemView,
              it)
          this.setOnLongClickListener(pushGestureListener)
        } else {
          // Holders are recycled, so non-recording rows must drop a listener left from an earlier
          // recording.
          setOnLongClickListener(null)
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  override fun add(halResources: MutableList<out HalResource>) {
    recordingItems.apply {
      // Items are appended without notifying observers. The caller must trigger the refresh.
      addAll(halResources.all { it is HalResource }.run {
        if (this) {
          halResources
        } else {
          halResources.mapNotNull {
            if (it as? HalResource != null)  it.let { it } else null
          }
        }
      })
    }
  }

  /**
   * {@inheritDoc}
   */
  override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
      // Recordings without a playable are dropped, while other resources are always kept.
      // Observers are not notified here.
      readableRepresentations.forEach {
          HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it).apply {
              if(this is RecordingProgramMedia) {
                  if(hasPlayable()) {
                      recordingItems.add(this)
                  }
              } else {
                  recordingItems.add(this)
              }
          }
      }
  }

  /**
   * Get number of items
   */
  fun getCount(): Int {
    return recordingItems.size
  }

  /**
   * Method to get the item in given position.
   *
   * @param position position within the adapter
   *
   * @return the HalResource at the given position
   */
  fun getItem(position: Int): HalResource {
    return recordingItems[position]
  }

  /**
   * {@inheritDoc}
   */
  override fun getItemCount(): Int {
    return recordingItems.size
  }

  /**
   * {@inheritDoc}
   */
  override fun getItemId(position: Int): Long {
    return 0
  }

  /**
   * Get an ID for the item type in specific position.
   *
   * @param position for which to fetch view type ID
   */
  override fun getItemViewType(position: Int): Int {
    return recordingItems[position].let {
      // The view type is the layout resource chosen for the item's class. onCreateViewHolder
      // inflates it directly as a layout.
      mMediaLayoutSelector.getLayout(it.javaClass)
    }
  }

  override fun onChannelsUpdated() {
    // Rebinds every row so channel lookups and logos reflect the new channel set.
    notifyDataSetChanged();
  }

  /**
   * {@inheritDoc}
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<ViewDataBinding> {
    // viewType is a layout resource id, so the base EMPTY_VIEW type is not handled here.
    val view : View = mInflater.inflate(viewType, parent, false)
    val holder = ViewHolder<ViewDataBinding>(view, context)
    view.setOnClickListener(this)
    // image_button_play will receive touch events instead of whole item if present
    val button = view.findViewById<View>(R.id.image_button_play)
    if (button != null) {
      // Lets onClick reach the holder through the row view's tag.
      button.tag = view
      button.setOnClickListener(this)
    }
    // onClick reads the holder from this tag.
    view.tag = holder

    return holder
  }

  /**
   * {@inheritDoc}
   */
  override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
    super.registerAdapterDataObserver(observer)
    // Channel updates are listened for only while an observer, such as an attached RecyclerView,
    // is registered.
    channelMediaRepository.registerChannelSetChangedListener(this)
  }

  /**
   * {@inheritDoc}
   */
  override fun set(halResources: MutableList<out HalResource>) {
  }

  /**
   * Set fetcher object for channel logos.
   */
  fun setChannelImageFetcher(channelImageFetcher: ImageFetcher) {
    this.channelImageFetcher = channelImageFetcher
  }

  /**
   * {@inheritDoc}
   */
  override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
    super.unregisterAdapterDataObserver(observer)
    channelMediaRepository.unregisterChannelSetChangedListener(this)
  }
}
