/*
 * A list preference whose XML title and dialogTitle attributes each go through translateAttribute
 * separately, with the results set as its title and dialog title; the code-only constructor skips
 * both.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class ServerListPreference : ListPreference {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Both inflation constructors run these two steps in the same order.
        val title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
        setTitle(title)

        val dialogTitle = translateAttribute(context, attrs, intArrayOf(android.R.attr.dialogTitle))
        setDialogTitle(dialogTitle)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
        setTitle(title)

        val dialogTitle = translateAttribute(context, attrs, intArrayOf(android.R.attr.dialogTitle))
        setDialogTitle(dialogTitle)
    }

    companion object
}
