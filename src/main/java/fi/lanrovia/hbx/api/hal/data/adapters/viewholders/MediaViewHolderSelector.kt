/*
 * Maps item classes to view holder classes and builds holders by reflection. A holder class needs
 * a public constructor taking an instance of its declaring class and a View, which is how Kotlin
 * inner classes receive their outer instance. parent fills the first argument and parentView the
 * second. Reflection failures are rethrown as IllegalStateException with the original cause.
 */
package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import android.view.View
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import java.lang.reflect.InvocationTargetException

class MediaViewHolderSelector {

    companion object {
        private val TAG = "MediaViewHolderSelector"

        fun <T : MediaItemViewHolder<HalResource>> getObjectFromType(type: Class<out MediaItemViewHolder<*>>, parent: Any?, parentView: View?): T {
            try {
                val constr = type.getConstructors()

                for (c in constr) {
                    c.getName()
                    for (cl in c.getParameterTypes()) {
                        cl.getName()
                    }
                }

                val const = type.getConstructor(type.declaringClass, View::class.java)
                val result = const?.newInstance(parent, parentView) as T?
                return result!!
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InstantiationException) {
                throw IllegalStateException(e.message, e)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException(e.message, e)
            }
        }
    }

    /**
     * Keyed by item class. Calling addClassView again with the same key replaces the earlier
     * holder class.
     */
    public val viewHolderClasses = HashMap<Class<*>, Class<out MediaItemViewHolder<*>>>()


    fun addClassView(type: Class<*>, viewHolder: Class<out MediaItemViewHolder<*>>): MediaViewHolderSelector {
        viewHolderClasses[type] = viewHolder;
        return this;
    }

    /**
     * The lookup uses type itself as the key, so it must be the same class object passed first to
     * addClassView. An unregistered key throws.
     */
    fun <T : MediaItemViewHolder<HalResource>> getViewHolder(type: Class<out MediaItemViewHolder<*>>, parent: Any?, parentView: View?): T {
        val returnType = type;
        val mediaViewHolderClass: Class<out MediaItemViewHolder<out HalResource>>?
        mediaViewHolderClass = viewHolderClasses[returnType]

        if (mediaViewHolderClass != null) {
            val result = getObjectFromType<T>(mediaViewHolderClass, parent, parentView)
            return result
        } else {
            throw IllegalStateException("Class not found for type: $type")
        }
    }

    /**
     * Unlike getViewHolder, a missing key does not throw; it yields the abstract base
     * MediaItemViewHolder class.
     */
    fun getViewHolderClass(type: Class<HalResource>): Class<out MediaItemViewHolder<*>>? {
        return if(viewHolderClasses.containsKey(type)) viewHolderClasses[type]
        else MediaItemViewHolder::class.java
    }


}
