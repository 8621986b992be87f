/*
 * Shows a horizontally paged strip of promoted media items, with page-indicator dots and a blurred
 * backdrop image for the selected item behind it. `init` builds a `PromoViewPagerAdapter`, either
 * at once or once the root view is attached to a window. It then starts one HAL media query, or
 * three when the demo-filter resource flag is set, and hands the same adapter to every query task.
 * Each finished task reports back through `onAsyncHALContentTaskDone`, which marks its slot in
 * `loadedFlags`. Only when no slot is still false does that method bind the adapter to the pager,
 * rebuild the dots and select page 0. Page selection then updates the dots and loads the
 * background image, and screen-width dependent padding is recomputed in `onCreate` and on
 * configuration changes.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.PromoViewPagerAdapter
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.ListTransform
import fi.lanrovia.hbx.api.provider.HbxItem

class PromoViewPagerComponent : ComponentFragmentBase(), ViewPager.OnPageChangeListener {
    /**
     * Assigned in `onCreateView`, so every method that touches it requires the view to have been
     * created first.
     */
    private lateinit var viewPager: ViewPager

    private lateinit var backgroundImage: ImageView
    /**
     * Number of adapter items counted at the last full bind; it bounds the dot loop in
     * `onPageSelected` and stays 0 until that bind happens.
     */
    private var promoCount: Int = 0
    /**
     * One indicator view per promo item, rebuilt on every full bind so that its size always
     * matches `promoCount`.
     */
    private lateinit var dots: ArrayList<View>
    /**
     * Left and right pager padding that centres one promo and leaves the neighbouring pages
     * visible; computed in `updateDimensions`.
     */
    private var horizontalPadding: Int = 0

    /**
     * These three fetchers are created in `onCreate` and must exist before `init` or `startTask`
     * runs. The promo fetcher serves both the adapter and each query task, the channel fetcher
     * serves the adapter's channel icons, and the background fetcher serves the blurred backdrop.
     */
    private lateinit var promoImageFetcher: ImageFetcher
    private lateinit var channelImageFetcher: ImageFetcher
    private lateinit var backgroundImageFetcher: ImageFetcher

    /**
     * Stays null until `init` runs, and is replaced each time `init` (or its attach listener)
     * runs.
     */
    private var promoAdapter: PromoViewPagerAdapter? = null

    /**
     * Pixel sizes read from dimension resources; `promoHeight` is read in `updateDimensions` and
     * also sizes the promo image fetcher.
     */
    private var promoWidth: Int = 0
    private var promoHeight: Int = 0
    private var backgroundHeight: Int = 0

    /**
     * Picks the item layout by media class: VoD items use `promo_vod`, recordings and programs
     * share `promo_program`, and any other class falls back to `media_item`.
     */
    private val mediaLayoutSelector =
        MediaLayoutSelector(R.layout.media_item)
            .addClassView(VodMedia::class.java, R.layout.promo_vod)
            .addClassView(RecordingProgramMedia::class.java, R.layout.promo_program)
            .addClassView(ProgramMedia::class.java, R.layout.promo_program)

    // Initially set flag for each adapter to false and
    // do not bind the adapter until all adapters have been filled with data
    private var loadedFlags: MutableList<Boolean> = mutableListOf()

    override fun init() {
        super.init()
        // Creating the adapter needs an attached view. If the view is not yet attached, the `else`
        // branch defers the same setup to the attach callback.
        if (ViewCompat.isAttachedToWindow(mView)) {
            promoAdapter = PromoViewPagerAdapter(requireContext())
            promoAdapter?.let { promoAdapter ->
                promoAdapter.initAdapter(mediaLayoutSelector, promoImageFetcher)
                promoAdapter.channelImageFetcher = channelImageFetcher

                // use predefined filters for this view pager
                lifecycleScope.launchWhenStarted {
                    // Main query: full-view VoD items, narrowed only by whichever optional
                    // component settings are present.
                    val mediaQueryFilter = MediaQueryFilter()
                    mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                    mediaQueryFilter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                    // set category if listed in selected categories
                    if (mComponent.settingsMap.containsKey("selectedCategories")) {
                        val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                        val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                        mediaQueryFilter.addTerm(categoryTerm)
                    }
                    if (mComponent.settingsMap.containsKey("selectedProviders")) {
                        val selectedProvidersSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedProviders"] as String, "pv-")
                        val providerTerm = ProviderTerm.of(selectedProvidersSet)
                        mediaQueryFilter.addTerm(providerTerm)
                    }
                    // With no `order` setting, no order term is added and the server's default
                    // ordering applies.
                    if (mComponent.settingsMap.containsKey("order")) {
                        val selectedOrderValue = mComponent.settingsMap["order"] as String
                        val orderTerm = OrderTerm.of(selectedOrderValue)
                        mediaQueryFilter.addTerm(orderTerm)
                    }

                    // Task id 0 maps to `loadedFlags[0]`, so the ids passed here must match the
                    // flag indexes set below.
                    startTask(mediaQueryFilter, promoAdapter, 0, mHalResourceTransformFactory.getListTransformForClass(VodMedia::class.java))
                }
                // Extra queries for programs (id 1) and recordings (id 2), each capped at 10 items
                // and filtered only by category, not by provider or order settings.
                if (resources.getBoolean(R.bool.uses_demo_filters_in_promo_view_pager)) {
                    lifecycleScope.launchWhenStarted {
                        val mediaQueryFilter = MediaQueryFilter()
                        mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                        mediaQueryFilter.setProfile(MediaProfileTerm.PROGRAM)
                        // Programs are ordered by the `OLDEST` term's `term` value, while the
                        // recording query below passes `OrderTerm.LATEST.toString()`.
                        mediaQueryFilter.setOrderByTerm(OrderTerm.OLDEST.term)
                        mediaQueryFilter.setLimit(10)
                        // set category if listed in selected categories
                        if (mComponent.settingsMap.containsKey("selectedCategories")) {
                            val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                            val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                            mediaQueryFilter.addTerm(categoryTerm)
                        }
                        startTask(
                            mediaQueryFilter,
                            promoAdapter,
                            1,
                            mHalResourceTransformFactory.getListTransformForClass(ProgramMedia::class.java)
                        )
                    }
                    lifecycleScope.launchWhenStarted {
                        val mediaQueryFilter = MediaQueryFilter()
                        mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                        mediaQueryFilter.setProfile(MediaProfileTerm.RECORDING)
                        mediaQueryFilter.setOrderByTerm(OrderTerm.LATEST.toString())
                        mediaQueryFilter.setLimit(10)
                        // set category if listed in selected categories
                        if (mComponent.settingsMap.containsKey("selectedCategories")) {
                            val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                            val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                            mediaQueryFilter.addTerm(categoryTerm)
                        }
                        startTask(
                            mediaQueryFilter,
                            promoAdapter,
                            2,
                            mHalResourceTransformFactory.getListTransformForClass(RecordingProgramMedia::class.java)
                        )
                    }
                    // VoD, program and recording loading flags are used
                    loadedFlags = mutableListOf(false, false, false)
                } else {
                    // only VoD loading flag is used
                    loadedFlags = mutableListOf(false)
                }
            }
            // Ends `init` here so the attach-listener branch cannot also run.
            return
        } else {
            // Waits for the first attach and then repeats the same adapter and query setup as the
            // attached branch above.
            mView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // Removing the listener first makes the setup run only once, even if the view
                    // is later detached and attached again.
                    mView.removeOnAttachStateChangeListener(this)
                    promoAdapter = PromoViewPagerAdapter(requireContext())
                    promoAdapter?.let { promoAdapter ->
                        promoAdapter.initAdapter(mediaLayoutSelector, promoImageFetcher)
                        promoAdapter.channelImageFetcher = channelImageFetcher

                        // use predefined filters for this view pager
                        lifecycleScope.launchWhenStarted {
                            val mediaQueryFilter = MediaQueryFilter()
                            mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                            mediaQueryFilter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                            // set category if listed in selected categories
                            if (mComponent.settingsMap.containsKey("selectedCategories")) {
                                val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                                val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                                mediaQueryFilter.addTerm(categoryTerm)
                            }
                            if (mComponent.settingsMap.containsKey("selectedProviders")) {
                                val selectedProvidersSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedProviders"] as String, "pv-")
                                val providerTerm = ProviderTerm.of(selectedProvidersSet)
                                mediaQueryFilter.addTerm(providerTerm)
                            }
                            if (mComponent.settingsMap.containsKey("order")) {
                                val selectedOrderValue = mComponent.settingsMap["order"] as String
                                val orderTerm = OrderTerm.of(selectedOrderValue)
                                mediaQueryFilter.addTerm(orderTerm)
                            }
                            startTask(mediaQueryFilter, promoAdapter, 0, mHalResourceTransformFactory.getListTransformForClass(VodMedia::class.java))
                        }
                        if (resources.getBoolean(R.bool.uses_demo_filters_in_promo_view_pager)) {
                            lifecycleScope.launchWhenStarted {
                                val mediaQueryFilter = MediaQueryFilter()
                                mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                                mediaQueryFilter.setProfile(MediaProfileTerm.PROGRAM)
                                mediaQueryFilter.setOrderByTerm(OrderTerm.OLDEST.term)
                                mediaQueryFilter.setLimit(10)
                                // set category if listed in selected categories
                                if (mComponent.settingsMap.containsKey("selectedCategories")) {
                                    val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                                    val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                                    mediaQueryFilter.addTerm(categoryTerm)
                                }
                                startTask(
                                    mediaQueryFilter,
                                    promoAdapter,
                                    1,
                                    mHalResourceTransformFactory.getListTransformForClass(ProgramMedia::class.java)
                                )
                            }
                            lifecycleScope.launchWhenStarted {
                                val mediaQueryFilter = MediaQueryFilter()
                                mediaQueryFilter.setView(MediaQueryFilter.MediaView.FULL)
                                mediaQueryFilter.setProfile(MediaProfileTerm.RECORDING)
                                mediaQueryFilter.setOrderByTerm(OrderTerm.LATEST.toString())
                                mediaQueryFilter.setLimit(10)
                                // set category if listed in selected categories
                                if (mComponent.settingsMap.containsKey("selectedCategories")) {
                                    val selectedCategoriesSet = HbxItem.collectionStringToArrayWithOptionalPrefix(mComponent.settingsMap["selectedCategories"] as String, "ct-")
                                    val categoryTerm = CategoryTerm.of(selectedCategoriesSet)
                                    mediaQueryFilter.addTerm(categoryTerm)
                                }
                                startTask(
                                    mediaQueryFilter,
                                    promoAdapter,
                                    2,
                                    mHalResourceTransformFactory.getListTransformForClass(RecordingProgramMedia::class.java)
                                )
                            }
                            // VoD, program and recording loading flags are used
                            loadedFlags = mutableListOf(false, false, false)
                        } else {
                            // only VoD loading flag is used
                            loadedFlags = mutableListOf(false)
                        }
                    }
                }
                // Detaching needs no handling, because the listener is already gone after the
                // first attach.
                override fun onViewDetachedFromWindow(view: View) {
                    // nop
                }
            })
        }
    }

    /**
     * Returns false when nothing was applied: no response body, no activity, or a fragment being
     * removed. It returns true once the result is recorded, whether or not the pager was bound
     * yet.
     */
    override fun onAsyncHALContentTaskDone(taskId: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {
        super.onAsyncHALContentTaskDone(taskId, result, response)
        response.body?.let {
            activity?.let { activity ->
                if (isRemoving) {
                    return false
                }
                // Ids other than 0, 1 and 2 leave all flags unchanged, but still go through the
                // all-loaded check below.
                when (taskId) {
                    0 -> loadedFlags[0] = true
                    1 -> loadedFlags[1] = true
                    2 -> loadedFlags[2] = true
                    else -> {
                        // nop
                    }
                }
                // With three queries, the first two callbacks stop here; only the last one to
                // arrive goes on to bind, whichever order they finish in.
                if (loadedFlags.contains(false)) {
                    // we do not bind the adapter to the ViewPager until all the data have been loaded
                    return true
                }
                (result as PromoViewPagerAdapter).let { adapter ->
                    if (viewPager.adapter != adapter) {
                        // Bind only when the adapter differs, so an existing binding is not reset
                        // by a repeated callback.
                        viewPager.adapter = adapter
                    }
                    // Tells the pager about items added by all tasks, because binding alone does
                    // not cover an adapter that was already set.
                    adapter.notifyDataSetChanged()
                    promoCount = adapter.count
                    // Dots are rebuilt from scratch; clearing the container stops a second full
                    // bind from stacking another set of views.
                    dots = ArrayList()
                    val container = mView.findViewById<LinearLayout>(R.id.dots)
                    if (container.childCount > 0) {
                        container.removeAllViews()
                    }
                    // Creates one styled `FrameLayout` per item, with 10 px margins on every side.
                    // For example, 5 items give 5 dots, with index 0 selected below.
                    for (i in 0 until promoCount) {
                        val dot = FrameLayout(
                            requireContext(),
                            null,
                            0,
                            R.style.Dot
                        )
                        dot.apply {
                            val params = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            params.setMargins(10, 10, 10, 10)
                            container.addView(this, params)
                        }
                        dots.add(dot)
                    }
                    // With zero items, no page is selected, so the background keeps whatever it
                    // last showed.
                    if (promoCount > 0) {
                        onPageSelected(0)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Needs a bound `PromoViewPagerAdapter` and a `dots` list holding at least `promoCount`
     * entries; both are guaranteed only after the full bind in `onAsyncHALContentTaskDone`.
     */
    override fun onPageSelected(i: Int) {
        // Exactly one dot ends up selected: the one whose index equals the new page.
        for (counter in 0 until promoCount) {
            dots[counter].isSelected = counter == i
        }
        // Image choice: take the first image, let any poster (either profile) replace it, and let
        // the first backdrop win and stop the scan. For example, [thumb, poster, backdrop] gives
        // the backdrop, [thumb, poster] gives the poster, and [thumb, other] gives the thumb.
        var image: ImageMedia? = null
        val adapter = viewPager.adapter as PromoViewPagerAdapter
        // prefer a backdrop image, then a poster, else the first image
        for (imageMedia in adapter.getMediaItem(i).images) {
            if (image == null || imageMedia.profileString == ImageMedia.PROFILE_STRING_POSTER || imageMedia.profileString == ImageMedia.PROFILE_STRING_POSTER_V2) {
                image = imageMedia
            }
            if (imageMedia.profileString == ImageMedia.PROFILE_STRING_BACKDROP) {
                image = imageMedia
                break
            }
        }

        if (image != null) {
            try {
                // Requests a small 120x120 uniform variant with blur 75 by appending query
                // parameters to the image's own link.
                val uri = Uri.parse(image.imageLinkHref).buildUpon()
                    .appendQueryParameter("width", "120")
                    .appendQueryParameter("height", "120")
                    .appendQueryParameter("uniform", "true")
                    .appendQueryParameter("blur", "75")
                    .build()
                // The `false` flag is passed straight to the fetcher's `loadImage` along with the
                // backdrop view.
                backgroundImageFetcher.loadImage(uri.toString(), backgroundImage, false)
            } catch (ex: java.lang.Exception) {
                Log.e((TAG), "Exception while building URI ( image href was " +
                    "${image.imageLinkHref} ).", ex)
                // When URI building throws, the failure is logged and the background is cleared,
                // so an image from the previous page does not linger.
                backgroundImage.setImageResource(android.R.color.transparent)
            }
        } else {
            // Items without any images also clear the background.
            backgroundImage.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * `taskId` and the adapter go into the task, which later returns them to
     * `onAsyncHALContentTaskDone` as `taskId` and `result`.
     */
    private fun startTask(
        mediaQueryFilter: MediaQueryFilter,
        promoAdapter: PromoViewPagerAdapter?,
        taskId: Int,
        listTransformForClass: ListTransform<out HalResource>
    ) {
        // `requireContext()` throws if the fragment has no context, so this must only run while it
        // is attached.
        requireContext().let { context ->
            val task =
                RRAsyncHALContentTask(this, taskId, listTransformForClass, promoAdapter)
            task.imageFetcher = promoImageFetcher
            // When the resource flag is set, every query, including program and recording ones,
            // gets the `open service` access term with `should` before the filter is handed to the
            // task.
            if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                mediaQueryFilter.setAccessTerm("open service", "should")
            }
            task.setFilter(mediaQueryFilter)
            // Runs on the shared thread-pool executor so that the up to three queries can proceed
            // in parallel instead of one after another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(context))
        }
    }


    /**
     * Leaves all dimensions untouched when there is no activity, for example before attach.
     */
    private fun updateDimensions() {
        val activity = activity ?: return
        val dm = DisplayMetrics()
        // Reads the current display width in pixels into `dm`.
        activity.windowManager?.defaultDisplay?.getMetrics(dm)
        val res = resources

        promoWidth = res.getDimensionPixelSize(R.dimen.promo_width)
        promoHeight = res.getDimensionPixelSize(R.dimen.promo_height)

        val margin = res.getDimensionPixelSize(R.dimen.promo_margin)
        // For example, a width of 1080 px, a promo width of 800 and a margin of 20 give (1080 -
        // 800) / 2 - 20 = 120 px on each side. The result goes negative when the promo is wider
        // than the screen.
        horizontalPadding = (dm.widthPixels - promoWidth) / 2 - margin
    }

    /**
     * Scroll-state and scroll-offset events are not used; only page selection drives the dots and
     * background.
     */
    override fun onPageScrollStateChanged(i: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Width changes on rotation, so padding is recomputed and pages are re-laid out to stay
     * centred.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Bracketing with `startUpdate`/`finishUpdate` around the change lets the adapter treat
        // the padding change and refresh as one update on the root view. The `?.` calls skip this
        // when no adapter is bound yet.
        viewPager.adapter?.startUpdate(mView as ViewGroup)

        updateDimensions()
        viewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        viewPager.adapter?.notifyDataSetChanged()

        viewPager.adapter?.finishUpdate(mView as ViewGroup)
    }

    /**
     * Runs before `onCreateView` and `init`, so the padding and image fetchers they use are ready
     * in time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before the view is created, since `onCreateView` applies `horizontalPadding`.
        updateDimensions()

        // The background fetcher is sized from the promo height, so the backdrop matches the
        // strip's height.
        backgroundHeight = resources.getDimensionPixelSize(R.dimen.promo_height)
        val channelIconSize = resources.getDimensionPixelSize(R.dimen.square_channel_icon_size)

        backgroundImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), backgroundHeight)
        // A width of 0 is passed together with `promoHeight`, so promos are requested by height
        // only.
        promoImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), 0, promoHeight)
        promoImageFetcher.setLoadingImage(R.drawable.transparent_background)
        // Channel icons are square, so the same size is used for both sides.
        channelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), channelIconSize, channelIconSize)
        channelImageFetcher.setLoadingImage(R.drawable.transparent_background)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflates into `mView` without attaching, so `init` may later find it not yet attached
        // and defer to the listener.
        mView = inflater.inflate(R.layout.component_promo, container, false)

        viewPager = mView.findViewById(R.id.promo_content_view_pager)
        // Saving is disabled, so the pager does not restore its own state on recreation; content
        // comes from fresh queries.
        viewPager.isSaveEnabled = false
        // Turning off clipping lets neighbouring pages draw inside the side padding, so they peek
        // in beside the centred promo.
        viewPager.clipToPadding = false
        // Uses the padding computed in `onCreate`; a later configuration change recomputes it.
        viewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        // This fragment is the page-change listener, so `onPageSelected` also fires on user
        // swipes, not only from the bind.
        viewPager.addOnPageChangeListener(this)

        backgroundImage = mView.findViewById(R.id.iv_promo_fragment_bg)

        return mView
    }

    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        private val TAG = PromoViewPagerComponent::class.java.simpleName
    }
}
