/*
 * On a drawer row click, this unchecks that row, closes the drawer and then reports the position
 * to the callbacks. Each step is skipped when its target is null.
 */
package app.listeners

import android.view.View
import android.widget.AdapterView
import fi.lanrovia.hbx.api.client.ui.NavigationDrawerFragment

class DrawerItemClickListener(
    private val target: NavigationDrawerFragment,
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Handle navigation view item clicks here.
        target.listView?.setItemChecked(position, false)
        target.drawerLayout?.closeDrawer(target.mFragmentContainerView)
        target.callbacks?.onNavigationDrawerItemSelected(position)
    }
}
