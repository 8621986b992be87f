/*
 * Backs a RecyclerView list of Subscription items, where each row's root MotionLayout slides to
 * its end state to reveal a remove action once the row is clicked. Data enters through add,
 * addFromReadableRepresentation or set, each of which swaps in a new list reference, and
 * initAdapter supplies the layout selector and image fetchers that creating and binding rows read.
 * Clicks on a row reach the adapter's onClick through the view tag, which updates the shared
 * activated set. Each holder's updateTransition reads that set to choose its MotionLayout state
 * and whether its remove label accepts clicks.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.naszawizja.R

class SubscriptionRVAdapter(context: Context) : RRRecyclerViewAdapter<SubscriptionRVAdapter.SubscriptionViewHolder>(context), View.OnClickListener {

    /**
     * Subscriptions whose rows sit in the transition's end state; membership uses Subscription
     * equals and hashCode, and both onClick and every holder's updateTransition read it.
     */
    private val mActivatedSubscriptionSet = HashSet<Subscription?>()
    private var removeClickListener: SubscriptionRemoveClickListener? = null
    /**
     * Optional fetcher for channel logos; bind falls back to mImageFetcher when this is null.
     */
    private var mChannelImageFetcher: ImageFetcher? = null
    private var subscriptions: List<Subscription> = mutableListOf()

    init {
        setHasStableIds(false)
    }

    /**
     * Resources that are not Subscription are dropped silently, and no notify call is made here,
     * so the caller has to tell the RecyclerView about the inserted rows.
     */
    override fun add(halResources: List<HalResource>) {
        val resources: List<Subscription> = halResources.filterIsInstance<Subscription>()
        subscriptions = subscriptions + resources
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        val resources: List<Subscription> = readableRepresentations.map {
            // Unlike add, this casts instead of filtering, so an instantiated object that is not a
            // Subscription throws ClassCastException.
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Subscription
        }
        subscriptions = subscriptions + resources
    }

    override fun getItemCount(): Int {
        return subscriptions.size
    }

    override fun getItemId(position: Int): Long {
        // Equal subscriptions give equal ids; stable ids are disabled in init, so RecyclerView
        // does not use these ids to keep item identity.
        return subscriptions[position].hashCode().toLong()
    }

    fun initAdapter(
        resourceId: Int,
        imageFetcher: ImageFetcher?,
        channelImageFetcher: ImageFetcher?
    ) {
        // Stored before delegating so the channel fetcher is in place for the rows bound
        // afterwards.
        mChannelImageFetcher = channelImageFetcher
        initAdapter(MediaLayoutSelector(resourceId), imageFetcher)
    }

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        holder.bind(holder, subscriptions[position])
    }

    /**
     * Toggles one row: clicking the active row collapses it, while clicking another row first
     * collapses every active row. For example, with A active, a click on B removes A, notifies A's
     * position with A as payload, then adds B and moves B's holder to the end state.
     */
    override fun onClick(v: View) {
        val holder = v.tag as SubscriptionViewHolder

        if (mActivatedSubscriptionSet.contains(holder.subscription)) {
            mActivatedSubscriptionSet.remove(holder.subscription)
        } else {
            // Only one subscription is activated at a time: deactivate the others first
            mActivatedSubscriptionSet.forEach {
                mActivatedSubscriptionSet.remove(it)
                notifyItemChanged(subscriptions.indexOf(it), it)
            }
            mActivatedSubscriptionSet.add(holder.subscription)
        }

        // Only the clicked holder is updated directly; rows collapsed above redraw through their
        // notifyItemChanged rebind.
        holder.updateTransition()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val view = mInflater.inflate(mMediaLayoutSelector.defaultLayoutResource, parent, false)
        val holder = SubscriptionViewHolder(view)
        // The tag lets onClick recover the holder from whichever view was clicked.
        view.tag = holder
        view.setOnClickListener(this)
        return holder
    }

    override fun set(halResources: List<HalResource>) {
        // When every element is already a Subscription the given list is kept by cast, with no
        // copy; an empty input passes all and is stored as an empty list.
        subscriptions = if (halResources.all { it is Subscription }) {
            @Suppress("UNCHECKED_CAST")
            halResources as List<Subscription>
        } else {
            halResources.filterIsInstance<Subscription>()
        }
    }

    fun setOnRemoveClickListener(onClickListener: SubscriptionRemoveClickListener?) {
        this.removeClickListener = onClickListener
    }

    interface SubscriptionRemoveClickListener {
        fun onSubscriptionRemoveClick(v: View, subscription: Subscription)
    }

    inner class SubscriptionViewHolder(v: View)
        : MediaItemViewHolder<Subscription>(v) {

        val tvName: TextView = v.findViewById(R.id.tv_subscription_title)
        val tvChannel: TextView = v.findViewById(R.id.tv_subscription_channel)
        val ivLogo: ImageView = v.findViewById(R.id.logo)
        val ivChannelLogo: ImageView = v.findViewById(R.id.channel_logo)
        val tvRemove: TextView = v.findViewById(R.id.tv_remove_subscription)
        /**
         * The item layout's root has to be a MotionLayout, otherwise this cast fails when the
         * holder is created.
         */
        val motionLayout: MotionLayout = itemView as MotionLayout
        var subscription: Subscription? = null

        init {
            // Reads subscription at click time, so the listener follows rebinding, and a click
            // before the first bind does nothing.
            tvRemove.setOnClickListener { view ->
                subscription?.let { removeClickListener?.onSubscriptionRemoveClick(view, it) }
            }
        }

        override fun bind(vh: MediaItemViewHolder<Subscription>, item: Subscription) {
            super.bind(vh, item)
            this.subscription = item

            tvName.text = item.title
            tvChannel.text = item.channelLink?.title
            tvChannel.visibility = if(item.channelLink != null) View.VISIBLE else View.GONE

            // A recycled holder may still show another subscription's state, so the transition is
            // reapplied for the new item.
            updateTransition()

            // The poster of the first media that has one takes precedence; a channel logo is used
            // only when there is no poster, and with neither both images are hidden and keep their
            // space.
            val logoLink = item.mediaList.mapNotNull { media ->
                media.posterLink
            }.firstOrNull()

            if(logoLink != null) {
                ivLogo.visibility = View.VISIBLE
                ivChannelLogo.visibility = View.INVISIBLE
                mImageFetcher?.loadImage(logoLink.href, ivLogo)
            } else if(item.channelLink != null) {
                ivLogo.visibility = View.INVISIBLE
                ivChannelLogo.visibility = View.VISIBLE
                val channelLink = item.channelLink

                (mChannelImageFetcher ?: mImageFetcher)?.let { imageFetcher ->
                    val channelMedia = channelMediaRepository.channelMediaList.firstOrNull { media ->
                        media.resourceHref == channelLink?.href
                    }

                    imageFetcher.loadImage(channelMedia?.channelLogoUri, ivChannelLogo)
                }
            } else {
                ivChannelLogo.visibility = View.INVISIBLE
                ivLogo.visibility = View.INVISIBLE
            }
        }

        /**
         * Clickability follows the state so the remove label only responds while the row is
         * expanded.
         */
        fun updateTransition() {
            if (mActivatedSubscriptionSet.contains(subscription)) {
                tvRemove.isClickable = true
                motionLayout.transitionToEnd()
            } else {
                tvRemove.isClickable = false
                motionLayout.transitionToStart()
            }
        }
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
