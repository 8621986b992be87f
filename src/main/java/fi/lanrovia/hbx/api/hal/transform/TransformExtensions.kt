/*
 * Adds transform() to QueryData, turning its response representation into a HalResource of the
 * requested type.
 */
package fi.lanrovia.hbx.api.hal.transform

import android.util.Log

import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.tasks.HalAPI

const val TAG = "Transform exception"

/**
 * A missing response gives null, and an IllegalStateException is logged under TAG and also gives
 * null; other exceptions propagate, and the cast is unchecked.
 */
fun <Type : HalResource> HalAPI.QueryData.transform(): Type? = try {
    responseRR?.let {
        HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Type
    }
} catch (e: IllegalStateException) {
    Log.w(TAG, e)
    null
}
