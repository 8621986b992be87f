/*
 * Hosts one child fragment per HbxComponent inside a single container layout. The component list
 * is handed in through newInstance or setComponents before the view is created. onCreateView then
 * reuses a child already registered under the component's identifier, or creates one with
 * createWidget and adds it at once. init and refreshComponents pass init on to each child in list
 * order.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxComponent
import java.util.LinkedList

class ComponentFragment: DataAccessFragment() {
    /**
     * Stays null until setComponents is called; if it is still null at onCreateView, no children
     * are created.
     */
    private var components: List<HbxComponent>? = null
    private lateinit var componentFragments: List<ComponentFragmentBase>

    override fun init() {
        for (componentFragment in componentFragments)
            componentFragment.init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty placeholder so that init, if it runs before onCreateView, loops over nothing
        // instead of hitting an uninitialized lateinit.
        componentFragments = LinkedList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_widget_container, container, false)
        val widgetContainer = rootView.findViewById<LinearLayoutCompat>(R.id.widget_container)
        componentFragments =
            if (components != null) {
                val componentFragments: MutableList<ComponentFragmentBase> = ArrayList()
                for (c: HbxComponent in components!!) {
                    // Reusing the child that the child fragment manager already holds under this
                    // identifier avoids adding a second child with the same tag.
                    val existingFragment = childFragmentManager.findFragmentByTag(c.identifier) as? ComponentFragmentBase
                    if (existingFragment != null) {
                        componentFragments.add(existingFragment)
                        continue
                    }
                    // A component whose createWidget returns null is skipped and gets no child.
                    val componentFragment = c.createWidget()
                    if (componentFragment != null) {
                        val fragmentManager = childFragmentManager
                        val childTransaction = fragmentManager
                                .beginTransaction()
                        childTransaction.add(widgetContainer.id, componentFragment, c.identifier)
                        // commitNow adds the child synchronously, so each child is in the manager
                        // before the next is looked up. Children are added in component list
                        // order.
                        childTransaction.commitNow()
                        componentFragments.add(componentFragment)
                    }
                }
                componentFragments
            }
            else {
                emptyList()
            }
        return rootView
    }

    /**
     * Re-runs init on the existing children without rebuilding or re-adding them.
     */
    fun refreshComponents() {
        init()
    }

    fun setComponents(componentList: List<HbxComponent>) {
        components = componentList
    }

    companion object {
        /**
         * Sets the component list right after construction, before the fragment creates its view.
         */
        fun newInstance(componentList: List<HbxComponent>): ComponentFragment {
            val componentFragment = ComponentFragment()
            componentFragment.setComponents(componentList)
            return componentFragment
        }
    }
}
