/*
 * Shows the home screen: each handled intent mounts a ComponentFragment built from mComponents, if
 * present, into the widget container, then starts an async HAL content task with ID 0. When that
 * task reports success, the callback starts the EPG "now" fetch and initializes the fragment, so
 * widgets load only after the base data arrives. onCreate picks a translucent overlay look when
 * the launch intent's first widget is a promo component, and otherwise aligns content to the top
 * guideline. Both layouts get swipe refresh, and the options menu adds search that collapses after
 * a suggestion click or a submitted query.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SearchView
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import fi.lanrovia.hbx.api.client.util.Direction
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.setupGuideline
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxComponent

class HomeActivity : DataAccessActivity() {

    companion object {
        val TAG = HomeActivity::class.java.simpleName
    }

    /**
     * Set in handleIntent and read by the task callback and the refresh lambda, which both do
     * nothing while it is still null.
     */
    private var widgetFragment: Fragment? = null

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        mComponents?.also { components ->
            widgetFragment = ComponentFragment.newInstance(components)
            // commitNow attaches the fragment synchronously, so it exists before the HAL task
            // started below can complete and call init on it.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_widget_container, widgetFragment!!)
                .commitNow()
        }

        //
        // Now that we already have started up the widgets we can execute
        // the extra async initialization tasks:
        //
        AsyncHALContentTask(this as Context, 0)
            .execute(HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))
    }

    /**
     * Figures out if the caller desires us to start up with the list of widgets identified
     * with 'eWidget.COMPONENT_PROMO'.
     */
    private val isPromoActivity: Boolean
        get() {
            // A missing bundle, missing key or non-list value all end as an empty list; e.g.
            // [plain object, promo component] filters to [promo component].
            val bundle: Bundle? = intent.getBundleExtra("activity_settings_array")
            val widgetsExtra = bundle?.get("activity_widgets")
            val widgets = widgetsExtra?.let {
                if (widgetsExtra is List<*>) {
                    if (widgetsExtra.all { it is HbxComponent }) {
                        widgetsExtra
                    } else {
                        widgetsExtra.filterIsInstance<HbxComponent>()
                    }
                } else {
                    emptyList()
                }
            } ?: emptyList()

            // Only the first component decides; an empty list gives false.
            return (0 < widgets.size &&
                    (widgets[0] as HbxComponent).type == HbxComponent.eWidget.COMPONENT_PROMO)
        }

    override fun initData() {}

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // For task 0 a false base result returns early, skipping the EPG fetch and fragment init;
        // any other task ID just passes the base result through.
        val r = super.onAsyncHALContentTaskDone(taskID, result, response)

        if (taskID == 0) {
            if (!r)
                return false
            EPGService.runFetchProgramsNowData(this)
            (widgetFragment as? ComponentFragment)?.init()
            return r
        }
        return r
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate because the window feature and theme must be set before the
        // base class creates its window and content.
        var isPromo = isPromoActivity

        if (isPromo) {
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
            setTheme(R.style.Theme_Translucent)
            mSystemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }

        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.enable_cast) && null == mCastContext) {
            //
            // Casting is enabled but no cast context is available:
            // show the finishing layout and stop here.
            //
            setContentView(R.layout.activity_main_finishing)
            return
        }

        showWaitSpinner = true
        setContentView(R.layout.activity_main)

        // Promo screens fade on scroll, the rest align to the top guideline; both refresh the
        // current widget fragment on swipe, or do nothing if none exists yet.
        val scrollDelegate = OnScrollDelegate(this)
        if (isPromo) {
            scrollDelegate.setUpScrollFade()
        } else {
            setupGuideline(R.id.container, R.id.top_guideline, Direction.TOP)
        }
        scrollDelegate.setUpSwipeRefresh {
            Log.i(BaseAppCompatActivity.TAG, "Refreshing")
            widgetFragment?.also {
                scrollDelegate.refreshView(it)
            }
        }

        setScrollActivityDelegate(scrollDelegate)

        setupGuideline(R.id.container, R.id.bottom_guideline, Direction.BOTTOM)

        if (resources.getBoolean(R.bool.show_logo_on_home_page)) {
            //
            // Display the logo in the action bar on the home page.
            //
            supportActionBar?.setDisplayOptions(
                ActionBar.DISPLAY_USE_LOGO or ActionBar.DISPLAY_SHOW_HOME or ActionBar.DISPLAY_HOME_AS_UP
            )

            val actionBar: ViewGroup = window.decorView.findViewById(androidx.appcompat.R.id.action_bar)
            // Walks only the direct children of the action bar; ImageButton is excluded because it
            // is also an ImageView, which leaves just the logo image to resize.
            for (view in actionBar) {
                //
                // Let the logo image keep its aspect ratio:
                //
                if (view is ImageView && view !is ImageButton) {
                    view.adjustViewBounds = true
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //
        // Inflate the menu; this adds items to the action bar if it is present.
        //
        menuInflater.inflate(R.menu.search_menu, menu)

        with(searchFunctions) {
            setupSearch(this@HomeActivity, menu)
            // Set after setupSearch, so suggestions cover both programs and VOD.
            suggestionsDomain = AutoCompleteViewModel.SuggestionsDomain.PROGRAMS_AND_VOD

            //
            // We will need access to the menu-item that holds the searchView
            // in order to close it after search as completed:
            //
            val searchItem = getSearchView(menu)
            getSearchActionView(menu)
                .setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                    override fun onSuggestionClick(position: Int): Boolean {
                        searchItem.collapseActionView()
                        // Returning false lets SearchView still handle the click the default way
                        // after the item collapses.
                        return false
                    }

                    override fun onSuggestionSelect(position: Int): Boolean {
                        return false
                    }
                })


            //
            // Add a simple lambda handler to make sure we deactivate the search
            // field after the search button has been pushed or "enter" has been
            // pressed on keyboard:
            //
            lifecycleScope.launchWhenCreated {
                // Each submitted query string collapses the search item; the text itself is not
                // used here.
                querySubmitFlow.collect(QuerySubmitCollector(searchItem))
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        // Checked before super.onResume so the action bar background is reset for promo screens
        // before the base resume logic runs.
        if (isPromoActivity) {
            getScrollActivityDelegate()?.resetActionbarBackground()
        }

        super.onResume()

        setCurrentScreenName("Home")

        if (resources.getBoolean(R.bool.show_logo_on_home_page)) {
            // An empty title leaves only the logo showing in the action bar.
            supportActionBar?.title = ""
        }
    }

    override fun restoreActionBar() {}
}
