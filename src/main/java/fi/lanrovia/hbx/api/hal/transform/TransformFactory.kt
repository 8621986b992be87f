package fi.lanrovia.hbx.api.hal.transform

/**
 * Gives the transforms for one item, a list of items or a page of items of a class.
 */
interface TransformFactory<FactoryType> {
    fun <T : FactoryType> getTransformForClass(cls: Class<T>): Transform<T>

    /**
     * Without a class the items are read from the media item relation.
     */
    fun <T : FactoryType> getListTransformForClass(cls: Class<T>? = null): ListTransform<T>

    fun <T : FactoryType> getPageTransformForClass(cls: Class<T>): PageTransform<T>
}
