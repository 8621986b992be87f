/*
 * Builds a Page by passing the list representation and the list transform to Page.of; null input
 * throws IllegalArgumentException instead of returning null.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.tv.model.Page

/**
 * Transform which converts a ReadableRepresentation into a Page of Type
 */
open class GenericPageTransform<Type>(private val listTransform: ListTransform<Type>) : PageTransform<Type> {
    override fun apply(mediaListRR: ReadableRepresentation?): Page<Type>? {
        if (mediaListRR == null) {
            throw IllegalArgumentException("Input ReadableRepresentation was null")
        }
        return Page.of(mediaListRR, listTransform)
    }
}
