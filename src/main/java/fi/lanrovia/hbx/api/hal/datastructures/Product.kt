package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import org.joda.time.Period
import org.joda.time.format.ISOPeriodFormat
import org.joda.time.format.PeriodFormatterBuilder

class Product(mediaRR: ReadableRepresentation) : HalResource(mediaRR) {

    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/product/ondemand/"
        const val HAL_KEY_NAME = "name"

        private val periodFormatter = PeriodFormatterBuilder().append(ISOPeriodFormat.standard()).toFormatter()
    }



    var duration: Period? = null
        private set
    private val pricing: Map<String, Any>?


    init {
        val name = mediaRR.getValue(HAL_KEY_NAME) as String
        // resourceLink must be set by the superclass, or the !! throws.
        val linkName = resourceLink!!.name
        if (linkName.startsWith("one-time")) {
            // The period follows the first ':' in the link name
            val nameParts = this.resourceLink!!.name.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (nameParts.size > 1) {
                // A text that is not an ISO period throws and aborts construction.
                duration = periodFormatter.parsePeriod(nameParts[1])
            }
        }

        // As with qualifiers, null means absent, while a non-map value becomes empty.
        pricing = when(val pricing = mediaRR.getValue("pricing")) {
            null -> null
            is Map<*, *> -> pricing.filterKeys { it is String }.filterValues { it != null } as Map<String, Any>
            else -> emptyMap()
        }
    }

    /***
     * Formatted price taken from the "pricing" map, if present.
     */
    val formattedPrice: String? get()= pricing?.get("formattedPrice") as? String

    /**
     * Returns the duration String for the product.
     *
     * @param context context used for formatting.
     * @return the duration String for the product or an empty String.
     */
    fun getFormattedDuration(context: Context): String {
        // Local copy so the mutable property can be smart-cast.
        val duration = duration
        if (duration != null) {
            // Normalizing folds overflowing fields, e.g. PT36H becomes P1DT12H before formatting.
            val formattedDuration = DateFormatHelper.getPeriodDayString(context, duration.normalizedStandard())
            if (formattedDuration != null) {
                return formattedDuration
            }
        }
        // Returned both when there is no duration and when the helper gives null.
        return ""
    }

    /**
     * Returns the human readable name of the product with a duration appended, if applicable.
     *
     * @param context context used for the text and formatting.
     * @param stringRes resource id of the human friendly name of the product.
     * @return the human readable name of the product.
     */
    fun getProductName(context: Context, stringRes: Int): String {
        val duration = duration
        return if (duration != null) {
            // Appends the formatted period in parentheses after the resource text.
            StringService.getText(context, stringRes) + " (" + DateFormatHelper.getPeriodDayString(context, duration.normalizedStandard()) + ")"
        }
        else {
            StringService.getText(context, stringRes)
        }
    }
}
