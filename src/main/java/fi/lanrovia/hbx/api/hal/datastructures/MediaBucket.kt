/*
 * Builds a media bucket from a HAL representation. It reads a display name, an item count, an
 * optional query map, three related links, and the top-hit items, which are instantiated as T. All
 * of this happens once, in init, in declaration order. The only mutable state is the lazily filled
 * hash cache.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import java.util.Objects
import support.Logger

class MediaBucket<T : Media>(mediaRR: ReadableRepresentation) : HalResource(mediaRR) {

    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/bucket/group/"
        private val tag = "MediaBucket"
    }

    /**
     * Zero means "not computed yet", so a hash that really equals 0 is recomputed on every call.
     */
    private var hashCache= 0
    val name: String
    val count: Int
    val query: Map<String, Any>?
    val mediaLink: Link?
    val optionalSeasonMediaLink: Link?
    val subscriptionLink: Link?

    val topHitList: List<T>

    init {
        // The name comes from the "key" property first. Otherwise it is the name of the first
        // resource embedded under the rel that "keyRel" names, and failing both it is "". For
        // example, keyRel "xrtv:genre" with one embedded Media named "Drama" gives "Drama".
        var name = mediaRR.properties["key"] as String?
        if (name == null) {
            val keyRel = mediaRR.properties["keyRel"] as String?
            if (keyRel != null) {
                val keyRels = mediaRR.getResourcesByRel(keyRel)
                // A missing or empty embedded list gives "", and so does an IllegalStateException
                // from instantiation. Other exceptions are not caught here.
                name = if (keyRels == null || keyRels.isEmpty()) "" else try {
                    val keyObject = keyRels[0]
                    (HalObjectInstantiator.getObjectFromReadableRepresentation(keyObject) as Media).name
                } catch (e: IllegalStateException) {
                    ""
                }

            } else {
                name = ""
            }
        }

        this.name = name

        var parsedCount: Int

        try {
            // The count arrives as a string, so "12" gives 12. A missing property or a value such
            // as "abc" gives 0 and logs a warning.
            parsedCount = Integer.parseInt(mediaRR.getValue("count") as String)
        } catch (e: RepresentationException) {
            Log.w(tag, "Parameter \"count\" was not found: $mediaRR${e.message}")
            parsedCount = 0
        } catch (e: NumberFormatException) {
            Log.w(tag, "Invalid number: " + e.message)
            parsedCount = 0
        }

        count = parsedCount

        var parsedQuery: Map<String, Any>?

        try {
            // The query is null when the property is missing, an empty map when the property is
            // present but not a map, and otherwise a map holding only String keys with non-null
            // values. For example, {"a":1, 2:"x", "b":null} becomes {"a":1}.
            val query = mediaRR.getValue("query")
            if (query is Map<*, *>) {
                val keysAreStrings = query.keys.all {
                    it is String
                }
                val valuesNotNull = query.keys.all {
                    query[it] != null
                }
                // When every entry already passes, the original map is cast and reused; filterKeys
                // would build a new map instead.
                parsedQuery = if (keysAreStrings && valuesNotNull) {
                    query as Map<String, Any>
                }
                else {
                    query.filterKeys {
                        it is String && query[it] != null
                    }  as Map<String, Any>
                }
            }
            else {
                parsedQuery = emptyMap()
            }
        } catch (e: RepresentationException) {
            parsedQuery = null
        }

        this.query = parsedQuery

        // A RepresentationException here leaves mediaLink null. The two lookups below have no such
        // guard, so an exception from them leaves the constructor.
        mediaLink = try {
            mediaRR.getLinkByRel("xrtv:media")
        } catch (irse: RepresentationException) {
            null
        }
        optionalSeasonMediaLink = mediaRR.getLinkByRel("xrtv:season-media")
        subscriptionLink = mediaRR.getLinkByRel("xrtv:subscription")

        // Top hit media
        val topHitRels = mediaRR.getResourcesByRel("xrtv:top-hit") ?: emptyList<ReadableRepresentation>()
        // The cast to T is unchecked because of erasure, so a wrong element type surfaces only
        // where an element is used as T.
        topHitList = topHitRels.map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as T
        }

        // Media metadata; the map is parsed but not applied
        val metaRels = mediaRR.getResourcesByRel("xrtv:meta")
        // Only the first meta resource is read. If there are more, a log line is written with the
        // bucket name.
        if (metaRels != null && metaRels.size >= 1) {
            val metaObject = metaRels[0]
            val dataObjectMap = metaObject.getValue("data")
            val data: Map<*,*>? = if (dataObjectMap is Map<*, *>) {
                val keysAreStrings = dataObjectMap.keys.all { it is String }
                val valuesNotNull = dataObjectMap.keys.all {  dataObjectMap[it] != null  }
                if (keysAreStrings && valuesNotNull) {
                    dataObjectMap
                }
                else {
                    dataObjectMap.filterKeys {
                        it is String && dataObjectMap[it] != null
                    }
                }
            }
            else
                emptyMap<Any, Any>()
            if (metaRels.size > 1)
                Logger.appendAndLog(StringBuilder().append("Media contains more than one map in the metadata array: "), name, tag)
        }
    }

    override fun hashCode(): Int {
        if (hashCache==0)
            // Only name, count and mediaLink feed the hash, so the query, the other links and the
            // top hits do not change it.
            hashCache = Objects.hash(name, count, mediaLink)
        return hashCache
    }

}
