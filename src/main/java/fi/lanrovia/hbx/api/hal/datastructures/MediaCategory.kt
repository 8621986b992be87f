/*
 * Models a media category that can be built from a link, a HAL representation, a plain name or a
 * label map. Only the representation constructor derives the Type from the category name; every
 * other constructor uses OTHER. Sort order comes from "order_index" in the metadata that
 * readMetaData receives.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.google.common.base.CharMatcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.util.Locale
import java.util.regex.Pattern

open class MediaCategory : Media, Comparable<MediaCategory> {

    final override val datalistTerm: String
    enum class Type {
        MOVIE, SERIES, RECOMMENDED, OTHER
    }

    val type: Type
    var color: String? = null
    var mOrder: Int = 0
    var level: Int = 0

    override fun readMetaData(dataMap: Map<String, Any>) {
        super.readMetaData(dataMap)

        // A leading '#' is added, so "ff0000" becomes "#ff0000".
        if(dataMap.containsKey("color")) color = "#${dataMap["color"]}"

        // A missing "order_index" resets the order to 0. The order and the level must arrive as
        // Int, or the cast throws.
        mOrder = if(dataMap.containsKey("order_index")) dataMap["order_index"] as Int else 0

        if(dataMap.containsKey("level")) level = dataMap["level"] as Int


    }

    constructor(categoryItem: Link) : super(categoryItem) {
        type = Type.OTHER
        // The term is the text after the last '/'. lastIndexIn returns -1 when there is no slash,
        // so the whole href is kept; ".../category/drama" gives "drama".
        datalistTerm = categoryItem.href.substring(CharMatcher.`is`('/').lastIndexIn(categoryItem.href) + 1)
    }

    constructor(categoryItem: ReadableRepresentation) : super(categoryItem) {

        datalistTerm = resourceHref.substring(CharMatcher.`is`('/').lastIndexIn(resourceHref) + 1)

        val name = name.lowercase(Locale.getDefault())

        // The patterns are checked in order on the lowercased name. "Top films" matches MOVIE,
        // while "Film series" becomes SERIES because that pattern is tried first.
        type = if (SERIES_PATTERN.matcher(name).matches())
            Type.SERIES
        else if (MOVIE_PATTERN.matcher(name).matches())
            Type.MOVIE
        else if (RECOMMENDED_PATTERN.matcher(name).matches())
            Type.RECOMMENDED
        else
            Type.OTHER

    }



    constructor(name: String) : super(name) {
        type = Type.OTHER
        datalistTerm = ""
    }

    constructor(categoryItemMap: Map<*, *>) : super(categoryItemMap["label"] as String) {
        // A missing or null "datalistTerm" gives "".
        datalistTerm = categoryItemMap["datalistTerm"] as String? ?: ""
        type = Type.OTHER
    }

    override fun compareTo(other: MediaCategory): Int {
        // Sorting puts lower mOrder values first.
        return mOrder - other.mOrder
    }

    override fun toString(): String {
        return name
    }

    companion object {
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/category/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/category/"
        val TAG = "MediaCategory"

        private val SERIES_PATTERN: Pattern = Pattern.compile(".*serie.*")
        private val MOVIE_PATTERN: Pattern = Pattern.compile(".*(film|movies).*")
        private val RECOMMENDED_PATTERN: Pattern = Pattern.compile(".*(recommended|promoted).*")
    }

}
