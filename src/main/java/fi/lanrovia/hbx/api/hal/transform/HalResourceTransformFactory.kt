package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * Builds each item as the HalResource class its profile selects (HalObjectInstantiator).
 */
class HalResourceTransformFactory(context: Context) : AbstractTransformFactory<HalResource>(context) {

    override fun <T : HalResource> getTransformForClass(cls: Class<T>): Transform<T> =
        GenericHalTransform()

    override fun <T : HalResource> getListTransformForClass(cls: Class<T>?): ListTransform<T> =
        GenericListTransform(getRelationForClass(cls), GenericHalTransform())

    override fun <T : HalResource> getPageTransformForClass(cls: Class<T>): PageTransform<T> =
        GenericPageTransform(getListTransformForClass(cls))
}
