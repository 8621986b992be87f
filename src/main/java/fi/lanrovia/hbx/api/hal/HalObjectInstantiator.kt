/*
 * Builds a typed HalResource from a HAL representation by reflection. The one-argument overload
 * picks a link and asks a shared ClassTypeSelector for the matching class. It then hands that
 * class to the two-argument overload, which calls the class's constructor taking the
 * representation. Any lookup or reflection failure ends as an IllegalStateException.
 */
package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import java.lang.reflect.InvocationTargetException

@Suppress("UNCHECKED_CAST")
class HalObjectInstantiator {

    companion object {
        private val classTypeSelector = ClassTypeSelector()

        fun <T : HalResource> getObjectFromReadableRepresentation(representation: ReadableRepresentation): T {

            // Links are tried in order: the resource's own link, then rel "profile", then rel
            // "related". The first non-null one wins, and finding none is an error.
            var link = representation.resourceLink
            if (link == null) {
                link = representation.getLinkByRel("profile")
            }
            if (link == null) {
                link = representation.getLinkByRel("related")
            }
            if (link == null) {
                throw IllegalStateException("Profile link was null: $representation")
            }

            // A link the selector cannot map gives null, which is raised here with the link's
            // profile in the message.
            val classType = classTypeSelector.getClassType(link)
                    ?: throw IllegalStateException("Class not found for profile: ${link.profile}")


            return getObjectFromReadableRepresentation(representation, classType)
        }

        fun <T : HalResource> getObjectFromReadableRepresentation(representation: ReadableRepresentation, type: Class<*>): T {


            val resource: HalResource
            try {
                // The class needs a public constructor taking a ReadableRepresentation. The cast
                // to HalResource is checked, so a class outside that hierarchy throws
                // ClassCastException, which the catches below do not wrap.
                val constructor = type.getConstructor(ReadableRepresentation::class.java)
                resource = constructor.newInstance(representation) as HalResource
                // Media objects get init() after construction, before they are returned.
                if (resource is Media) {
                    resource.init()
                }
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException(e.message, e)
            } catch (e: InstantiationException) {
                throw IllegalStateException(e.message, e)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException(e.message, e)
            }

            // This cast is unchecked because of erasure, so a T that differs from the built class
            // fails only where the caller uses the result.
            return resource as T

        }


    }
}
