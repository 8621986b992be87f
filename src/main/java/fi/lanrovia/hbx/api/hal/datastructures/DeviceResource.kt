/*
 * Wraps a HAL device representation, reading its name and platform as required strings and its
 * push-intent link as optional; getName trims the stored name down to its first ';'-separated
 * part.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class DeviceResource(deviceResource: ReadableRepresentation) : HalResource() {
    companion object {
        const val PROFILE_STRING_SC = "http://api.vendor.example/a/xrtv/profiles/device/sc/"
        const val PROFILE_STRING_TV = "http://api.vendor.example/a/xrtv/profiles/device/tv/"
        const val PROFILE_STRING_VR = "http://api.vendor.example/a/xrtv/profiles/device/vr/"

        const val PROFILE_STRING = ""
    }

    val deviceName: String
    val platform: String
    val pushLink: Link?

    init {
        // The cast to non-null String throws unless a String comes back, so construction fails
        // here rather than leaving the field unset.
        deviceName = deviceResource.getValue("name") as String
        platform = deviceResource.getValue("platform") as String
        val model: String? = deviceResource.getValue("model", null) as String?
        pushLink = deviceResource.getLinkByRel("xrtv:push-intent")
    }

    // The device name holds ';'-separated parts; the first one is the display name
    fun getName(): String {
        val regex = ";"
        // dropLastWhile strips trailing empty parts, so "Den;tv;" splits to ["Den","tv"] and index
        // 0 gives "Den"; a name with no ';' comes back whole.
        val pArray = deviceName.split(regex.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return pArray[0]
    }
}
