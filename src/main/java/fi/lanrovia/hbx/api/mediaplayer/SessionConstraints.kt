/*
 * Converts a HAL task representation into an Android Bundle and reads such a Bundle back into
 * typed playback session settings. populateSessionConstraints stores each linked resource as a
 * serialized SessionForm under its rel and copies the properties into bundle entries. The
 * constructor then reads fixed keys from that bundle, using defaults for missing keys or a null
 * bundle. getHeaderMap turns the parsed protection map and language preferences into playback
 * headers.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.os.Bundle
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.hal.datastructures.forms.SessionForm
import fi.lanrovia.hbx.mediaplayer.ContentProtection
import fi.lanrovia.hbx.mediaplayer.PlaybackHeader
import fi.lanrovia.hbx.mediaplayer.PlaybackHeaders
import fi.lanrovia.hbx.mediaplayer.PreferredLanguages
import org.joda.time.Period

class SessionConstraints(bundle: Bundle?) {
    val skipForwardAllowed: Boolean
    val isTimeShifting: Boolean
    val preferredLanguages: PreferredLanguages?
    val sessionEnd: Long
    val position: Int
    val sessionExtendForm: SessionForm?
    val sessionExpireForm: SessionForm?
    val protection: Map<String, String>

    /**
     * Null entries are dropped by listOfNotNull. The language header keeps only the
     * subtitlesEnabled flag and gets empty language lists.
     */
    fun getHeaderMap(): PlaybackHeaders =
        listOfNotNull<PlaybackHeader>(
            ContentProtection.createContentProtectionFromMap(protection),
            preferredLanguages?.let {
                PreferredLanguages(
                    emptyList(),
                    emptyList(),
                    it.subtitlesEnabled,
                )
            },
        ).let {
            PlaybackHeaders(
                it,
            )
        }

    companion object {
        val TAG: String = SessionConstraints::class.java.simpleName

        /**
         * Resources are written before properties, so a property with the same key as a rel
         * overwrites that form. If reading properties throws RepresentationException, entries
         * already written stay in the bundle.
         */
        fun populateSessionConstraints(taskRR: ReadableRepresentation?): Bundle =
            Bundle().apply {
                taskRR?.resources?.forEach { entry ->
                    val rel = entry.key
                    val form = entry.value
                    putSerializable(rel, SessionForm(form))
                }
                taskRR?.let {
                    try {
                        val properties: Map<String, Any?> = it.properties
                        putProperties(this, properties)
                    } catch (e: RepresentationException) {
                        // properties that cannot be parsed are skipped
                    }
                }
            }

        @Suppress("UNCHECKED_CAST")
        fun putProperties(
            bundle: Bundle,
            props: Map<String, Any?>,
        ) {
            // Only String, Boolean, List and Map values are stored; numbers and nulls are skipped.
            // This is why the constructor reads end, start and position as strings.
            for ((key, value) in props) {
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    is List<*> -> {
                        // Non-string elements are dropped, so ["a", 1] is stored as ["a"].
                        val strings = ArrayList(value.filterIsInstance<String>())
                        bundle.putStringArrayList(key, strings)
                    }
                    is Map<*, *> -> {
                        val nested = Bundle()
                        // Entries whose key is not a String or whose value is null are removed
                        // before the recursive call.
                        val flat: Map<String, Any?> =
                            value.filter { (k, v) -> k is String && v != null } as Map<String, Any?>
                        putProperties(nested, flat)

                        // The nested bundle under its own key is what the constructor reads with
                        // getBundle for protection and preferredLanguages.
                        bundle.putBundle(key, nested)

                        // nested entries are also stored flat in the parent bundle
                        putProperties(
                            bundle,
                            flat,
                        )
                    }
                }
            }
        }
    }

    init {
        if (bundle == null) {
            skipForwardAllowed = true
            isTimeShifting = false
            protection = emptyMap()
            preferredLanguages = null
            sessionEnd = 0
            position = 0
            sessionExtendForm = null
            sessionExpireForm = null
        } else {
            skipForwardAllowed = bundle.getBoolean("skipForwardAllowed", true)
            // The key is spelled isTimeshifting here. A missing key yields "true", and any value
            // other than a case-insensitive "true" gives false.
            isTimeShifting = bundle.getString("isTimeshifting", "true").toBoolean()
            // Only string values of the nested protection bundle are kept.
            protection = bundle
                .getBundle("protection")
                ?.let { protectionBundle ->
                    protectionBundle.keySet()
                        .mapNotNull { key -> protectionBundle.getString(key)?.let { key to it } }
                        .toMap()
                }
                ?: emptyMap()
            preferredLanguages = bundle.getBundle("preferredLanguages")?.let {
                PreferredLanguages.from(it)
            }

            // A non-numeric string here throws NumberFormatException.
            sessionEnd = bundle.getString("end", "0").toLong()
            val start = bundle.getString("start", "0").toLong()
            val positionStr = bundle.getString("position", "")
            // The position is an ISO-8601 period. For example, "PT1M" gives 60000 ms, and
            // subtracting 4000 leaves 56000. "PT2S" gives 2000 - 4000, which is clamped to 0.
            position =
                if (Strings.isNullOrEmpty(positionStr)) {
                    0
                } else {
                    // resume 4 seconds before the stored position, never below zero
                    val period = Period.parse(positionStr).toStandardDuration().millis
                    (period.toInt() - 4 * 1000).coerceAtLeast(0)
                }
            // These keys match the rels written by populateSessionConstraints; a missing key
            // yields null.
            val bookmarkForm = bundle.getSerializable("xrtv:bookmark-form") as SessionForm?
            sessionExtendForm = bundle.getSerializable("xrtv:extend-form") as SessionForm?
            sessionExpireForm = bundle.getSerializable("xrtv:expire-form") as SessionForm?
        }
    }
}
