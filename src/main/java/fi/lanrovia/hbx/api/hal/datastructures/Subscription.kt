package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import com.google.common.base.Preconditions
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.impl.representations.ContentBasedRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.naszawizja.R

class Subscription : HalResource {

    enum class Type {
        AUTO_RECORDED,
        SCHEDULED,
        RECORDED
    }

    val title: String

    val type: Type

    // Link to the recording, if any.
    val recordingLink: Link?

    val recordLocation: Link?

    // The category of media for which this scheduling was done.
    val categoryLink: Link?

    // The channel for which this scheduling was done.
    val channelLink: Link?

    // Zero or more Media items from the xrtv:media-item rel.
    val mediaList: List<Media>

    constructor(halLink: Link) : super(halLink) {
        title = halLink.title

        // The name comes from the resource link set by super. Unknown names throw, so every
        // Subscription has one of the three types.
        type = when (resourceLink?.name) {
            "autorecord-channel" -> Type.AUTO_RECORDED
            "favorite-schedule" -> Type.SCHEDULED
            "favorite-record" -> Type.RECORDED
            else -> {
                throw IllegalArgumentException("Unknown resource name: ${resourceLink?.name}")
            }
        }

        // the following don't exist from the resource that is initialized with a halLink.
        recordingLink = null
        // A link carries no embedded resources, so these fields stay empty.
        recordLocation = null
        categoryLink = null
        channelLink = null
        mediaList = listOf()

    }

    constructor(halResource: ReadableRepresentation) : super(halResource) {

        // Get the media-list before so that the media can be used to get a title for the subscription as well
        mediaList = halResource.getResourcesByRel(XRTV_MEDIA_ITEM).mapNotNull {
            HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it)
        }.filterIsInstance<Media>()

        categoryLink = halResource.getLinkByRel(XRTV_MEDIA_CATEGORY)

        // A non-null match that is not a ContentBasedRepresentation fails this cast.
        val scheduleMatch = halResource.getResourcesByRel("xrtv:schedule-match").firstOrNull() as ContentBasedRepresentation?

        title = if (scheduleMatch != null) {
            scheduleMatch.getValue("title").let { dict ->
                if (dict is Map<*, *>) {
                    // Create title as a map with String keys and String values from an arbitrary map
                    dict.entries
                            .filter { it.key is String && it.value is String }
                            .associate { it.key as String to it.value as String }
                } else {
                    emptyMap()
                }
            }.get("value") ?: ""
        } else if (categoryLink != null) {
            categoryLink.title
        } else if (mediaList.isNotEmpty()) {
            mediaList.first().title
        } else {
            halResource.getValue("name", "") as String
        }

        recordingLink = halResource.getLinkByRel(XRTV_MEDIA_RECORDING)

        recordLocation = halResource.getLinkByRel("xrtv:record-location")

        channelLink = halResource.getLinkByRel(XRTV_MEDIA_CHANNEL)

        type = when (resourceLink?.name) {
            "autorecord-channel" -> Type.AUTO_RECORDED
            "favorite-schedule" -> Type.SCHEDULED
            "favorite-record" -> Type.RECORDED
            else -> {
                throw IllegalArgumentException("Unknown resource name: ${resourceLink?.name}")
            }
        }
    }

    /**
     * Return the type of the subscription in a readable form
     */
    fun getReadableType(context: Context): String {
        Preconditions.checkNotNull(context)
        val type = when (type) {
            // AUTO_RECORDED falls into the else branch and gets an empty string.
            Type.SCHEDULED -> StringService.getText(context, R.string.recordings_do_not_always_save)
            Type.RECORDED -> StringService.getText(context, R.string.general_remove)
            else -> ""
        }
        return type
    }

    /**
     * Return whether this subscription has a record location or not
     */

    fun hasRecordLocation() = this.recordLocation != null

    /**
     * Indicates whether this subscription can be cancelled.
     */
    val isDeletable
        get() = when (type) {
            // AUTO_RECORDED subscriptions are never deletable.
            Type.RECORDED,
            Type.SCHEDULED -> true
            else -> false
        }

    /**
     * Returns the record location in readable form
     */
    fun getReadableRecordLocation(): String? {
        return this.recordLocation?.title
    }

    companion object {
        const val XRTV_MEDIA_CATEGORY = "xrtv:media-category"
        const val XRTV_MEDIA_CHANNEL = "xrtv:media-channel"
        const val XRTV_MEDIA_ITEM = "xrtv:media-item"
        const val XRTV_MEDIA_RECORDING = "xrtv:media-recording"

        const val PROFILE_STRING_AUTO_RECORDED = "http://api.hbx.fi/a/xrtv/profiles/auto_recorded/schedule/"
        const val PROFILE_STRING_SCHEDULE = "http://api.hbx.fi/a/xrtv/profiles/subscription/schedule/"
    }

}
