/*
 * Converts a representation into a list of resources, preferring items embedded under the bucket
 * relation and falling back to the HalResource list transform from HalResourceTransformFactory.
 */
package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.naszawizja.R

class BucketListTransform(context: Context) : ListTransform<HalResource> {
    private val genericBucketTransform: GenericListTransform<HalResource>
    private val halResourceListTransform: ListTransform<HalResource>
    override fun apply(albumRR: ReadableRepresentation?): List<HalResource>? {
        val result = genericBucketTransform.apply(albumRR)
        // The fallback runs whenever the bucket list is empty, which includes null input and a
        // missing relation; a bucket collapsed to its single top hit still counts as a result.
        return if (result.isNotEmpty()) result else halResourceListTransform.apply(albumRR)
    }

    init {
        genericBucketTransform = GenericListTransform(context.getString(R.string.xrtv_media_bucket), BucketTransform())
        halResourceListTransform = HalResourceTransformFactory(context).getListTransformForClass(HalResource::class.java)
    }
}
