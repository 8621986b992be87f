/*
 * Wraps a HAL playable representation, reading its name, an optional qualifiers map and the
 * xrtv:playback-url link once in the constructor; the companion holds profile URI strings that
 * sort playables into stream and clip kinds by transport.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class Playable : HalResource {
    companion object {
        const val HAL_KEY_QUALIFIERS = "qualifiers"
        const val PROFILE_STRING_STREAM_UDP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/stream/udp/"
        const val PROFILE_STRING_STREAM_HTTP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/stream/http/"
        const val PROFILE_STRING_STREAM_RTSP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/stream/rtsp/"
        const val PROFILE_STRING_STREAM_UNKNOWN : String ="http://api.hbx.fi/a/xrtv/profiles/playable/stream/unknown/"
        const val PROFILE_STRING_STREAM_DVB : String ="http://api.hbx.fi/a/xrtv/profiles/playable/stream/dvb/"
        const val PROFILE_STRING_CLIP_UDP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/clip/udp/"
        const val PROFILE_STRING_CLIP_HTTP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/clip/http/"
        const val PROFILE_STRING_CLIP_RTSP : String ="http://api.hbx.fi/a/xrtv/profiles/playable/clip/rtsp/"
        const val PROFILE_STRING_CLIP_UNKNOWN : String ="http://api.hbx.fi/a/xrtv/profiles/playable/clip/unknown/"
    }

    val mName: String
    val qualifiers: Map<String, Any>?

    val playbackLink: Link?

    constructor(mediaRR: ReadableRepresentation) : super(mediaRR) {
        // A null or non-string name makes this cast throw, so construction fails.
        mName = mediaRR.getValue("name") as String
        // Null when the value is null, a copy without non-string keys and null values when it is a
        // map, and an empty map for any other type, so absent and malformed qualifiers stay
        // distinguishable.
        qualifiers = when (val testQualifiers = mediaRR.getValue(HAL_KEY_QUALIFIERS)) {
            null -> null
            is Map<*, *> -> testQualifiers.filterKeys { it is String }.filterValues { it != null } as Map<String, Any>
            else -> emptyMap<String, Any>()
        }

        playbackLink = mediaRR.getLinkByRel("xrtv:playback-url")
    }

}
