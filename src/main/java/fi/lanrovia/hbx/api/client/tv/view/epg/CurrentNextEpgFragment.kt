/*
 * Shows a channel column beside a six-column program grid, where grid row i holds the current and
 * upcoming programs of channel i. Both adapters are filled in the same channel order from the
 * repository, and each grid row is padded with nulls so it is always exactly six cells wide. While
 * a channel row is attached, the fragment listens for that channel's program changes and rewrites
 * only that channel's six cells. Vertical scrolling of the grid is mirrored onto the channel
 * column. Channels on screen that have fewer than six upcoming programs are fetched again when
 * scrolling stops and on a repeating timer that runs only between onResume and onPause.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelImagePresenter
import fi.lanrovia.hbx.api.client.tv.presenter.GridProgramPresenter
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoinScope
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.LinkedList

/**
 * Listens to the repository for changes to the channel set, which rebuild everything, and to
 * individual channels for changes to their program set, which refresh one grid row.
 */
class CurrentNextEpgFragment : Fragment(), ChannelMediaRepository.ChannelSetChangedListener, ChannelMedia.ProgramSetChangedListener {

  companion object {
    const val KEY_SELECTED_CHANNEL = "selected_channel"

    /**
     * The only message type the handler acts on; it drives the periodic fetch for visible
     * channels.
     */
    private const val MESSAGE_TICK = 0

    /**
     * Helper function to filter current ongoing program and upcoming programs.
     */
    private fun upcoming(channelMedia: ChannelMedia): List<ProgramMedia> {
      // Returns the slice from the current program to the end of the list. For example, with
      // programs [A, B, C, D] and current program B, the result is [B, C, D]. The result is empty
      // if there is no current program or if it is not in the list.
      val currentProgram = channelMedia.currentProgram ?: return emptyList()
      val programs = channelMedia.programs
      val index = programs.indexOf(currentProgram)
      if (index == -1) return emptyList()
      return programs.subList(index, programs.size)
    }
  }

  /**
   * Created in onCreate, so it exists before the scroll listener and the tick loop use it.
   */
  private lateinit var messageHandler: FragmentHandler

  private lateinit var channelView: RecyclerView
  private lateinit var channelAdapter: ArrayObjectAdapter
  private lateinit var epgView: RecyclerView
  private lateinit var epgAdapter: ArrayObjectAdapter
  private var itemClickListener: OnItemViewClickedListener? = null
  private var focusedView: View? = null
  /**
   * Read from the fragment arguments under KEY_SELECTED_CHANNEL; it is null if no channel was
   * requested.
   */
  private var selectedChannelHref: String? = null
  private val repository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    getKoinScope().get<ChannelMediaRepository>()
  }
  private val programClickListener: (Presenter.ViewHolder, Any?) -> Unit = { itemViewHolder, item ->
    itemClickListener?.onItemClicked(itemViewHolder, item, null, null)
  }
  /**
   * Adapter positions in the channel column match channel indexes, so the attached view's position
   * identifies its ChannelMedia. Refreshing the row on attach brings cells up to date with changes
   * that arrived while the channel was not being listened to.
   */
  private val channelAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
      val position = channelView.getChildAdapterPosition(view)
      val channelMedia = channelAdapter[position] as ChannelMedia
      channelMedia.registerProgramSetChangedListener(this@CurrentNextEpgFragment)
      onProgramsUpdated(channelMedia)
    }

    override fun onChildViewDetachedFromWindow(view: View) {
      val channelMedia = (channelView.getChildViewHolder(view) as ItemBridgeAdapter.ViewHolder).item as ChannelMedia
      channelMedia.unregisterProgramSetChangedListener(this@CurrentNextEpgFragment)
    }
  }

  /**
   * Clears and refills both adapters. Channel i ends up owning grid positions i*6 through i*6+5.
   * For example, a channel with 3 upcoming programs gets those 3 programs followed by 3 nulls.
   */
  private fun reloadRows() {
    channelAdapter.clear()
    epgAdapter.clear()
    val channelMediaList = repository.channelMediaList
    channelAdapter.addAll(0, channelMediaList)
    for (channelMedia in channelMediaList) {
      var programs: List<ProgramMedia?> = upcoming(channelMedia).take(6)
      val missingCount = 6 - programs.size
      if (missingCount > 0) {
        // Pad with empty cells so that every channel fills a whole grid row
        val padding = List<ProgramMedia?>(missingCount) { null }.toList()
        programs = ArrayList(programs).apply { addAll(padding) }
      }
      // Appending at the current end keeps the grid rows in the same order as the channel column.
      epgAdapter.addAll(epgAdapter.size(), programs)
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(R.layout.fragment_current_next_epg, container, false)
    // The same spacing decoration is applied to both lists.
    val decorator = SpaceDecoration(2, *arrayOf(SpaceDecoration.Direction.LEFT, SpaceDecoration.Direction.TOP, SpaceDecoration.Direction.RIGHT, SpaceDecoration.Direction.BOTTOM))

    // Initialize channel view
    val channelLayoutManager = LinearLayoutManager(requireContext()).apply {
      orientation = RecyclerView.VERTICAL
    }
    // Item ids come from the ChannelMedia hash code so the adapter can report stable ids.
    channelAdapter = object : ArrayObjectAdapter(ChannelImagePresenter()) {
      init {
        setHasStableIds(true)
      }

      override fun getId(position: Int): Long {
        return (get(position) as ChannelMedia).hashCode().toLong()
      }
    }
    channelView = (view.findViewById<View>(R.id.current_next_channel_view) as RecyclerView).apply {
      this.layoutManager = channelLayoutManager
      this.addItemDecoration(decorator)
      this.adapter = ItemBridgeAdapter(channelAdapter)
      // Registers and unregisters per-channel program listeners as channel rows scroll in and out
      // of view.
      this.addOnChildAttachStateChangeListener(channelAttachListener)
      // Don't move RecyclerView with focus movements
      this.isFocusable = false
      this.isFocusableInTouchMode = false
    }

    // Initialize EPG view
    val epgLayoutManager = GridLayoutManager(requireContext(), 6)
    // The grid has six columns, matching the six cells reserved per channel in reloadRows and
    // onProgramsUpdated.
    epgView = (view.findViewById<View>(R.id.current_next_epg_view) as RecyclerView).apply {
      this.layoutManager = epgLayoutManager
      this.addItemDecoration(decorator)
    }

    // Create program presenter
    val presenter = GridProgramPresenter()
    // Maps the clicked cell view back to its bridge view holder and passes the inner presenter
    // view holder and item on to itemClickListener.
    presenter.clickListener = View.OnClickListener { v -> (epgView.getChildViewHolder(v) as ItemBridgeAdapter.ViewHolder).let { programClickListener(it.viewHolder, it.item) } }

    epgAdapter = object : ArrayObjectAdapter(presenter) {
      override fun getId(position: Int): Long {
        return (get(position) as ProgramMedia).uniqueIdentifier
      }
    }
    epgView.adapter = ItemBridgeAdapter(epgAdapter)
    itemClickListener = ItemClickListener()
    // Fetch missing programs once scrolling stops; keep the channel column in step while scrolling
    epgView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Fetches only once the grid settles, not on every scroll frame.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        fetchMissingPrograms(getVisibleChannels())
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only the vertical delta is mirrored, and it is posted to the main-looper handler rather
        // than applied inside the scroll callback.
        messageHandler.post { channelView.scrollBy(0, dy) }
      }
    })

    return view
  }

  /**
   * The attach listener unregisters channels only when their rows detach. Rows still attached at
   * this point are unregistered here so they no longer call back into this fragment.
   */
  override fun onDestroyView() {
    focusedView = null
    repository.unregisterChannelSetChangedListener(this)
    for (i in 0 until channelView.childCount) {
      val holder = channelView.getChildViewHolder(channelView.getChildAt(i)) as ItemBridgeAdapter.ViewHolder
      (holder.item as ChannelMedia).unregisterProgramSetChangedListener(this)
    }
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The rows must be filled before searching channelAdapter for the selected channel.
    reloadRows()
    // Jump to the selected channel, if any, so that the visible channels are the ones to fetch for.
    if (selectedChannelHref != null) {
      for (i in 0 until channelAdapter.size()) {
        val channelMedia = channelAdapter[i] as ChannelMedia
        if (selectedChannelHref == channelMedia.resourceHref) {
          channelView.scrollToPosition(i)
          // Grid position i*6 is the first cell of channel i's row. For example, channel 3 scrolls
          // the grid to position 18.
          epgView.scrollToPosition(i * 6)
          break
        }
      }
    }

    // Registered after the initial load, so later channel-set changes call reloadRows.
    repository.registerChannelSetChangedListener(this)
  }

  /**
   * Returns the channels between the first and last visible positions of the column, or an empty
   * list if the layout manager reports no position.
   */
  private fun getVisibleChannels(): LinkedList<ChannelMedia> {
    val layoutManager = channelView.layoutManager as LinearLayoutManager
    val programMediaSet = LinkedList<ChannelMedia>()

    val startPosition = layoutManager.findFirstVisibleItemPosition()
    if (startPosition == RecyclerView.NO_POSITION) return programMediaSet

    val endPosition = layoutManager.findLastVisibleItemPosition()
    if (endPosition == RecyclerView.NO_POSITION) return programMediaSet

    if (startPosition <= endPosition) {
      for (i in startPosition..endPosition) {
        programMediaSet.add(channelAdapter[i] as ChannelMedia)
      }
    }
    return programMediaSet
  }

  override fun onChannelsUpdated() = reloadRows()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    messageHandler = FragmentHandler(this)
    selectedChannelHref = arguments?.getString(KEY_SELECTED_CHANNEL)
  }

  override fun onPause() {
    view?.apply {
      // Remembers the focused view so onResume can restore focus to it.
      focusedView = findFocus()
    }
    // Stops the tick loop while paused. onResume restarts it with a 1 second delay, and after that
    // it repeats every 5 seconds.
    messageHandler.removeMessages(MESSAGE_TICK)

    super.onPause()
  }

  /**
   * Rewrites only this channel's six cells and replaces only the cells whose value differs,
   * padding with null after the last upcoming program. For example, the channel at index 2 updates
   * positions 12 to 17. If the grid is shorter than that row, the missing cells are appended
   * instead.
   */
  override fun onProgramsUpdated(channelMedia: ChannelMedia) {
    // Setup with default programs (if any available)
    val index = channelAdapter.indexOf(channelMedia)
    // The channel is not in the current list, so it has no row to update.
    if (index == -1) return

    var programPosition = index * 6

    val upcomingPrograms = upcoming(channelMedia).take(6)
    for (i in 0 until 6) {
      val program = if (i < upcomingPrograms.size) {
        upcomingPrograms[i]
      } else {
        null
      }

      if (programPosition < epgAdapter.size()) {
        if (epgAdapter[programPosition] != program) {
          epgAdapter.replace(programPosition, program)
        }
      } else {
        epgAdapter.add(program)
      }

      programPosition++
    }
  }

  override fun onResume() {
    super.onResume()

    focusedView?.requestFocus()
    messageHandler.sendEmptyMessageDelayed(MESSAGE_TICK, 1_000)
  }

  /**
   * Collects the channels that have fewer than six upcoming programs and asks EPGService to fetch
   * for them, passing the current time together with 0 and 6. Nothing is requested when every
   * channel already has six.
   */
  fun fetchMissingPrograms(channelMediaSet: List<ChannelMedia>) {
    val fetchSet = mutableListOf<ChannelMedia>()
    channelMediaSet.forEach {
      val upcomingPrograms = upcoming(it).take(6)
      if (upcomingPrograms.size != 6) {
        fetchSet.add(it)
      }
    }
    if (fetchSet.isEmpty()) return
    EPGService.runFetchOngoingPrograms(requireActivity(), fetchSet, DateTime.now(), 0, 6)
  }

  /**
   * Holds the fragment only through a weak reference, so pending messages do not keep it
   * reachable. On each tick it fetches for the visible channels and schedules the next tick 5
   * seconds later.
   */
  private class FragmentHandler(obj: CurrentNextEpgFragment) : Handler(Looper.getMainLooper()) {
    private val fragmentRef = WeakReference(obj)

    override fun handleMessage(msg: Message) {
      fragmentRef.get()?.apply {
        if (msg.what != MESSAGE_TICK) return@apply

        fetchMissingPrograms(getVisibleChannels())
        messageHandler.sendEmptyMessageDelayed(MESSAGE_TICK, 5_000)
      }
    }
  }

  private inner class ItemClickListener : OnItemViewClickedListener {
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
      // Padding cells carry null and are ignored, so only real programs open the details screen.
      if (item is ProgramMedia) {
        // The logo_dummy view is passed as the shared element for a scene transition named "hero".
        // The details activity is opened in PROGRAM mode with the program's resource href.
        val sharedElement = requireActivity().findViewById<View>(R.id.logo_dummy) as ImageView
        val intent = Intent(activity, DetailsActivity::class.java)
        val bundle: Bundle? = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), sharedElement, "hero").toBundle()

        intent.putExtra("mode", DetailsActivity.Mode.PROGRAM)
        intent.putExtra("mediaItem", item.resourceHref)
        requireActivity().startActivity(intent, bundle)
      }
    }
  }
}
