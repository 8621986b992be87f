/*
 * Holds a serializable list of headers and looks up one header by its subclass.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable

@Serializable
data class PlaybackHeaders(val headers: List<PlaybackHeader>) {

    companion object {
        const val KEY_PREFERRED_AUDIO_LANGUAGES = "preferred_audio_languages"
        const val KEY_PREFERRED_SUBTITLE_LANGUAGES = "preferred_subtitle_languages"
        const val KEY_PREFERRED_SUBTITLES_ON = "preferred_subtitles_on"
    }

    /**
     * Gives the first match in list order, or null if none matches; later headers of the same type
     * T are ignored.
     */
    inline fun <reified T : PlaybackHeader>getPlaybackHeader(): T? {
        return headers.filterIsInstance<T>().firstOrNull()
    }


}
