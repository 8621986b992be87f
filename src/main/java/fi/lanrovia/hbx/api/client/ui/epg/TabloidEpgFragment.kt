/*
 * Shows one page of a paged program guide: a slice of channels starting at channelIndex and at
 * most channelsPerPage wide, with a row of channel logos over a vertical RecyclerView of program
 * rows. newInstance packs the page start, page size, date, mode and onNow flag into the arguments.
 * onCreate reads them back and picks the channel list from the repository by mode. onCreateView
 * builds the logos and background rows and hands the channel slice and date to a
 * ProgramArrayAdapter from a Koin scope. The adapter calls onProgramsLoaded, which scrolls toward
 * the visible hour unless the user has already scrolled. Arrow clicks page through
 * TabloidEpgActivity, and logo or watch clicks start playback.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.spacers.VerticalSpacer
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

import java.util.Date

import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.delay

import org.joda.time.DateTime
import org.koin.android.ext.android.get
import org.koin.android.scope.AndroidScopeComponent
import org.koin.android.scope.createScope
import org.koin.core.error.ClosedScopeException
import org.koin.core.scope.Scope

class TabloidEpgFragment : DataAccessFragment(), View.OnClickListener, ProgramArrayAdapter.ProgramDataListener, AndroidScopeComponent {
    private var imageFetcher: ImageFetcher? = null
    /**
     * Absolute index into channelMediaList of the first channel on this page; the watch button
     * also plays this channel.
     */
    private var channelIndex = 0
    /**
     * Zero means the arguments were missing, and onCreateView then returns the bare layout.
     */
    private var channelsPerPage = 0
    private var onNow: Boolean = false

    private lateinit var channelMediaList: List<ChannelMedia>
    private lateinit var epgRecyclerView: RecyclerView

    private var leftArrow: ImageView? = null
    private var rightArrow: ImageView? = null
    private var channelLogosLayout: LinearLayout? = null
    /**
     * Size of the selected channel list as it was in onCreate, exposed through
     * getNumberOfChannelsWhenCreated.
     */
    private var numberOfChannelsWhenCreated = 0

    /**
     * Set true by the layout manager on any scroll state change; while true, onProgramsLoaded no
     * longer auto-scrolls. onCreate and onAttach reset it to false.
     */
    private var userScrolled: Boolean = false

    private var watchButton: View? = null

    /**
     * Koin scope owned by this fragment and created on first use; onDestroy closes it.
     */
    override val scope: Scope by lazy {
        createScope(this)
    }
    /**
     * Adapter resolved from Koin on first access; onCreate guards that first access against a
     * closed scope.
     */
    private val programAdapter: Lazy<ProgramArrayAdapter> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<ProgramArrayAdapter>()
    }
    private var mode:ChannelMode = ChannelMode.EPG
    /**
     * Defaults to now, but is replaced by the argument date whenever the arguments are present.
     */
    private var visibleDate: DateTime = DateTime.now()

    override 
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userScrolled = false
        val arguments = arguments
        if (arguments != null) {
            // Both keys are required. If either is missing, every value below keeps its default,
            // so channelsPerPage stays 0.
            if (arguments.containsKey(ARG_INDEX) && arguments.containsKey(ARG_CHANNELS_PER_PAGE)) {
                channelIndex = arguments.getInt(ARG_INDEX)
                channelsPerPage = arguments.getInt(ARG_CHANNELS_PER_PAGE)
                // The date travels as epoch milliseconds, as written by newInstance.
                visibleDate = DateTime(arguments.getLong(ARG_VISIBLE_DATE))
                mode = ChannelMode.fromOrdinal(arguments.getInt(ARG_MODE, 0))
                onNow = arguments.getBoolean(ARG_ON_NOW, false)
            }
        }

        // EPG and RECORDINGS share the full channel list, while CATCHUP and RETV use their own
        // repository lists.
        channelMediaList = when (mode) {
            ChannelMode.EPG, ChannelMode.RECORDINGS -> channelMediaRepository.channelMediaList
            ChannelMode.CATCHUP -> channelMediaRepository.channelMediaListAutoRecorded
            ChannelMode.RETV -> channelMediaRepository.channelMediaListReTV
        }

        numberOfChannelsWhenCreated = channelMediaList.size

        try {
            programAdapter.value.setOnProgramDataListener(this)
        } catch (e: ClosedScopeException) {
            // ignored
        }
    }

    
    override 
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(
            if (onNow) R.layout.fragment_tabloid_epg_on_now else R.layout.fragment_tabloid_epg,
            container,
            false
        )
        // Without a page size nothing is wired up and epgRecyclerView stays uninitialized, which
        // is why onDestroyView checks isInitialized.
        if(channelsPerPage == 0) return rootView

        channelLogosLayout = rootView.findViewById(R.id.tabloidEpgChannelLogos)
        rightArrow = rootView.findViewById(R.id.ivTabloidRight)
        leftArrow = rootView.findViewById(R.id.ivTabloidLeft)
        watchButton = rootView.findViewById(R.id.button_watch)

        epgRecyclerView = rootView.findViewById<View>(R.id.epgTabloidContainer) as RecyclerView

        // Anonymous layout manager that records user scrolling, so later program loads do not jump
        // the list.
        epgRecyclerView.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            override fun onScrollStateChanged(state: Int) {
                super.onScrollStateChanged(state)
                userScrolled = true
            }
        }.apply { isItemPrefetchEnabled = true }

        // Clamps the last page. For example, with 10 channels, index 8 and 4 per page, 8 + 4 = 12
        // exceeds 10, so only 2 channels are shown.
        val channelsToShowCount = if (channelMediaList.size < channelIndex + channelsPerPage) {
            channelMediaList.size - channelIndex
        } else {
            channelsPerPage
        }
        // Each logo is added with weight 1, so a weightSum equal to the count gives every logo an
        // equal share of the width.
        channelLogosLayout?.weightSum = channelsToShowCount.toFloat()

        val header = rootView.findViewById<Flow>(R.id.tabloid_fragment_header)
        header?.visibility = if (onNow) View.GONE else View.VISIBLE

        /*
         * Make sure the background layout has as many rows (and thus is as tall) as the fragment
         */
        val programRowBackground = rootView.findViewById<LinearLayout>(R.id.tabloidEpgProgramRowBackground)
        // One background row per shown channel, each with weight 1, so the background matches the
        // program rows.
        for (i in 0 until channelsToShowCount) {
            val rowView = inflater.inflate(R.layout.row_background_layout, programRowBackground, false)
            programRowBackground.addView(rowView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
        }

        /*
         * Add a logo for each of the visible channels
         * */
        val channelsForProgramAdapter = ArrayList<ChannelMedia>(channelsPerPage)
        // Fills the adapter's channel slice and the logo row in the same pass, so both follow the
        // same channel order.
        for (i in 0 until channelsToShowCount) {
            val channelMedia = channelMediaList[channelIndex + i]
            channelsForProgramAdapter.add(channelMedia)

            val logoitem = inflater.inflate(R.layout.channel_item_logo_wide, epgRecyclerView, false)
            val logo = logoitem.findViewById<ImageView>(R.id.logo)
            val name = logoitem.findViewById<TextView>(R.id.channel_name)
            val number = logoitem.findViewById<TextView>(R.id.channel_number)
            name.text = channelMedia.name
            number.text = channelMedia.channelNumber
            val channelItemHolderLayoutParams = logoitem.layoutParams

            activity?.let {
                channelItemHolderLayoutParams.width = it.resources.getDimensionPixelSize(R.dimen.channel_wide_default_width)
            }
            logoitem.layoutParams = channelItemHolderLayoutParams

            val logoUri = channelMedia.channelLogoLargeUri
            if (logoUri != null) {
                imageFetcher?.loadImage(logoUri, logo, false)
            }
            // Stores the absolute list index; the else branch of onClick reads it back as an Int
            // to choose the channel.
            logoitem.tag = channelIndex + i

            val helper = channelLogosLayout
            if (helper != null) {
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F)
                // Adds a 32 px gap before every logo except the first.
                if (helper.childCount > 0) layoutParams.marginStart = 32
                helper.addView(logoitem, layoutParams)
            }
            logoitem.setOnClickListener(this)

            activity?.let {
                if (it.resources.getBoolean(R.bool.enable_push_gesture)) {
                    logoitem.setOnLongClickListener(PushGestureListener(it, logoitem, channelMedia))
                }
            }
        }

        if (resources.getBoolean(R.bool.show_tabloid_left_right_indicators)) {
            // For example, with index 0 and 4 per page, 0 - 4 < 0 hides the left arrow. With index
            // 4, 4 per page and 8 channels, 4 + 4 < 8 is false, so the right arrow is hidden.
            leftArrow?.visibility = if (channelIndex - channelsPerPage < 0) View.INVISIBLE else View.VISIBLE
            rightArrow?.visibility = if (channelIndex + channelsPerPage < channelMediaList.size) View.VISIBLE else View.INVISIBLE
        }

        // Gives the adapter its channels and date before it is attached below.
        programAdapter.value.setChannelAndDate(channelsForProgramAdapter, visibleDate)

        epgRecyclerView.addItemDecoration(VerticalSpacer(
            resources.getDimensionPixelSize(R.dimen.vertical_list_padding_end),
            VerticalSpacer.Position.END
        ))

        epgRecyclerView.setItemViewCacheSize(6)
        epgRecyclerView.adapter = programAdapter.value

        leftArrow?.setOnClickListener(this)
        rightArrow?.setOnClickListener(this)
        watchButton?.setOnClickListener(this)

        return rootView
    }

    override 
    fun onDestroyView() {
        // Removes click listeners and the adapter's callback so that nothing reaches this fragment
        // after its views are gone.
        leftArrow?.setOnClickListener(null)
        rightArrow?.setOnClickListener(null)
        watchButton?.setOnClickListener(null)

        programAdapter.value.setOnProgramDataListener(null)
        // Guard needed because onCreateView returns early when channelsPerPage is 0.
        if (::epgRecyclerView.isInitialized) epgRecyclerView.adapter = null

        super.onDestroyView()
    }

    fun getChannelsPerPage() : Int {
        return channelsPerPage
    }

    fun getNumberOfChannelsWhenCreated() : Int {
        return numberOfChannelsWhenCreated
    }

    override 
    fun onAttach(context: Context) {
        super.onAttach(context)

        userScrolled = false
    }

    /**
     * The arrows and the watch button are matched by id. Every other clicked view is treated as a
     * channel logo carrying an Int tag.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivTabloidLeft -> {
                if (activity is TabloidEpgActivity) {
                    (activity as TabloidEpgActivity).prevPage()
                }
            }

            R.id.ivTabloidRight -> {
                if (activity is TabloidEpgActivity) {
                    (activity as TabloidEpgActivity).nextPage()
                }
            }

            R.id.button_watch -> {
                // launchWhenCreated suspends the block until the lifecycle is at least CREATED.
                lifecycleScope.launchWhenCreated {
                    mPlaybackStarter.createPlaybackIntent(channelMediaList[channelIndex])
                }
            }
            else -> {
                // Throws if a view without an Int tag reaches this branch; only the logos are
                // given tags.
                val logoAdapterPosition = view.tag as Int
                lifecycleScope.launchWhenCreated {
                    mPlaybackStarter.createPlaybackIntent(channelMediaList[logoAdapterPosition])
                }
            }
        }
    }

    override
    fun onDestroy() {
        super.onDestroy()

        // Closed after super.onDestroy, once the view and adapter callbacks have been cleared in
        // onDestroyView.
        scope.close()
    }

    override fun onProgramsLoaded(changedPosition: Int) {
        // Converts the visible hour into a row index. For example, with hour 16 and 3 hours per
        // group, (16 - 4) / 3 = 4. Hours before 4 give 0 or a negative value, which fails the
        // check below for any changedPosition of 0 or more.
        val scrollTo = (visibleDate.hourOfDay - 4)/resources.getInteger(R.integer.epg_group_hours_count)
        // Scrolls only when the target row lies past the row that just changed and the user has
        // not scrolled.
        if (scrollTo > changedPosition && !userScrolled) {
            val layoutManager = epgRecyclerView.layoutManager as LinearLayoutManager?
            if (layoutManager != null) {
                // Runs only while the fragment is at least STARTED, so the scroll is deferred
                // while the fragment is in the background.
                lifecycleScope.launchWhenStarted {
                    // Wait until the list has finished its layout pass before scrolling
                    while (epgRecyclerView.isComputingLayout) {
                        // Polls every millisecond until the RecyclerView leaves its layout pass.
                        delay(1L)
                    }
                    // Puts the target row 150 px below the top of the list.
                    layoutManager.scrollToPositionWithOffset(scrollTo, 150)
                }
            }
        }
    }

    /**
     * The fetcher is not stored in the arguments, so it is set only through newInstance; when it
     * is null, logos are left unloaded.
     */
    fun setImageFetcher(mImageFetcher: ImageFetcher) {
        imageFetcher = mImageFetcher
    }

    companion object {
        val TAG: String = TabloidEpgFragment::class.java.simpleName
        const val ARG_INDEX = "channel_index"
        const val ARG_CHANNELS_PER_PAGE = "count_per_page"
        const val ARG_VISIBLE_DATE = "visible_date"
        const val ARG_MODE = "mode"
        const val ARG_ON_NOW = "on_now"
        
        fun newInstance(
            pos: Int,
            count: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            mode: ChannelMode,
            onNow: Boolean
        ): TabloidEpgFragment {
            // Delegates to the overload below and then adds the mode to the bundle that overload
            // just attached.
            val fragment = newInstance(pos, count, visibleDate, imageFetcher, onNow)
            fragment.arguments?.putInt(ARG_MODE, mode.ordinal)
            return fragment
        }

        fun newInstance(
            pos: Int,
            count: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            onNow: Boolean = false
        ): TabloidEpgFragment {
            // Without ARG_MODE, onCreate reads ordinal 0 as the mode.
            val fragmentFirst = TabloidEpgFragment()
            fragmentFirst.setImageFetcher(imageFetcher)
            val argsFirst = Bundle()
            argsFirst.putInt(ARG_INDEX, pos)
            argsFirst.putInt(ARG_CHANNELS_PER_PAGE, count)
            // Stored as epoch milliseconds and rebuilt as a DateTime in onCreate.
            argsFirst.putLong(ARG_VISIBLE_DATE, visibleDate.time)
            argsFirst.putBoolean(ARG_ON_NOW, onNow)
            fragmentFirst.arguments = argsFirst
            return fragmentFirst
        }
    }
}
