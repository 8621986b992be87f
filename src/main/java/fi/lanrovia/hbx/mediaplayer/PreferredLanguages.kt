/*
 * Holds preferred audio and subtitle languages plus a subtitles-on flag, built either from a
 * string-keyed map or from an Android Bundle, each with its own key names.
 */
package fi.lanrovia.hbx.mediaplayer

import android.os.Bundle
import kotlinx.serialization.Serializable

/**
 * Only subtitlesEnabled has no default, so decoded input must contain it.
 */
@Serializable
data class PreferredLanguages(
    val audioLanguages: List<String> = emptyList(),
    val subtitleLanguages: List<String> = emptyList(),
    val subtitlesEnabled: Boolean,
) : PlaybackHeader() {

    companion object {

        fun from(map: Map<String, Any?>): PreferredLanguages {
            // Missing keys fall back to an empty list or to false
            val listValues = map.withDefault { emptyList<String>() }
            val booleanValues = map.withDefault { false }
            // Each delegated property reads the key equal to its own name, such as
            // "audioLanguages", and the fallback applies only when that key is absent.
            val audioLanguages: List<String> by listValues
            val subtitleLanguages: List<String> by listValues
            val subtitlesEnabled: Boolean by booleanValues
            return PreferredLanguages(
                audioLanguages = audioLanguages,
                subtitleLanguages = subtitleLanguages,
                subtitlesEnabled = subtitlesEnabled,
            )
        }

        /**
         * The Bundle uses "audio" and "subtitles" rather than the map's key names, and getBoolean
         * yields false when "subtitlesEnabled" is missing.
         */
        fun from(bundle: Bundle): PreferredLanguages = PreferredLanguages(
            audioLanguages = bundle.getStringArrayList("audio")?.toList() ?: listOf(),
            subtitleLanguages = bundle.getStringArrayList("subtitles")?.toList() ?: listOf(),
            subtitlesEnabled = bundle.getBoolean("subtitlesEnabled"),
        )
    }
}
