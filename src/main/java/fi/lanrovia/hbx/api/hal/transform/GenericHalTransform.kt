/*
 * Turns a representation into a HalResource through HalObjectInstantiator and casts it to Type.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * Transform which creates a HalResource from a ReadableRepresentation
 */
class GenericHalTransform<Type : HalResource> : Transform<Type> {
    override fun apply(salesItemRR: ReadableRepresentation?): Type? {
        // The cast to the type parameter is unchecked, so a mismatch surfaces only where the
        // caller uses the result.
        return if (salesItemRR == null) null else HalObjectInstantiator.getObjectFromReadableRepresentation(salesItemRR) as Type
    }
}
