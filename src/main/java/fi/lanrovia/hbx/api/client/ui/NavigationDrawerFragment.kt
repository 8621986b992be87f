/*
 * Hosts the navigation drawer's menu list and ties it to the drawer layout, the toolbar toggle and
 * the options menu. onAttach requires a host that implements NavigationDrawerCallbacks and is a
 * DataAccessActivity. onCreate builds the image fetcher and collects the menu view model's flow,
 * swapping in a fresh adapter on each emission. setUp must be called by the host after the view
 * exists to wire the DrawerLayout and toggle. The drawer's open state then drives which options
 * menu is shown.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.listeners.DrawerItemClickListener
import app.ui.MediaBundleCreator
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.MenuItemArrayAdapter
import fi.lanrovia.hbx.api.client.models.MenuViewModel
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import runnables.UpdateProgramRunnable
import org.koin.android.ext.android.inject

/**
 * The fields drawerToggle, drawerLayout and listView stay null until setUp or onCreateView assign
 * them, so every use goes through a null check.
 */
open class NavigationDrawerFragment : DataAccessFragment() {
    var callbacks : NavigationDrawerCallbacks? = null
    var drawerToggle : ActionBarDrawerToggle? = null
    var drawerLayout : DrawerLayout? = null
    var listView : ListView? = null
    lateinit var mFragmentContainerView : View
    lateinit var mImageFetcher: ImageFetcher
    private var wasRestored = false
    /**
     * Persisted under "navigation_drawer_learned". Once true, the drawer is no longer opened
     * automatically on start.
     */
    private var drawerLearned = false
    private var iconSize = 0

    /**
     * Null until the menu state flow emits its first list.
     */
    private var menuAdapter: MenuItemArrayAdapter? = null

    private val menuViewModel: MenuViewModel by inject()

    private var indicatorEnabled = true
    fun getDrawerIndicatorEnabled(): Boolean {
        return indicatorEnabled
    }

    /**
     * The flag is recorded even while drawerToggle is still null, so the getter reports the
     * requested state before setUp has run.
     */
    fun setDrawerIndicatorEnabled(enabled:Boolean){
        drawerToggle?.isDrawerIndicatorEnabled = enabled
        indicatorEnabled = enabled
    }

    /**
     * Requires the menu flow to have emitted at least once, since menuAdapter is dereferenced with
     * !!. Out-of-range positions, e.g. -1 or count, return null.
     */
    fun getMenuItemAt(position: Int): HbxMenuItem? {
        if (position >= 0 && position < menuAdapter!!.count) {
            return menuAdapter!!.getItem(position)
        }
        return null
    }

    fun isDrawerOpen(): Boolean {
        // Returns false when setUp never stored a layout, which also keeps the lateinit container
        // view from being read uninitialised.
        return drawerLayout?.isDrawerOpen(mFragmentContainerView) ?: false
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            // A host that does not implement the callback interface fails here with a clearer
            // message rather than later at first use.
            callbacks = activity as NavigationDrawerCallbacks?
        } catch(e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }
        // The cast result is discarded. The block exists only to throw if the host is not a
        // DataAccessActivity, which onCreate and setUp rely on.
        try {
            (activity as DataAccessActivity?)
        } catch(e: ClassCastException) {
            throw ClassCastException("Activity must be of type DataAccessActivity")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(resources.getBoolean(R.bool.enable_menu)) {
            drawerToggle?.onConfigurationChanged(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /*
         * Read in the flag indicating whether or not the user has demonstrated awareness of the
         * drawer.
         */
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("navigation_drawer_learned",false)

        if (savedInstanceState != null) {
            wasRestored = true
        }
        iconSize = resources.getDimensionPixelSize(R.dimen.image_menu_icon_size)
        mImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(),iconSize,iconSize)
        (requireActivity() as DataAccessActivity).registerImageFetcher(mImageFetcher)

        // Each emission replaces the whole adapter. If the view is not yet created, listView is
        // null and only menuAdapter is stored, so onCreateView attaches it later.
        lifecycleScope.launchWhenCreated {
            menuViewModel.menuStateFlow.collect {
                val layoutSelector = MediaLayoutSelector(R.layout.menu_item)
                val adapter = MenuItemArrayAdapter(
                    context = requireContext(),
                    mediaLayoutSelector = layoutSelector,
                    objects = it,
                    imageFetcher = mImageFetcher)
                listView?.adapter = adapter
                menuAdapter = adapter
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The global menu and title are shown only while the drawer is open. The drawer callbacks
        // invalidate the options menu so this is re-evaluated on each open and close.
        if(drawerLayout!=null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu)
            val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
            actionBar?.setDisplayShowTitleEnabled(true)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false)

        // menuAdapter may still be null here if the flow has not emitted yet. The collector in
        // onCreate then sets the adapter once data arrives.
        listView = view.findViewById(R.id.navigation_drawer_list)

        listView!!.onItemClickListener = DrawerItemClickListener(this)
        ViewCompat.setOnApplyWindowInsetsListener(listView!!, MediaBundleCreator(2))

        listView!!.adapter = menuAdapter
        return view
    }

    fun setUp(fragmentId: Int, drawerLayout: DrawerLayout?, toolbar: Toolbar?) {
        // With the menu disabled and a non-empty activity identifier, setup stops before storing
        // any drawer state. The drawer then stays inert and isDrawerOpen reports false.
        if(!resources.getBoolean(R.bool.enable_menu)){
            if(!Strings.isNullOrEmpty((requireActivity() as DataAccessActivity).identifier)) {
                return
            }
        }
        mFragmentContainerView = requireActivity().findViewById(fragmentId)
        this.drawerLayout = drawerLayout

        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        if(!resources.getBoolean(R.bool.enable_menu)){
            if(!Strings.isNullOrEmpty((requireActivity() as DataAccessActivity).identifier)) {
                return
            }
        }

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = object : ActionBarDrawerToggle(
                getActivity(),  /* host activity */
                this.drawerLayout,  /* DrawerLayout object */
                toolbar,
                R.string.android_navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.android_navigation_drawer_close /* "close drawer" description for accessibility */
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                // Drawer events can arrive after the fragment is removed, when requireActivity
                // would throw.
                if (!isAdded) {
                    return
                }
                requireActivity().invalidateOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (!isAdded) {
                    return
                }
                // Marks the drawer as learned on the first manual or automatic open. commit writes
                // synchronously so the flag survives an immediate process exit.
                if (!drawerLearned) {
                    drawerLearned = true
                    val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val editor = sp.edit()
                    editor.putBoolean("navigation_drawer_learned", drawerLearned)
                    editor.commit()
                }
                requireActivity().invalidateOptionsMenu()
            }
        }

        if(resources.getBoolean(R.bool.enable_learn_drawer)) {
            // Opens the drawer automatically only on a fresh start where the user has never opened
            // it; a restored instance keeps its prior state.
            if (!drawerLearned && !wasRestored) {
                this.drawerLayout?.openDrawer(mFragmentContainerView)
            }
        }

        // Posting defers the runnable until the layout's message queue runs, after the current
        // setup pass completes.
        this.drawerLayout?.post(UpdateProgramRunnable(this,2))

        // The toggle listens to drawer slides so its indicator and the menu invalidation follow
        // the drawer state.
        drawerToggle?.let { drawerLayout?.addDrawerListener(it) }
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Lets the toggle consume the home button press that opens and closes the drawer before
        // normal item handling.
        if (drawerToggle != null && drawerToggle!!.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("selected_navigation_drawer_position", 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this the fragment would receive no onCreateOptionsMenu calls, so the drawer-open
        // menu would never appear.
        setHasOptionsMenu(true)
    }

    interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        fun onNavigationDrawerItemSelected(position: Int)
    }

    fun redrawMenu(){
        menuAdapter?.notifyDataSetChanged()
    }

    /**
     * Each visibility change refreshes the current adapter's views. Nothing happens before the
     * first menu emission.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        redrawMenu()
    }

    companion object
}
