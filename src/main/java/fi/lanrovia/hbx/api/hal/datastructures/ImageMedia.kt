/*
 * Represents an image from a HAL payload: from a full representation it reads the type and the
 * link under rel "describes", and from a bare link it uses that link for both the resource and the
 * image, with an empty type. imageLinkHref exposes the image link's href, or "" when there is
 * none. The companion holds cover and poster profile URIs under two different hosts.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

open class ImageMedia : HalResource {
    val type : String
    private val imageLink : Link?

    companion object {
        val PROFILE_STRING_LOGO = "http://api.vendor.example/a/xrtv/profiles/image/logo/"
        val PROFILE_STRING_BACKDROP = "http://api.vendor.example/a/xrtv/profiles/image/backdrop/"
        val PROFILE_STRING_COVER_V2 = "http://api.vendor.example/a/xrtv/profiles/image/cover/"
        val PROFILE_STRING_COVER = "http://media.vendor.example/a/profiles/image/cover/"
        val PROFILE_STRING_POSTER_V2 = "http://api.vendor.example/a/xrtv/profiles/image/poster/"
        val PROFILE_STRING_POSTER = "http://media.vendor.example/a/profiles/image/poster/"

        private val TYPE_KEY = "type"
        private val ALT_KEY = "alt"
    }

    constructor(link : Link) : super(link) {
        this.type = ""
        // The same link serves as both resource link and image link, so resourceHref and
        // imageLinkHref match for this constructor.
        this.imageLink = link
    }

    constructor(mediaRR : ReadableRepresentation) : super (mediaRR) {

        this.type = mediaRR.getValue(TYPE_KEY, "") as String
        val alt : String = mediaRR.getValue(ALT_KEY, "") as String
        // The image link comes from rel "describes", not the resource link, so imageLinkHref can
        // differ from resourceHref here.
        this.imageLink = mediaRR.getLinkByRel("describes")
    }

    val imageLinkHref: String get() {
        return if (imageLink == null)
                    ""
               else
                    imageLink.href
    }
}
