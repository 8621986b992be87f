/*
 * Collects the resources embedded under one relation and maps each through the item transform,
 * dropping items that map to null.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * Transform which converts the resources embedded under a relation into a list of Type
 */
class GenericListTransform<Type>(
        private val relation: String,
        private val itemTransform: Transform<Type>) : ListTransform<Type> {
    override fun apply(mediaRR: ReadableRepresentation?): List<Type> {
        // Null input or an absent relation yields an empty list, never null, and exceptions from
        // the item transform propagate.
        if (mediaRR != null) {
            val itemRRs = mediaRR.getResourcesByRel(relation)
            if (itemRRs != null) {
                val result: MutableList<Type> = ArrayList<Type>()
                for (itemRR in itemRRs) {
                    val type = itemTransform.apply(itemRR)
                    if (type != null) {
                        result.add(type)
                    }
                }
                return result
            }
        }
        return emptyList<Type>()
    }
}
