package fi.lanrovia.hbx.api.hal.datastructures

/**
 * Objects with this trait can be used in functions that e.g. group objects so that each
 * object of that type is handled only once.
 */
interface UniquelyIdentifiable {

    /**
     * Objects sharing this value are handled as one item when grouping.
     */
    val uniqueIdentifier: Long

}
