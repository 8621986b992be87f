/*
 * Resolves a HAL link to the HalResource subclass that should represent it, keyed by profile URI.
 * The lookup table is a static map filled once in the companion's init block through
 * addResourceClass, which also records each key in a list without duplicates. getClassType picks
 * the link's profile, or its href when the profile is null or empty, and looks that string up by
 * exact match. getClassTypes exposes the registered keys in first-registration order, so the
 * caller can tell which profiles this selector understands.
 */
package fi.lanrovia.hbx.api.hal

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.hal.datastructures.Access
import fi.lanrovia.hbx.api.hal.datastructures.CatchupAccess
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ConditionalAccess
import fi.lanrovia.hbx.api.hal.datastructures.DeviceResource
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl
import fi.lanrovia.hbx.api.hal.datastructures.PauseLiveTvAccess
import fi.lanrovia.hbx.api.hal.datastructures.Playable
import fi.lanrovia.hbx.api.hal.datastructures.Product
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.ReTVAccess
import fi.lanrovia.hbx.api.hal.datastructures.RecordAccess
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.ScreenShotMedia
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.StarRating
import fi.lanrovia.hbx.api.hal.datastructures.StartoverAccess
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.api.provider.HbxMenuItem

/**
 * Instances keep no state of their own; every instance reads the same companion tables, so any
 * number can be created cheaply.
 */
class ClassTypeSelector : TypeSelector() {

    /**
     * Determine what kind of a HalResource object is represented by the given link
     *
     * @param profile Link whose HAL profile (or if it doesn't exist, its href) is matched
     * against the registered profile identifiers.
     *
     * @return Corresponding HalResource class or null (if not known HalResource representation
     * i.e. profile)
     */
    public override fun getClassType(profile: Link): Class<out HalResource>? {
        // The fallback lets links that carry the profile URI in href instead of profile still
        // resolve, e.g. a link with no profile and href ".../media/vod/" gives VodMedia.
        val profileUrl = if (profile.profile.isNullOrEmpty())
                                profile.href
                             else
                                profile.profile

        // The match is an exact string comparison, so a key without its trailing slash, such as
        // ".../profiles/media/vod", is not found and yields null.
        return resourceClasses[profileUrl]
    }

    /**
     * Returns a new array on each call, so callers cannot change the registered list through it;
     * each key appears once, in the order it was first registered.
     */
    override fun getClassTypes(): Array<String> {
        return resourceUris.toTypedArray()
    }

    companion object {
        /**
         * Keeps the keys in registration order for getClassTypes, which the HashMap below does not
         * preserve.
         */
        private val resourceUris: ArrayList<String> = ArrayList()
        /**
         * A second registration of the same key replaces the class stored here, while its place in
         * resourceUris stays where it was first added.
         */
        private val resourceClasses: HashMap<String, Class<out HalResource>> = HashMap()

        /**
         * Runs once, when the companion is first initialized, so both tables are complete before
         * getClassType or getClassTypes can read them.
         */
        init {
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/channel/", ChannelMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/provider/", MediaProvider::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/category/", MediaCategory::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/program/", ProgramMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/recording/", RecordingProgramMedia::class.java)
            addResourceClass("http://xrtv.hbx.fi/a/profiles/media/vod/", VodMedia::class.java)

            addResourceClass("", DeviceResource::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/device/sc/", DeviceResource::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/device/tv/", DeviceResource::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/device/vr/", DeviceResource::class.java)

            addResourceClass(ImageMedia.PROFILE_STRING_COVER, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_POSTER, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_BACKDROP, ImageMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/rating/star/", StarRating::class.java)

            // New (v2)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/channel/", ChannelMedia::class.java)
            // The older xrtv.hbx.fi keys above and these api.hbx.fi keys map to the same classes,
            // so links using either profile family resolve alike.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/provider/", MediaProvider::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/category/", MediaCategory::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/program/", ProgramMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/recording/", RecordingProgramMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/media/vod/", VodMedia::class.java)

            addResourceClass(ImageMedia.PROFILE_STRING_COVER_V2, ImageMedia::class.java)
            addResourceClass(ImageMedia.PROFILE_STRING_POSTER_V2, ImageMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/record/catchup/", CatchupAccess::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/record/pauselivetv/", PauseLiveTvAccess::class.java)
            addResourceClass(ScreenShotMedia.PROFILE_STRING_SCREENSHOT, ScreenShotMedia::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/bucket/group/", MediaBucket::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/conditional/", ConditionalAccess::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/generic/", Access::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/record/startover/", StartoverAccess::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/record/auto/", ReTVAccess::class.java)
            // Both the generic and the service access profiles map to the same Access class.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/service/", Access::class.java)
            // This key is the common prefix of the catchup, pauselivetv, startover and auto keys,
            // but since lookups match whole strings, each of those still resolves to its own class
            // and the order of these calls does not matter.
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/access/record/", RecordAccess::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/product/ondemand/", Product::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/clip/http/", Playable::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/stream/http/", Playable::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/clip/rtsp/", Playable::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/stream/rtsp/", Playable::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/clip/udp/", Playable::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/stream/udp/", Playable::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/clip/unknown/", Playable::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/stream/unknown/", Playable::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/playable/stream/dvb/", Playable::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/subscription/schedule/", Subscription::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/auto_recorded/schedule/", Subscription::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/menu/node/", HbxMenuItem::class.java)
            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/component/widget/", HbxComponent::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/session/clip/", Session::class.java)

            addResourceClass("http://api.hbx.fi/a/xrtv/profiles/parental-control/dv/", ParentalControl::class.java)
        }

        /**
         * The contains check keeps resourceUris free of duplicates even when one URI is registered
         * twice, as a linear scan over the list on each call.
         */
        private fun addResourceClass(uri: String, resourceClass: Class<out HalResource>) {
            resourceClasses[uri] = resourceClass

            if (!resourceUris.contains(uri))
                resourceUris.add(uri)
        }
    }
}
