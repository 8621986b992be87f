/*
 * Parses an access entry from a HAL representation into a display name, an access Type, an
 * optional conditional-auth form link and optional start and end times. The Type comes from
 * resourceLink's name, not from the name property. getReadableType turns the Type back into an
 * English label when the name is blank.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import android.util.Log
import com.google.common.base.Preconditions
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.DateTime

open class Access(halResource: ReadableRepresentation) : HalResource(halResource) {
    companion object {
        val TAG: String = Access::class.java.simpleName
        const val XRTV_MEDIA_ACCESS = "xrtv:access"
        const val PROFILE_STRING_GENERIC = "http://api.hbx.fi/a/xrtv/profiles/access/generic/"
        const val PROFILE_STRING_SERVICE = "http://api.hbx.fi/a/xrtv/profiles/access/service/"
    }

    public enum class Type {
        CONDITIONAL,
        GENERIC,
        VOD,
        RECORD_NPVR,
        RECORD_LPVR,
        RECORD_AUTO,
        OPEN_CHANNEL,
        OPEN_VOD,
        CATCHUP,
        START_OVER,
        PAUSE_LIVE_TV,
        PACKAGE,
        UNKNOWN
    }

    val name: String
    val type: Type
    val authFormLink: Link?

    val start: DateTime?
    val end: DateTime?

    init {

        // A missing or non-string name logs a warning and becomes a placeholder label; an empty
        // string is kept as is.
        name = (halResource.properties["name"] as? String) ?: {
            Log.w(TAG, "No name found for Access")
            "No name access"
        }()
        authFormLink = halResource.getLinkByRel("xrtv:conditional-auth-form")
        // Construction fails here when there is no resource link, before type is derived.
        if (resourceLink == null) {
            throw IllegalArgumentException("Resource link was null")
        }
        // This local shadows the name property, so the when below matches the resource link's
        // name, while this.name in the warning is the property.
        val name = resourceLink?.name


        // Two spellings map to START_OVER and two to RECORD_AUTO. Any other link name, or a null
        // one, becomes UNKNOWN with a warning.
        type =
            when (name) {
                "gn-listed-md-pv" -> Type.GENERIC
                "vod" -> Type.VOD
                "lpvr" -> Type.RECORD_LPVR
                "npvr" -> Type.RECORD_NPVR
                "autorec" -> Type.RECORD_AUTO
                "catchup" -> Type.CATCHUP
                "package" -> Type.PACKAGE
                "open-md-ch" -> Type.OPEN_CHANNEL
                "open-md-vd" -> Type.OPEN_VOD
                "cn-listed-md-pv" -> Type.CONDITIONAL
                "autorecordable" -> Type.RECORD_AUTO
                "startOver" -> Type.START_OVER
                "startover" -> Type.START_OVER
                "pause" -> Type.PAUSE_LIVE_TV
                else -> {
                    Log.w(TAG, "Unknown resource name  ${name} for ${this.name}")
                    Type.UNKNOWN
                }
            }


        val startTime = halResource.getValue("start", null)
        val endTime = halResource.getValue("end", null)

        // start and end must be strings of epoch milliseconds; for example, "0" gives the epoch
        // instant. A non-string value throws ClassCastException, and a non-numeric string throws
        // NumberFormatException.
        start = if (startTime != null) DateTime((startTime as String).toLong()) else null
        end = if (endTime != null) DateTime((endTime as String).toLong()) else null
    }

    /**
     * The English labels apply only when name is blank. context is checked for null but not
     * otherwise used.
     */
    fun getReadableType(context: Context): String {
        Preconditions.checkNotNull(context)
        var result = name
        if (result.isBlank()) {
            when (type) {
                Type.CONDITIONAL -> result = "Conditional access"
                Type.GENERIC -> result = "Open generic access"
                Type.VOD -> result = "Video On Demand"
                Type.RECORD_NPVR -> result = "Record NPVR"
                Type.RECORD_LPVR -> result = "Record LPVR"
                Type.RECORD_AUTO -> result = "Record auto"
                Type.OPEN_CHANNEL -> result = "Open Channel"
                Type.OPEN_VOD -> result = "Open vod"
                Type.CATCHUP -> result = "Catchup"
                Type.START_OVER -> result = "Start over"
                Type.PAUSE_LIVE_TV -> result = "Pause live tv"
                Type.PACKAGE -> result = "Package access"
                Type.UNKNOWN -> result = "Unknown"
            }
        }
        return result
    }
}
