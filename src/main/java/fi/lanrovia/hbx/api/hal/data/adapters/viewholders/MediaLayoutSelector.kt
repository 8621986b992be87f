/*
 * Pairs item classes with layout resources and numbers them as view types in registration order.
 * Any class without a registered layout falls back to layout, the default set at construction.
 */
package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import androidx.annotation.LayoutRes
import java.util.LinkedList

class MediaLayoutSelector(@LayoutRes defaultLayoutResource: Int = 0) {

    companion object

    /**
     * Index in this list is the view type. A class registered twice gets a second entry, but
     * getType returns its first position.
     */
    public val viewTypes = LinkedList<Class<*>>()
    public val classLayouts = LinkedHashMap<Class<*>, Int>()

    @LayoutRes
    var layout: Int = defaultLayoutResource

    val defaultLayoutResource: Int
        get() = layout

    /**
     * Example: after adding A then B, getLayout(1) returns B's layout. A negative or out-of-range
     * type throws.
     */
    fun getLayout(type: Int): Int {
        if (type < viewTypes.size && type >= 0) {
            val result = if (classLayouts.containsKey(viewTypes[type])) classLayouts[viewTypes[type]] else layout
            return result!!
        } else {
            throw java.lang.IllegalStateException("Probable misuse of get Layout when type: ${type}")
        }
    }

    fun addClassView(type: Class<*>, @LayoutRes layout: Int): MediaLayoutSelector {
        synchronized(classLayouts) {
            classLayouts[type] = layout
            viewTypes.add(type)
        }

        return this
    }

    /**
     * A null or unregistered class gets the default layout.
     */
    fun getLayout(type: Class<*>?): Int {
        val result = if (classLayouts.containsKey(type)) classLayouts[type] else layout
        return result!!
    }

    fun getMapSize(): Int {
        return classLayouts.keys.size
    }

    fun getType(type: Class<*>): Int {
        val typePos = viewTypes.indexOf(type)
        if (typePos < viewTypes.size && typePos >= 0) {
            return typePos
        } else {
            throw IllegalStateException("Missing Layout for: ${type}")
        }
    }

   fun getTypeClass(type: Int): Class<*> {
        return viewTypes[type]
    }


}
