package fi.lanrovia.hbx.api.hal.transform

import android.content.Context
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * Builds each item through its class's ReadableRepresentation constructor.
 */
class GenericTransformFactory(context: Context) : AbstractTransformFactory<Any>(context) {

    override fun <T : Any> getTransformForClass(cls: Class<T>): Transform<T> =
        GenericConstructorTransform(cls)

    /**
     * Without a class the items are built as HalResources, as HalResourceTransformFactory does.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any> getListTransformForClass(cls: Class<T>?): ListTransform<T> =
        GenericListTransform(getRelationForClass(cls),
            if (cls != null) getTransformForClass(cls) else GenericHalTransform<HalResource>() as Transform<T>)

    override fun <T : Any> getPageTransformForClass(cls: Class<T>): PageTransform<T> =
        GenericPageTransform(getListTransformForClass(cls))
}
