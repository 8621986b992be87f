/*
 * Turns the first requested styled attribute of a view into text via StringService.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet

import fi.lanrovia.hbx.api.hal.data.StringService

fun translateAttribute(context: Context, attrs: AttributeSet?, set: IntArray): String {
    val array = context.obtainStyledAttributes(attrs, set)
    // Index 0 is the first id in set, and 0 is the fallback when the attribute is absent or holds
    // no reference.
    val resId = array.getResourceId(0, 0)
    array.recycle()
    return StringService.getText(context, resId)
}
