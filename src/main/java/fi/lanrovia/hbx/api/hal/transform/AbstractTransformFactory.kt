/*
 * Maps a target class to the HAL relation name, read from string resources, under which items of
 * that class are embedded; subclasses supply the transforms for FactoryType.
 */
package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.naszawizja.R

abstract class AbstractTransformFactory<FactoryType>(
        val context: Context) : TransformFactory<FactoryType> {

    /**
     * Checks run in order with isAssignableFrom, so a class matching several listed types gets the
     * first match; a class assignable to both MediaBucket and HbxMenuItem gets the bucket
     * relation. Null, MediaProvider, MediaCategory and any unlisted class all give the media item
     * relation, and Subscription gives the subscription relation.
     */
    fun getRelationForClass(cls: Class<out FactoryType>?): String {
        if (cls == null) {
            return context.getString(R.string.xrtv_media_item)
        }
        return if (MediaBucket::class.java.isAssignableFrom(cls)) {
            context.getString(R.string.xrtv_media_bucket)
        } else if (HbxMenuItem::class.java.isAssignableFrom(cls)) {
            context.getString(R.string.xrtv_menu)
        } else if (MediaProvider::class.java.isAssignableFrom(cls)) {
            context.getString(R.string.xrtv_media_item)
        } else if (MediaCategory::class.java.isAssignableFrom(cls)) {
            context.getString(R.string.xrtv_media_item)
        } else if (Subscription::class.java.isAssignableFrom(cls)) {
            context.getString(R.string.xrtv_subscription)
        } else { // DEFAULT CASE
            context.getString(R.string.xrtv_media_item)
        }
    }
}
