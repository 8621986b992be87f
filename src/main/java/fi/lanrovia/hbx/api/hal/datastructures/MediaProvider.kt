/*
 * Models a content provider with a name, an optional logo URI and a list of Access objects. It can
 * be built from a link, a HAL representation or a label/value map. Equality and hashing depend
 * only on datalistTerm, which the representation and map constructors override. The access list
 * drives the two conditional-authentication queries.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator

class MediaProvider : HalResource {

    val name: String
    val logoUri: String?

    private var datalistTermOverride: String? = null
    /**
     * While there is no override, the getter falls back to HalResource's term.
     */
    override val datalistTerm: String
        get() = datalistTermOverride ?: super.datalistTerm

    private val accesses: List<Access>

    constructor(providerItem: Link) : super(providerItem) {
        name = if (providerItem.title != null) providerItem.title else "No name provider"
        logoUri = null
        accesses = emptyList()
    }

    constructor(providerItem: ReadableRepresentation) : super(providerItem) {
        name = providerItem.getValue("name") as String
        // Here the getter still returns the inherited term, which serves as the default when the
        // "datalistTerm" property is absent.
        datalistTermOverride = providerItem.getValue("datalistTerm", datalistTerm) as String

        val logoLink = providerItem.getLinkByRel("xrtv:logo")
        logoUri = logoLink?.href

        val accessList = providerItem.getResourcesByRel("xrtv:access")
        accesses = accessList.map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Access
        }
    }

    constructor(providerItem: Map<*, *>) : super() {
        name = providerItem["label"] as String
        datalistTermOverride = providerItem["value"] as String
        logoUri = null
        accesses = emptyList()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        if (this.javaClass != other.javaClass)
            return false

        // Providers with the same term are equal even if their names or logos differ, which
        // matches hashCode.
        return datalistTerm.compareTo((other as MediaProvider).datalistTerm) == 0
    }

    override fun hashCode(): Int {
        return datalistTerm.hashCode()
    }

    val conditionalAuthFormLink: Link? get() {
        // The first access whose type is CONDITIONAL decides the result. The result is null if
        // there is no such access or it has no form link.
        return accesses.firstOrNull { it.type == Access.Type.CONDITIONAL }?.authFormLink
    }

    fun needsConditionalAuth(): Boolean {
        // Returns true when at least one ConditionalAccess that has an auth form link still has
        // conditionsMet false. Accesses are selected by class here, not by their type field.
        return accesses.filterIsInstance<ConditionalAccess>().filter { it.authFormLink != null }.map { !it.conditionsMet }.any { it }
    }

    override fun toString(): String {
        return name
    }

    companion object {
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/provider/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/provider/"
        val TAG = "MediaProvider"
    }

}
