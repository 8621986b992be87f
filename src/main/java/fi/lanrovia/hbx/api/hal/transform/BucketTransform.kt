/*
 * Builds a MediaBucket from a representation and returns either that bucket or, when it holds
 * exactly one top hit, that hit, so results mix buckets with other resource kinds.
 */
package fi.lanrovia.hbx.api.hal.transform

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket

class BucketTransform : Transform<HalResource> {
    private val bucketConstructorTransform = GenericConstructorTransform(MediaBucket::class.java)
    override fun apply(albumRR: ReadableRepresentation?): HalResource? {
        // Null input throws instead of mapping to null.
        if (albumRR == null) {
            throw IllegalArgumentException("Input ReadableRepresentation was null")
        }
        val bucket = bucketConstructorTransform.apply(albumRR)
                ?: throw IllegalStateException("Failed to instantiate MediaBucket")
        // A bucket with a single top hit is replaced by that hit
        return if (bucket.topHitList.size == 1) bucket.topHitList.get(0) else bucket
    }
}
