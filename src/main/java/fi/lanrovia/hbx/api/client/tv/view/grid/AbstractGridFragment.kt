/*
 * Base for the TV grid screens: in onCreate it turns the fragment arguments into the grid's title,
 * filter context, presenter, column count and search button. On each start it attaches the
 * activity's shared background and sizes it to the display. Subclasses supply the click selector
 * and the search listener, which onCreate reads once and only after filterContext is set, so a
 * subclass getter may use filterContext.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.VerticalGridPresenter
import androidx.loader.app.LoaderManager
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.presenter.CustomGridPresenter
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractGridFragment : VerticalGridSupportFragment(), KoinComponent {
    private lateinit var backgroundManager: BackgroundManager
    private lateinit var displayMetrics: DisplayMetrics
    val appViewModel by inject<AppViewModel>()
    /**
     * Initialised in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var filterContext: FilterContext

    abstract val itemClickListenerSelector: ClickListenerSelector
    abstract val onSearchClickedListener: View.OnClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable verbose Loader debug logging
        LoaderManager.enableDebugLogging(true)

        // The entrance transition is only prepared on a fresh creation, not when the fragment is
        // restored from saved state.
        if (savedInstanceState == null) prepareEntranceTransition()

        // Arguments are required; a fragment created without them fails here rather than later on
        // missing keys.
        val arguments = if (arguments != null) requireArguments() else throw IllegalStateException("Arguments was null")

        filterContext = (arguments.getSerializable(KEY_FILTER_CONTEXT) as? FilterContext) ?: FilterContext.DEFAULT_CONTEXT
        title = arguments.getString(KEY_TITLE)
        searchAffordanceColor = ContextCompat.getColor(requireActivity(), R.color.tv_search_icon)

        val style = arguments.getInt(KEY_STYLE, 0)
        val columns = arguments.getInt(KEY_COLUMNS, resources.getInteger(R.integer.tv_grid_columns))

        // A style of 0, which is also the value when KEY_STYLE is absent, keeps the stock
        // VerticalGridPresenter; any other value is passed to CustomGridPresenter.
        gridPresenter = if (style != 0) CustomGridPresenter(style)
        else VerticalGridPresenter()

        gridPresenter.numberOfColumns = columns
        onItemViewClickedListener = itemClickListenerSelector

        // Search stays on unless the arguments explicitly set KEY_ENABLE_SEARCH to false.
        if (arguments.getBoolean(KEY_ENABLE_SEARCH, true)) {
            setOnSearchClickedListener(onSearchClickedListener)
        }
    }

    override fun onStart() {
        super.onStart()

        // The BackgroundManager belongs to the activity, so the theme drawable is set and the
        // window attached only the first time; later starts reuse it.
        backgroundManager = BackgroundManager.getInstance(requireActivity()).also {
            if (!it.isAttached) {
                it.setThemeDrawableResourceId(R.drawable.tv_default_background)
                it.attach(requireActivity().window)
            }
        }

        displayMetrics = DisplayMetrics().also {
            val display: Display = requireActivity().windowManager.defaultDisplay
            display.getMetrics(it)
        }

        AndroidTvUtil.setBackground(requireContext(), backgroundManager, null, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_STYLE = "style"
        const val KEY_COLUMNS = "columns"
        const val KEY_ENABLE_SEARCH = "enableSearch"
    }
}
