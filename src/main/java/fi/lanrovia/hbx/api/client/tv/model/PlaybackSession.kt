/*
 * Reads a playback session from a HAL representation as its playback-url link plus a Bundle of
 * session constraints.
 */
package fi.lanrovia.hbx.api.client.tv.model

import android.os.Bundle
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints

class PlaybackSession(rr: ReadableRepresentation) {
    /**
     * checkNotNull throws IllegalStateException when the rel is absent.
     */
    val playbackUri: Link = checkNotNull(rr.getLinkByRel("xrtv:playback-url"))
    val sessionConstraints: Bundle = SessionConstraints.populateSessionConstraints(rr)
}
