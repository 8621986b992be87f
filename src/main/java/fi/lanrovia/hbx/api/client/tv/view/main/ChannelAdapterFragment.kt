/*
 * Shows three fixed navigation links followed by each channel the repository reports as playable
 * on this device, and rebuilds that list whenever the repository signals a channel set change.
 * While the fragment is resumed, a handler message redraws all items periodically. onResume queues
 * the first message after 2 seconds, each handled message queues the next one after 10 seconds,
 * and onPause removes the pending one. The handler and scheduleUpdates both lock on the fragment
 * instance.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference

class ChannelAdapterFragment : AbstractAdapterFragment(), ChannelMediaRepository.ChannelSetChangedListener {

  private lateinit var handler: ChannelUpdateHandler
  private lateinit var channelAdapter: ArrayObjectAdapter

  override val adapter: ObjectAdapter
    get() = channelAdapter

  /**
   * A new selector is built on each access; media items go to the channel listener and link items
   * go to the link listener.
   */
  override val clickListenerSelector: ClickListenerSelector
    get() = ClickListenerSelector.builder()
        .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
        .addListener(TVLink::class.java, LinkClickListener(this))
        .build()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The handler is created before anything can schedule a message. Holding the fragment weakly
    // lets a queued message find the fragment gone, in which case nothing happens.
    handler = ChannelUpdateHandler(WeakReference(this))

    val presenter = ClassPresenterSelector()
        .addClassPresenter(TVLink::class.java, LinkPresenter(R.dimen.tv_channel_card_width, R.dimen.tv_channel_card_height))
        .addClassPresenter(ChannelMedia::class.java, ChannelPresenter())
    channelAdapter = ArrayObjectAdapter(presenter)

    populateChannels()

    // Registered after the first populate and removed in onDestroy, so change notifications arrive
    // only while the fragment exists.
    channelMediaRepository.registerChannelSetChangedListener(this)

    onLoad()
  }

  override fun onDestroy() {
    channelMediaRepository.unregisterChannelSetChangedListener(this)
    super.onDestroy()
  }

  override fun onPause() {
    scheduleUpdates(false)
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    scheduleUpdates(true)
  }

  @Synchronized
  fun scheduleUpdates(enabled: Boolean) {
    if (enabled) {
      // At most one message 0 is queued, so repeated resumes do not start parallel refresh loops.
      if (!handler.hasMessages(0)) {
        handler.sendEmptyMessageDelayed(0, 2000)
      }
    } else {
      handler.removeMessages(0)
    }
  }

  fun populateChannels() {
    val channelMediaList = channelMediaRepository.channelMediaListPlayableOnDevice

    // The list is cleared and rebuilt from scratch. For example, five playable channels give eight
    // items: the three links first, then the channels.
    channelAdapter.clear()
    val allTheChannels = ImmutableList.builder<Any>()
        .add(TVLink.builder()
            .type(if (resources.getBoolean(R.bool.uses_channel_category_filters)) TVLink.Type.CHANNEL_CATEGORIES else TVLink.Type.CHANNEL_GRID)
            .title(StringService.getText(activity, R.string.menu_channels))
            .subtitle(StringService.getText(activity, R.string.menu_sub_channels))
            .image(R.drawable.tv_channels)
            .build())
        .add(TVLink.builder()
            .type(TVLink.Type.EPG_CURRENT_NEXT)
            .title(StringService.getText(activity, R.string.menu_now))
            .subtitle(StringService.getText(activity, R.string.menu_sub_now))
            .image(R.drawable.tv_epg)
            .build())
        .add(TVLink.builder()
            .type(TVLink.Type.EPG_PROGRAMS)
            .title(StringService.getText(activity, R.string.general_programs))
            .subtitle(StringService.getText(activity, R.string.menu_sub_program))
            .image(R.drawable.tv_epg)
            .filterContext(FilterContext.builder().type(FilterContext.Profile.PROGRAM).channelType(FilterContext.ChannelType.ANY).build())
            .build())
    channelAdapter.addAll(0, allTheChannels
        .addAll(channelMediaList)
        .build())
  }

  override fun onChannelsUpdated() {
    populateChannels()
  }

  private fun update() {
    // Marks every item as changed so the presenters rebind them without altering the list; for
    // eight items the range is 0 to 8.
    channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size())
  }

  class ChannelUpdateHandler(private val fragmentRef: WeakReference<ChannelAdapterFragment>) : Handler() {

    override fun handleMessage(msg: Message) {
      when (msg.what) {
        0 -> {
          val fragment = fragmentRef.get()
          if (fragment != null) {
            synchronized(fragment) {
              // A message handled after the fragment has left the resumed state ends the loop
              // here.
              if (fragment.isResumed) {
                fragment.update()
                // keep refreshing while the fragment stays resumed
                fragment.handler.sendEmptyMessageDelayed(0, 10 * 1000)
              }
            }
          }
        }
      }
    }
  }
}
