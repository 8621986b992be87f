/*
 * Models a recorded program built from a HAL representation: on construction it picks up an
 * optional subscription form and the embedded sessions, and while links are set it remembers the
 * channel link so its title can be shown as the original channel name. It also exposes its href
 * for casting and a numeric identifier parsed from that href.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

class RecordingProgramMedia(mediaItem: ReadableRepresentation) : ProgramMedia(mediaItem), CastableMedia {

    override val castHref: String
        get()= resourceHref

    companion object {
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/recording/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/recording/"

        /**
         * Matches digits after /rc- at the very end of the href, so .../rc-1234 captures 1234.
         */
        val RE_UNIQUE_IDENTIFIER = Regex("/rc-(\\d+)$")
    }

    override val typeString = "recording"

    private var originalChannelLink: Link? = null
    var sessions: List<Session> = emptyList()
        private set
    var favoriteForm: RecordSubscribeForm? = null
        private set

    init {
        val recordSubscribeHalForm = mediaItem.getResourcesByRel("xrtv:record-subscription-form")
        // Only the first embedded subscription form is used.
        if (recordSubscribeHalForm != null && recordSubscribeHalForm.size > 0) {
            favoriteForm = RecordSubscribeForm(recordSubscribeHalForm[0] as ReadableRepresentation)
        }

        // Each embedded session is cast to Session; with no sessions the list is empty.
        sessions = mediaItem.getResourcesByRel("xrtv:session")?.map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Session
        } ?: emptyList()

    }


    override fun isRecording(): Boolean = hasPlayable() || hasRecordingLink() || (playableLink != null)

    override fun parseId(): Long {
        return parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, resourceHref)
    }

    override fun setLinks(links: List<Link>) {
        val keys = listOf("xrtv:media-channel")
        super.setLinks(links.takeKeys(keys) {
            // With several channel links, the last one is kept in originalChannelLink.
            for (link in it) {
                if (link.rel == "xrtv:media-channel") {
                    channelLink = link
                    originalChannelLink = link
                }
            }
        })
    }

    val originalChannelName: String
        get() = if (originalChannelLink == null) "" else originalChannelLink!!.title.orEmpty()


}
