/*
 * Shares preference and settings key names and the prefixes for provider and category ids with
 * HAL-backed items. Its helper turns a comma-separated string into an array of ids with an
 * optional prefix.
 */
package fi.lanrovia.hbx.api.provider

import fi.lanrovia.hbx.api.hal.datastructures.HalResource

open class HbxItem: HalResource() {
    companion object {
        const val PREFIX_PROVIDER = "pv-"
        const val PREFIX_CATEGORY = "ct-"

        // Trailing empty parts are dropped, empty parts in between are kept
        fun collectionStringToArrayWithOptionalPrefix(
                collectionString: String?,
                aPrefix: String?): Array<String> {
            // The literal text "null" is treated like a missing value, and both give an empty
            // array.
            if (collectionString == null || collectionString == "null") return arrayOf()
            val prefix = aPrefix ?: ""
            // Example: "a,,b," with prefix "pv-" splits into a, "", b, "", drops the last empty
            // part and gives pv-a, pv-, pv-b. An empty string also gives an empty array.
            return collectionString.split(",".toRegex()).dropLastWhile { s -> s.isEmpty() }.map { s ->
                prefix + s
            }.toTypedArray()
        }

        const val KEY_SELECTED_PROVIDERS = "selectedProviders"
        const val KEY_SELECTED_CATEGORIES = "selectedCategories"

        const val KEY_INTERVAL = "interval"
        const val KEY_ORDER = "order"
        const val KEY_OFFSET = "offset"
        const val KEY_HEADLINE = "headline"
        const val KEY_PURCHASED = "purchased"
        const val KEY_FAVORITE = "favorite"
    }
}
