/*
 * Builds a TV browse screen whose rows come from a HAL API, discovered through a fixed chain of
 * loaders: root links, then the media resource's query form, then an explicit-content provider
 * query, then the menu list. Each menu entry becomes a ListRow backed by a headless child adapter
 * fragment, which is attached at once and registered with its click selector. A pending-task
 * counter and a 3000 ms timeout decide when the entrance transition starts. Selecting an item
 * records it as focused and posts a message to a weakly held handler, which loads a blurred,
 * display-sized background for VOD items. A recording-limit flow, collected while resumed,
 * refreshes the descriptions of recording rows found by header id; initData relies on the handler
 * that onCreate creates.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.SparseArrayObjectAdapter
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.RecommendedVodMediaPresenter
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.RatingTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.GenericConstructorTransform
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject

/**
 * Serves as loader callback for all four request ids and as load listener for each row fragment it
 * attaches, so both data arrival and row readiness come back to this class.
 */
class MainFragment : BrowseSupportFragment(),
    LoaderManager.LoaderCallbacks<HalResponse<*>?>,
    AbstractAdapterFragment.OnLoadListener {

    /**
     * Root link to the full menu list; it is the menus request path only when menuNodeLink is
     * absent.
     */
    private var menusLink: Link? = null

    /**
     * Root link to the media resource; if it is missing, the chain stops before the media request.
     */
    private var mediaLink: Link? = null

    /**
     * Root device link; when present, logout also unassigns the device through it.
     */
    private var deviceLink: Link? = null

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; onStop
     * removes any pending messages.
     */
    private class FragmentHandler(val fragmentRef: WeakReference<MainFragment>) : Handler() {

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()

            when (msg.what) {
                HANDLER_MSG_BACKGROUND -> {
                    // Only VodMedia items get an image uri; any other focused item, or none,
                    // yields null, which clears the background bitmap.
                    val uri = if (fragment!!.focusedItem is VodMedia) {
                        RecommendedVodMediaPresenter.IMAGE_SELECTOR.apply(fragment.focusedItem as VodMedia)
                    } else null

                    // Passes the item focused when the message is handled, so the finished image
                    // can be checked against whatever is focused when it arrives.
                    fragment.updateBackground(uri as Uri?, fragment.focusedItem)
                }
                HANDLER_MSG_INITIAL_DATA_TIMEOUT -> {
                    // Fires 3000 ms after initData; if not every row has reported loading by then,
                    // the entrance starts anyway.
                    if (!fragment!!.entranceCompleted) {
                        Log.i(TAG,
                            String.format("All tasks not completed after initial delay of %d ms",
                                HANDLER_INITIAL_DATA_TIMEOUT_DELAY))

                        fragment.startEntranceIfReady()
                    }
                }
            }
        }
    }

    companion object {

        const val TAG = "MainFragment"

        /**
         * Request code for the logout flow; onActivityResult signs out when this code returns
         * RESULT_OK.
         */
        const val REQUEST_LOGOUT = 0

        /**
         * Ids for the four chained loaders; onCreateLoader and onLoadFinished dispatch on them,
         * and onCreateLoader throws for any other id.
         */
        private const val HATEOS_LOADER_ID = 0
        private const val MEDIAS_LOADER_ID = 1
        private const val MENUS_LOADER_ID = 2
        private const val PROVIDERS_LOADER_ID = 3

        /**
         * A menus response with this code is treated as an empty menu, leaving only the generated
         * rows.
         */
        private const val HTTP_NOT_FOUND = 404

        /**
         * Message codes for the handler: a background refresh on selection, and the initial-data
         * timeout.
         */
        private const val HANDLER_MSG_BACKGROUND = 0
        private const val HANDLER_MSG_INITIAL_DATA_TIMEOUT = 1
        /**
         * Milliseconds to wait for row fragments before the entrance transition is forced.
         */
        private const val HANDLER_INITIAL_DATA_TIMEOUT_DELAY = 3000L
    }

    /**
     * Forwards a click to the selector registered for the clicked row's adapter; a row with no
     * registered selector ignores clicks.
     */
    private inner class ItemClickListener : OnItemViewClickedListener {

        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any?,
                          rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            // The cast holds because every row placed in mainAdapter here is a ListRow.
            val clickListenerSelector = adapterClickListeners[(row as ListRow).adapter]
            clickListenerSelector?.onItemClicked(itemViewHolder, item, rowViewHolder, row)
        }
    }

    /**
     * Every selection change, including one to null, updates focusedItem and requests a background
     * refresh.
     */
    private inner class ItemSelectionListener : OnItemViewSelectedListener {

        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                           rowViewHolder: RowPresenter.ViewHolder,
                           row: Row) {
            focusedItem = item
            handler?.sendEmptyMessage(HANDLER_MSG_BACKGROUND)
        }
    }

    // Keep track of specific click listeners for each ListRow content (adapter). This will
    // be used to pass user click interaction to the correct event listener. Each fragment is
    // responsible for supplying the correct selector keyed to the adapter (row content) being
    // handled.
    private lateinit var adapterClickListeners: HashMap<ObjectAdapter, ClickListenerSelector>

    /**
     * Item currently selected, and the reference that finished background loads are compared
     * against; when the entrance starts with nothing selected, it becomes the first item of the
     * first row.
     */
    var focusedItem: Any? = null
    private var backgroundManager: BackgroundManager? = null
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Row fragments attached but not yet reported through onLoad; reaching zero starts the
     * entrance.
     */
    private var pendingTasks: Int = 0
    /**
     * Set when the entrance transition starts, so that neither the counter nor the timeout starts
     * it twice.
     */
    private var entranceCompleted: Boolean = false
    /**
     * True when the explicit provider query returned any provider; it is set before the menus
     * loader starts so that the settings row can include the explicit provider link.
     */
    private var hasProviders: Boolean = false
    /**
     * Sparse adapter keyed by row index, so a row can be set at any index and a row at an existing
     * index is replaced in place.
     */
    private lateinit var mainAdapter: SparseArrayObjectAdapter
    /**
     * Items per row, read from resources in onCreate and passed to each row fragment.
     */
    private var rowItems: Int = 0
    private var handler: FragmentHandler? = null

    /**
     * Media query form link; every fragment row receives its href, and the loader order sets it
     * before any row is added.
     */
    private var queryLink: Link? = null

    /**
     * Menu node link from the root; when present, the menus request uses it instead of menusLink.
     */
    private var menuNodeLink: Link? = null

    /**
     * Advances the discovery chain one step per loader: each branch stores what it needs and
     * starts the next loader, and stops silently when the response, its body or a required link is
     * missing.
     */
    override fun onLoadFinished(loader: Loader<HalResponse<*>?>, data: HalResponse<*>?) {
        if (data == null) {
            return
        }

        val loaderId = loader.id
        when (loaderId) {
            HATEOS_LOADER_ID -> {
                if (data.body == null) {
                    return
                }

                val rep = data.body as ReadableRepresentation

                deviceLink = rep.getLinkByRel(getString(R.string.xrtv_device))
                mediaLink = rep.getLinkByRel(getString(R.string.xrtv_media))
                menuNodeLink = rep.getLinkByRel(getString(R.string.xrtv_menu))
                menusLink = rep.getLinkByRel(getString(R.string.xrtv_menus))

                if (mediaLink == null) {
                    return
                }

                // The MEDIAS branch of onCreateLoader dereferences mediaLink, so it must be set
                // before this call.
                LoaderManager.getInstance(this).initLoader(MEDIAS_LOADER_ID, null, this)
            }
            MEDIAS_LOADER_ID -> {
                if (data.body == null) {
                    return
                }

                val rep = data.body as ReadableRepresentation
                queryLink = rep.getLinkByRel(requireActivity().getString(R.string.xrtv_query_form))

                if (queryLink == null) {
                    return
                }

                // Providers load next so that hasProviders is known before the menus build the
                // settings row; the query form link is the target of the provider query.
                LoaderManager.getInstance(this).initLoader(PROVIDERS_LOADER_ID, null, this)
            }
            MENUS_LOADER_ID -> {
                // A body that is not a list yields no items, and list entries that are not
                // HbxMenuItem are dropped.
                val menuItems = if (data.responseCode == HTTP_NOT_FOUND || data.body == null) {
                    emptyList()
                } else {
                    when (val items = data.body) {
                        is List<*> -> items.filterIsInstance<HbxMenuItem>()
                        else -> emptyList()
                    }
                }

                // Clearing first means a repeated delivery of the menus result rebuilds the rows
                // instead of mixing old and new ones.
                mainAdapter.clear()
                recordingFragmentIds.clear()

                // rowIdx is both the position in mainAdapter and the header id of fragment rows.
                // For example, TV, Movies and Recordings entries give rows 0, 1 and 2, then the
                // purchased row 3 and the settings row 4.
                var rowIdx = 0
                var hasVod = false
                for (menuItem in menuItems) {
                    when (menuItem.type) {
                        HbxMenuItem.MainMenuType.MENU_TV -> {
                            addRow(rowIdx++, menuItem.getName(requireActivity()), ChannelAdapterFragment())
                        }
                        HbxMenuItem.MainMenuType.MENU_SERIES,
                        HbxMenuItem.MainMenuType.MENU_MOVIES -> {
                            // Series and movies share one VOD row builder, with the menu's
                            // settings bundle passed into the filter; hasVod later adds a
                            // purchased row and a VOD search context.
                            addVodRow(rowIdx++, menuItem.getName(requireActivity()), menuItem.settingsBundle, false)
                            hasVod = true
                        }
                        HbxMenuItem.MainMenuType.MENU_RECORDINGS -> {
                            val title = menuItem.getName(requireActivity())
                            val links = ArrayList<TVLink>()
                            val filterContext = FilterContext.builder()
                                .type(FilterContext.Profile.RECORDING)
                                .title(title)
                                .favoritesOnly(true)
                                .build()

                            val recordingsRecordingLink = TVLink.builder()
                                .type(TVLink.Type.RECORDING_GRID)
                                .title(title)
                                .subtitle(StringService.getText(activity, R.string.menu_sub_recordings))
                                .image(R.drawable.tv_recordings)
                                .filterContext(filterContext)
                                .build()

                            links.add(recordingsRecordingLink)

                            val bundle = Bundle()
                            bundle.putSerializable("filterContext", filterContext)
                            bundle.putParcelableArrayList("links", links)

                            val fragment = RecordingAdapterFragment()
                            // Recorded before the row is added, so the onResume collector can find
                            // this row by header id and refresh its recording-limit description.
                            recordingFragmentIds.add(rowIdx.toLong())
                            // Unlike other rows, this one starts with the view model's current
                            // recording-limit description.
                            addFragmentRow(rowIdx++, title, fragment, bundle,
                                appViewModel.recordingLimitDescription)
                        }
                        HbxMenuItem.MainMenuType.MENU_CATCHUP -> {
                            addCatchupRow(rowIdx++, menuItem.getName(requireActivity()),
                                FilterContext.ChannelType.CATCHUP)
                        }
                        HbxMenuItem.MainMenuType.MENU_RETV -> {
                            addCatchupRow(rowIdx++, menuItem.getName(requireActivity()),
                                FilterContext.ChannelType.RETV)
                        }
                        HbxMenuItem.MainMenuType.MENU_PROGRAMS -> {
                            val title = menuItem.getName(requireActivity())
                            val settingsBundle = menuItem.settingsBundle
                            // links stays empty for program rows, so the fragment receives an
                            // empty list.
                            val links = ArrayList<TVLink>()

                            val fcBuilder = FilterContext.builder()
                                .type(FilterContext.Profile.PROGRAM)
                                .title(title)
                                .settingsBundle(settingsBundle)

                            val bundle = Bundle()
                            val programFragment = ProgramAdapterFragment()
                            bundle.putSerializable("filterContext", fcBuilder.build())
                            bundle.putParcelableArrayList("links", links)

                            addRow(rowIdx++, title, programFragment, bundle)
                        }
                        HbxMenuItem.MainMenuType.MENU_CONTINUE_WATCHING -> {
                            val title = menuItem.getName(requireActivity())
                            val settingsBundle = menuItem.settingsBundle
                            val continueWatchingFragment = ContinueWatchingAdapterFragment()
                            val bundle = Bundle()
                            if (settingsBundle != null) {
                                bundle.putAll(settingsBundle)
                            }
                            continueWatchingFragment.arguments = bundle

                            // Counted as pending like other rows; the fragment gets only the menu
                            // settings, not the rowItems and mediaQueryLink arguments that
                            // addFragmentRow adds.
                            pendingTasks++

                            childFragmentManager.beginTransaction()
                                .add(continueWatchingFragment, null)
                                .commit()
                            // Running the transaction at once ensures the fragment is added before
                            // its adapter is read below.
                            childFragmentManager.executePendingTransactions()

                            val rowAdapter = continueWatchingFragment.adapter

                            adapterClickListeners[rowAdapter] = continueWatchingFragment.clickListenerSelector

                            // This header carries no description and is built without the row
                            // index as its id.
                            val header = HeaderItem(title)
                            header.setDescription(null)

                            val listRow = ListRow(header, rowAdapter)
                            mainAdapter.set(rowIdx++, listRow)
                        }
                        else -> Log.w(TAG, "Menu item type not implemented $menuItem")
                    }
                }

                // The purchased VOD row is added after all menu rows when any series or movies
                // entry exists; purchasedOnly true restricts its filter.
                if (hasVod) {
                    addVodRow(rowIdx++, getString(R.string.general_purchased), null, true)
                }

                // Search contexts offered by the search screen: VOD only when a VOD menu exists,
                // recordings and programs in every case.
                val searchProviders = ArrayList<FilterContext>()

                if (hasVod) {
                    searchProviders.add(FilterContext.builder()
                            .title(StringService.getText(activity, R.string.general_movies))
                            .type(FilterContext.Profile.VOD)
                            .build())
                }

                searchProviders.add(FilterContext.builder()
                        .title(StringService.getText(activity, R.string.general_recordings))
                        .type(FilterContext.Profile.RECORDING)
                        .build())

                searchProviders.add(FilterContext.builder()
                        .title(StringService.getText(activity, R.string.general_programs))
                        .type(FilterContext.Profile.PROGRAM)
                        .build())

                // The listener captures this list, so search follows the menus of the latest
                // delivery.
                setOnSearchClickedListener {
                    val intent = Intent(activity, SearchActivity::class.java)
                    intent.putExtra(SearchActivity.KEY_CONTEXTS, searchProviders)
                    startActivity(intent)
                }
                // The settings row is placed last at the current rowIdx without incrementing it,
                // since nothing follows; with an empty or 404 menu it lands at index 0.
                val title = StringService.getText(requireContext(), R.string.menu_settings)
                val bundle = Bundle()
                val links = ArrayList<TVLink>()
                links.add(TVLink.builder()
                    .type(TVLink.Type.LOGOUT)
                    .title(StringService.getText(activity, R.string.login_logout))
                    .subtitle(StringService.getText(activity, R.string.login_sub_logout))
                    .image(R.drawable.tv_logout)
                    .build())
                links.add(TVLink.builder()
                    .type(TVLink.Type.SYSTEM_INFO)
                    .title(StringService.getText(activity, R.string.general_about))
                    .subtitle(StringService.getText(activity, R.string.general_sub_about))
                    .image(R.drawable.tv_info)
                    .build())
                // The explicit provider entry needs both at least one provider from the query and
                // the enable_vod_search resource flag.
                if (hasProviders) {
                    if (resources.getBoolean(R.bool.enable_vod_search)) {
                        links.add(TVLink.builder()
                            .type(TVLink.Type.EXPLICIT_PROVIDERS)
                            .title(StringService.getText(activity, R.string.general_explicit_provider))
                            .subtitle(StringService.getText(activity, R.string.general_explicit_provider_sub))
                            .image(R.drawable.tv_explicit)
                            .build())
                    }
                }
                bundle.putParcelableArrayList("links", links)
                addRow(rowIdx, title, LinkAdapterFragment(), bundle)
            }
            PROVIDERS_LOADER_ID -> {
                if (data.body == null) {
                    return
                }

                // Only MediaProvider entries count, and a body that is not a list counts as no
                // providers.
                val providers = when (val items = data.body) {
                    is List<*> -> items.filterIsInstance<MediaProvider>()
                    else -> emptyList()
                }
                hasProviders = !providers.isEmpty()

                // Menus load last whatever the provider result was, since only the settings row
                // depends on it.
                LoaderManager.getInstance(this).initLoader(MENUS_LOADER_ID, null, this)
            }
        }
    }

    /**
     * Nothing is held from the loaders beyond what was already copied into fields and rows on
     * delivery.
     */
    override fun onLoaderReset(loader: Loader<HalResponse<*>?>) {

    }

    /**
     * Shorthand for a fragment row without a header description.
     */
    private fun addRow(rowIdx: Int, title: String, fragment: AbstractAdapterFragment,
                       bundle: Bundle? = null) {
        addFragmentRow(rowIdx, title, fragment, bundle, null)
    }

    /**
     * Attaches the fragment as a headless child and counts it as pending. It passes the fragment a
     * copy of the caller's bundle with rowItems and mediaQueryLink added, and registers this class
     * as its load listener. It then maps the fragment's adapter to its click selector and sets a
     * ListRow at rowIdx, replacing any row already there.
     */
    private fun addFragmentRow(rowIdx: Int, title: String, fragment: AbstractAdapterFragment,
                               bundle: Bundle?, description: String?) {
        // Copies the bundle so the caller's bundle is left unchanged.
        val b = Bundle()
        if (bundle != null) {
            b.putAll(bundle)
        }
        b.putInt("rowItems", rowItems)
        b.putString("mediaQueryLink", queryLink!!.href)
        fragment.arguments = b
        fragment.setOnLoadListener(this)
        // Balanced by onLoad, which decrements the count when this fragment reports loading.
        pendingTasks++

        childFragmentManager.beginTransaction()
            .add(fragment, null)
            .commit()
        // Needed so the fragment is attached before its adapter and click selector are read.
        childFragmentManager.executePendingTransactions()

        val rowAdapter = fragment.adapter
        adapterClickListeners[rowAdapter] = fragment.clickListenerSelector

        // The row index is the header id, so rows can be found again by index
        val header = HeaderItem(rowIdx.toLong(), title)
        header.setDescription(description)

        val listRow = ListRow(header, rowAdapter)
        mainAdapter.set(rowIdx, listRow)
    }

    /**
     * Builds a recording-profile row limited to one channel type; catchup and RETV menus differ
     * only in channel type and title, and the single link opens a programs grid with the same
     * filter.
     */
    private fun addCatchupRow(rowIdx: Int, title: String, channelType: FilterContext.ChannelType) {
        val links = ArrayList<TVLink>()
        val filterContext = FilterContext.builder()
            .type(FilterContext.Profile.RECORDING)
            .title(title)
            .channelType(channelType)
            .build()

        val recordingsCatchupLink = TVLink.builder()
            .type(TVLink.Type.PROGRAMS_GRID)
            .title(title)
            .subtitle(StringService.getText(activity, R.string.menu_sub_catchup))
            .image(R.drawable.tv_catchup)
            .filterContext(filterContext)
            .build()

        links.add(recordingsCatchupLink)

        val bundle = Bundle()
        bundle.putSerializable("filterContext", filterContext)
        bundle.putParcelableArrayList("links", links)

        addRow(rowIdx, title, RecordingAdapterFragment(), bundle)
    }

    /**
     * Builds a VOD row whose filter carries the menu settings and the purchased-only flag, with
     * one link that opens a VOD grid using that filter; the purchased row passes null settings.
     */
    private fun addVodRow(rowIdx: Int, title: String, settingsBundle: Bundle?, purchasedOnly: Boolean) {
        val bundle = Bundle()
        val fcBuilder = FilterContext.builder()
                .title(title)
                .type(FilterContext.Profile.VOD)
                .settingsBundle(settingsBundle)
                .purchasedOnly(purchasedOnly)
        val filterContext = fcBuilder.build()

        bundle.putSerializable("filterContext", filterContext)
        val links = ArrayList<TVLink>()

        links.add(TVLink.builder()
                .type(TVLink.Type.VOD_GRID)
                .title(title)
                .subtitle(StringService.getText(activity, R.string.menu_sub_movies))
                .image(R.drawable.tv_vod)
                .filterContext(filterContext)
                .build())
        bundle.putParcelableArrayList("links", links)
        addRow(rowIdx, title, VodAdapterFragment(), bundle)
    }

    /**
     * Shared end point for the pending counter and the timeout. It cancels the timeout and starts
     * the entrance transition at most once. If nothing is selected, it sets focusedItem to the
     * first item of the first row.
     */
    private fun startEntranceIfReady() {
        handler!!.removeMessages(HANDLER_MSG_INITIAL_DATA_TIMEOUT)
        if (entranceCompleted) {
            return
        }
        entranceCompleted = true
        startEntranceTransition()

        // An empty adapter or an empty first row leaves focusedItem null.
        if (focusedItem == null && adapter.size() > 0) {
            val row = adapter.get(0) as ListRow
            val rowAdapter = row.adapter

            if (rowAdapter.size() > 0) {
                focusedItem = rowAdapter.get(0)
            }
        }
    }

    /**
     * Starts the chain with the root loader and arms the 3000 ms timeout; it needs the handler
     * created in onCreate.
     */
    fun initData() {
        handler!!.sendEmptyMessageDelayed(HANDLER_MSG_INITIAL_DATA_TIMEOUT, HANDLER_INITIAL_DATA_TIMEOUT_DELAY)
        LoaderManager.getInstance(this).initLoader(HATEOS_LOADER_ID, null, this)
    }

    /**
     * Clears the background when uri is null; otherwise it loads the image sized to the display
     * and applies it only if expectedItem is still the focused item.
     */
    private fun updateBackground(uri: Uri?, expectedItem: Any?) {
        val width = displayMetrics!!.widthPixels
        val height = displayMetrics!!.heightPixels
        val defaultBackground = ContextCompat.getDrawable(requireActivity(), R.drawable.tv_default_background)
        val blur = resources.getInteger(R.integer.tv_background_blur)

        if (uri == null) {
            backgroundManager!!.setBitmap(null)
        } else {
            // Appends the display width and the blur value from resources as query parameters on
            // the image uri.
            val url = uri.buildUpon()
                    .appendQueryParameter("width", width.toString())
                    .appendQueryParameter("blur", blur.toString())
                    .build()

            // The Glide target is sized to the display, and the default background is shown when
            // the model is null or loading fails.
            Glide.with(this)
                .load(url)
                .centerCrop()
                .fallback(defaultBackground)
                .error(defaultBackground)
                .into(object : SimpleTarget<Drawable>(width, height) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // Identity check against the item focused when the request was made. For
                        // example, if focus moves from A to B before A's image arrives, A's image
                        // is dropped so that it cannot replace B's.
                        if (focusedItem === expectedItem) {
                            backgroundManager?.setDrawable(resource)
                        }
                    }
                })
        }
    }

    /**
     * Prepares the entrance transition, attaches the background manager and reads the display size
     * that updateBackground uses.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only a fresh instance prepares the entrance transition; a restored instance skips it.
        if (savedInstanceState == null) {
            prepareEntranceTransition()
        }

        // Attached to the activity window with the default background as the theme drawable;
        // onStop releases it.
        backgroundManager = BackgroundManager.getInstance(activity).apply {
            setThemeDrawableResourceId(R.drawable.tv_default_background)
            attach(requireActivity().window)
        }

        // The display size is used both for the Glide target and for the width query parameter.
        displayMetrics = DisplayMetrics().apply {
            requireActivity().windowManager.defaultDisplay.getMetrics(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // After a confirmed logout, the device is unassigned through the root device link when
            // one exists; otherwise the user is only signed out.
            REQUEST_LOGOUT -> if (resultCode == Activity.RESULT_OK) {
                (requireActivity() as TVDataAccessActivity).apply {
                    deviceLink?.let {
                        signOutAndUnassignDevice(it)
                    } ?: run {
                        signOut()
                    }
                }
            }
        }
    }

    /**
     * Creates the handler, click map, row adapter and listeners that every later step uses, and
     * reads rowItems from resources.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = FragmentHandler(WeakReference(this))
        adapterClickListeners = HashMap()
        hasProviders = false
        rowItems = resources.getInteger(R.integer.tv_category_row_items)

        brandColor = ContextCompat.getColor(requireActivity(), R.color.tv_browse_header)
        searchAffordanceColor = ContextCompat.getColor(requireActivity(), R.color.tv_search_icon)

        badgeDrawable = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_ab_icon)
        title = StringService.getText(activity, R.string.app_name)

        mainAdapter = SparseArrayObjectAdapter(ListRowPresenter())
        // The browse adapter is mainAdapter itself, so rows set there appear directly.
        adapter = mainAdapter

        onItemViewClickedListener = ItemClickListener()
        onItemViewSelectedListener = ItemSelectionListener()

        pendingTasks = 0
    }

    /**
     * Builds the HAL request for each id. Each request relies on links stored by earlier steps:
     * media needs mediaLink, menus need menuNodeLink or menusLink, and providers need queryLink.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse<*>?> {
        val loader: Loader<HalResponse<*>?>

        when (id) {
            HATEOS_LOADER_ID -> {
                // The root request goes to the configured service url and keeps the raw
                // representation so that its links can be read.
                val builder = HalRequest.builder<ReadableRepresentation>()
                        .method(HalRequest.Method.GET)
                        .path(HttpClientHelper.getServiceUrl(requireActivity()))
                        .transform(Transform.TRANSFORM_NOOP)

                loader = builder.build().toLoader(activity) as Loader<HalResponse<*>?>
            }
            MEDIAS_LOADER_ID -> {
                val builder = HalRequest.builder<ReadableRepresentation>()
                    .method(HalRequest.Method.GET)
                    .path(mediaLink!!.href)
                    .transform(Transform.TRANSFORM_NOOP)

                loader = builder.build().toLoader(activity) as Loader<HalResponse<*>?>
            }
            MENUS_LOADER_ID -> {
                val builder = HalRequest.builder<List<HbxMenuItem>>()
                    .method(HalRequest.Method.GET)
                    .path(menuNodeLink?.href ?: menusLink!!.href)

                // With a menu node link, items are read from entries under the xrtv_menu_node
                // relation, each built by the constructor transform, and that loader is returned
                // directly; otherwise the generic list transform for HbxMenuItem is used.
                val transform = if (menuNodeLink != null) {
                    return GenericConstructorTransform(HbxMenuItem::class.java).let { t ->
                        builder.transform(GenericListTransform<HbxMenuItem>(getString(R.string.xrtv_menu_node), t))
                            .build().toLoader(activity) as Loader<HalResponse<*>?>
                    }
                } else {
                    GenericTransformFactory(requireActivity())
                        .getListTransformForClass(HbxMenuItem::class.java)
                }

                loader = builder.transform(transform)
                        .build().toLoader(activity) as Loader<HalResponse<*>?>
            }
            PROVIDERS_LOADER_ID -> {
                // Queries for the first page of at most 10 content providers, in full view, that
                // must be rated explicit; only whether the result is empty is used afterwards.
                val filter = MediaQueryFilter()
                    .addProfile(MediaProfileTerm.CONTENT_PROVIDER)
                    .setPage(1)
                    .setLimit(10)
                    .setView(MediaQueryFilter.MediaView.FULL)
                    .addTerm(RatingTerm.EXPLICIT, Logic.MUST)

                val builder = HalRequest.builder<List<MediaProvider>>()
                        .method(HalRequest.Method.POST)
                        .path(queryLink!!.href)
                        .body(filter)
                        .transform(HalResourceTransformFactory(requireActivity())
                                .getListTransformForClass(MediaProvider::class.java))

                loader = builder.build().toLoader(activity) as Loader<HalResponse<*>?>
            }
            else -> throw IllegalStateException("Loader id is not handled")
        }

        return loader
    }

    /**
     * Called by each row fragment once it has loaded; removing the listener makes each fragment
     * count only once, and the entrance starts when the count reaches zero.
     */
    override fun onLoad(fragment: AbstractAdapterFragment) {
        fragment.setOnLoadListener(null)

        if (--pendingTasks == 0) {
            Log.i(TAG, "All tasks completed")

            startEntranceIfReady()
        }
    }

    private val appViewModel: AppViewModel by inject()

    /**
     * Header ids, which are row indexes, of recording rows; cleared and refilled on each menus
     * build.
     */
    private var recordingFragmentIds = ArrayList<Long>()

    /**
     * Recording-limit collector; it is cancelled and relaunched on each resume so that only one
     * collector runs.
     */
    private var recordingLimitJob: Job? = null

    override fun onResume() {
        super.onResume()

        recordingLimitJob?.cancel()
        // launchWhenResumed suspends collection whenever the fragment is not resumed.
        recordingLimitJob = lifecycleScope.launchWhenResumed {
            appViewModel.recordingLimitFlow.collect { status ->
                val recordingLimitDescription = appViewModel.recordingLimitDescription

                // Scans rows by position and updates each header whose id is in
                // recordingFragmentIds.
                for (idx in 0 until mainAdapter.size()) {
                    val row = mainAdapter.get(idx) as ListRow
                    if (recordingFragmentIds.contains(row.headerItem.id)) {
                        row.headerItem.description = recordingLimitDescription
                    }
                }
            }
        }
    }

    /**
     * Removes pending messages so that no background change or forced entrance runs after stop,
     * then releases the background manager.
     */
    override fun onStop() {
        super.onStop()

        handler?.apply {
            removeMessages(HANDLER_MSG_BACKGROUND)
            removeMessages(HANDLER_MSG_INITIAL_DATA_TIMEOUT)
        }

        backgroundManager?.apply {
            release()
        }
    }

}
