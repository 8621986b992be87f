/*
 * Holds one page of a HAL paged response. The "page" property map gives the page number and an
 * optional totalElements, and the next, previous and first link rels become Uris. Pages are built
 * only through the two `of` factories: one leaves the elements empty, and the other fills them
 * with a ListTransform. Ordering, equality and hashing use the page number alone, so two pages
 * with the same number but different elements are equal.
 */
package fi.lanrovia.hbx.api.client.tv.model

import android.net.Uri
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.transform.ListTransform

class Page<Type> private constructor(
    val number: Int,
    val totalElements: Int,
    elements: Collection<Type>?,
    val next: Uri?,
    val previous: Uri?,
    val first: Uri?
) :  Comparable<Page<*>> {

    companion object {
        /**
         * Returns null when the link or its href is missing, so absent navigation rels become null
         * Uris instead of failing.
         */
        private fun parseLink(link: Link?): Uri?= if (link != null && link.href != null) Uri.parse(link.href) else null
        fun <Type> of(rr: ReadableRepresentation): Page<Type> {
            val elements = emptyList<Type>()
            // The "page" property must be a map and its "number" must be an Int, or the cast
            // throws; with no elements here, a missing totalElements falls back to 0.
            return with(rr.properties["page"] as Map<*,*>) {
                Page(
                    this["number"] as Int,
                    (this["totalElements"] as? Int) ?: elements.size,
                    elements,
                    parseLink(rr.getLinkByRel("next")),
                    parseLink(rr.getLinkByRel("previous")),
                    parseLink(rr.getLinkByRel("first"))
                )
            }
        }

        fun <Type> of(rr: ReadableRepresentation, transform: ListTransform<Type>): Page<Type> {
            // A null transform result becomes an empty list; for example, 20 transformed elements
            // and no totalElements give totalElements 20.
            val elements = transform.apply(rr)?: emptyList<Type>()
            return with(rr.properties["page"] as Map<*,*>) {
                Page(
                    this["number"] as Int,
                    (this["totalElements"] as? Int) ?: elements.size,
                    elements,
                    parseLink(rr.getLinkByRel("next")),
                    parseLink(rr.getLinkByRel("previous")),
                    parseLink(rr.getLinkByRel("first"))
                )
            }
        }
    }

    /**
     * Copies the given collection into a list, and null gives an empty list.
     */
    val elements = elements?.toList()?: emptyList<Type>()

    override fun toString(): String = "Page[ number:$number totalElements:$totalElements ]"
    /**
     * Page 3 compared with page 1 gives 2, so pages sort in ascending page number.
     */
    override fun compareTo(other: Page<*>): Int = number - other.number
    override fun equals(other: Any?): Boolean {
        return other != null && other is Page<*> && number == other.number
    }

    override fun hashCode(): Int {
        return number
    }
}
