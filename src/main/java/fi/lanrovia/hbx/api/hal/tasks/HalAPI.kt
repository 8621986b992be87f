package fi.lanrovia.hbx.api.hal.tasks

import android.net.Uri
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.tv.model.Page

fun String.appendParameterToUrl(parameter: String, value: String): String
 = Uri.parse(this).buildUpon().appendQueryParameter(parameter, value).build().toString()

fun HalAPI.QueryData.getNextLink(): Link? = responseRR?.getLinkByRel("next")

/**
 * Returns 0 when there is no page map, no "number" key, or its value is not an Int.
 */
fun HalAPI.QueryData.getPageNumber(): Int {
    val page = responseRR?.getValue("page")
    // Only String keys with Int values are taken into account
    val pageMap: Map<String, Int> = if (page is Map<*, *>) {
        @Suppress("UNCHECKED_CAST")
        (if (page.all { it.key is String && it.value is Int }) page
        else page.filter { it.key is String && it.value is Int }) as Map<String, Int>
    } else {
        emptyMap()
    }
    return pageMap["number"] ?: 0
}

fun HalAPI.QueryData.getTotalElements(): Int {
    return if (responseRR != null) {
        Page.of(responseRR).totalElements
    } else {
        0
    }
}
