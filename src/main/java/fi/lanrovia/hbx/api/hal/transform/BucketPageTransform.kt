package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * A page of buckets, or of the plain items when the page holds no bucket (BucketListTransform).
 */
class BucketPageTransform(context: Context) : GenericPageTransform<HalResource>(BucketListTransform(context))
