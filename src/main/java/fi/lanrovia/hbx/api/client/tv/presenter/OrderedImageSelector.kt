package fi.lanrovia.hbx.api.client.tv.presenter

import kotlin.collections.List

/**
 * Creates an [ImageSelector] that returns the first non
 * null selected image from the selectors given as paramters.
 */
class OrderedImageSelector<Type>
/**
 * Create a selector based on other selectors
 *
 * @param selectors list of selectors
 */
(selectors: Collection<ImageSelector<Type>>) : ImageSelector<Type> {
    /**
     * Copied into a new list, so later changes to the passed collection don't change which
     * selectors are asked or in what order.
     */
    private val selectors: List<ImageSelector<Type>> = selectors.toList()

    /**
     * Apply a selector to an input value. The input value might be null.
     *
     * @param input Optional input value.
     * @return              The found image info.
     */
    override fun apply(input: Type?): ImageSelector.ImageInfo? {
        // Tried in list order; the first non-null result wins and later selectors are not called.
        // An empty list always yields null.
        for (selector in selectors) {
            val info = selector.apply(input)
            if (info != null) {
                return info
            }
        }
        return null
    }
}
