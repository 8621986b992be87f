/*
 * Base for HAL-backed wrappers, holding one optional link taken from a representation, from a bare
 * link, or left null. The term, profile and href are derived from that link on each read. Each
 * derived value falls back to an empty string when no link is set.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

open class HalResource {

    val resourceLink : Link?

    constructor() {
        resourceLink = null
    }

    constructor(halResource: ReadableRepresentation) {
        resourceLink = halResource.resourceLink
    }

    constructor(halResource: Link) {
        resourceLink = halResource
    }

    open val datalistTerm: String get() {
        if (resourceLink == null) {
            return ""
        } else {
            // The term is the text after the final '/', so ".../channels/news" yields "news" and
            // an href ending in '/' yields "".
            val lastDelim = resourceLink.href.lastIndexOf('/')
            return resourceLink.href.substring(lastDelim + 1, resourceLink.href.length)
        }
    }

    val profileString: String? get() {
        if (resourceLink == null) {
            // The link's own profile is passed through unchanged, which is why the type is
            // nullable even though the no-link case gives "".
            return ""
        } else
            return resourceLink.profile
    }

    val resourceHref: String get() {
        return (resourceLink?.href ?: "")
    }

    companion object {
        const val HAL_PARAM_KEY_VIEW : String = "view"
        const val HAL_PARAM_VALUE_EXTENDED : String = "extended"

        const val HAL_KEY_VALUE : String = "value"
        const val HAL_KEY_SELF = "self"
    }
}
