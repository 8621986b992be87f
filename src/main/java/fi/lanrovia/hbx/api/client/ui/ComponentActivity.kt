/*
 * Builds the component screen from the inherited mComponents list and starts loading its content.
 * onCreate picks the layout, sets the container's guidelines and shows a ComponentFragment.
 * onPostCreate (only when logged in) and onNewIntent then call initData, which starts an
 * AsyncHALContentTask and initialises the fragment. The componentFragment field links these paths.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatDelegate
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import fi.lanrovia.hbx.api.client.util.Direction
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.setupGuideline
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxComponent

class ComponentActivity
    : DataAccessActivity()
{
    companion object {
    }

    var componentFragment : ComponentFragment? = null

    fun showComponentFragment()
    {
        val comp = mComponents
        if(comp != null) {
            // A null or empty list leaves the previous fragment in place and componentFragment
            // unchanged.
            if (!comp.isEmpty()) {
                val componentFragment =
                    ComponentFragment.newInstance(comp)
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_widget_container, componentFragment)
                    .commitAllowingStateLoss()
                this.componentFragment = componentFragment
            }
            // Runs the queued replace at once, so the new fragment is attached before initData
            // calls init on it.
            supportFragmentManager.executePendingTransactions()
        }
    }

    override fun initData() {
        val task = AsyncHALContentTask(this as Context, 0)
        task.execute(HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))
        // Skipped when no fragment has been created, for example when mComponents was empty.
        componentFragment?.init()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {

        // AppCompat requires window features to be requested before super.onCreate and
        // setContentView.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

        super.onCreate(savedInstanceState)

        // Cast is enabled but its context is missing
        if (resources.getBoolean(R.bool.enable_cast) && mCastContext == null) {
            // Returning early skips guideline setup and fragment creation, so componentFragment
            // stays null.
            setContentView(R.layout.activity_main_finishing)
            return
        }

        showWaitSpinner = true
        setContentView(R.layout.activity_main)

        val firstComponentType = mComponents?.firstOrNull()?.type
        // A promo as the first component aligns the container top to promo_guideline instead of
        // top_guideline.
        val topLeadInId = if(firstComponentType == HbxComponent.eWidget.COMPONENT_PROMO) {
                R.id.promo_guideline
            } else
            R.id.top_guideline

        setupGuideline(R.id.container, topLeadInId, Direction.TOP)
        setupGuideline(R.id.container, R.id.bottom_guideline, Direction.BOTTOM)

        showComponentFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        searchFunctions.setupSearch(this, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        // The intent is handled first so the rebuilt fragment and reload use its data.
        handleIntent(intent)
        showComponentFragment()
        initData()
    }

    override fun onPostCreate(savedInstanceState: Bundle?)
    {
        super.onPostCreate(savedInstanceState)
        if(appViewModel.isLoggedIn) {
            initData()
        }
    }

    override fun onResume()
    {
        super.onResume()
        setCurrentScreenName("Component")
    }

}
