package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.Duration
import org.joda.time.Period

class StartoverAccess(halResource: ReadableRepresentation) : Access(halResource) {

    /**
     * Indicates how long back in time you will be able to start the playback of content. If null there is no
     * time limit on the playback.
     */
    val longPlaylistTimeshiftMinDuration: Duration?

    init {
        // Both spellings are accepted; if both are present, "startover" wins because it comes
        // first.
        val dnd = listOfNotNull(halResource.getValue("startover", null), halResource.getValue("startOver", null)).firstOrNull()

        if (dnd != null) {
            // Keep only the entries with String keys and String values
            val dndMap = if (dnd is Map<*, *>) {
                dnd.entries
                        .filter { it.key is String && it.value is String }
                        .associate { it.key as String to it.value as String }
            } else {
                // A non-map value is treated like a map without the key, so there is no time
                // limit.
                emptyMap()
            }
            longPlaylistTimeshiftMinDuration = dndMap["longPlaylistTimeshiftMinDuration"]?.let {
                // For example, "PT2H" becomes a two-hour duration of 7,200,000 ms.
                Period.parse(it).toStandardDuration()
            }
        } else {
            longPlaylistTimeshiftMinDuration = null
        }
    }


    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/access/record/startover/"
    }
}
