package fi.lanrovia.hbx.api.hal.transform

import android.content.Context

/**
 * Builds each item through its class's ReadableRepresentation constructor.
 */
class GenericTransformFactory(context: Context) : AbstractTransformFactory<Any>(context) {

    override fun <T : Any> getTransformForClass(cls: Class<T>): Transform<T> =
        GenericConstructorTransform(cls)

    override fun <T : Any> getListTransformForClass(cls: Class<T>?): ListTransform<T> =
        GenericListTransform(getRelationForClass(cls), getTransformForClass(requireNotNull(cls)))

    override fun <T : Any> getPageTransformForClass(cls: Class<T>): PageTransform<T> =
        GenericPageTransform(getListTransformForClass(cls))
}
