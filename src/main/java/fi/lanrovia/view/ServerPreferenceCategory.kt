/*
 * A preference category whose XML title attribute is passed through translateAttribute, with the
 * result set as its title; the code-only constructor skips this step.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory

class ServerPreferenceCategory : PreferenceCategory {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Both inflation constructors repeat this, so either inflation path gets the result.
        val title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
        setTitle(title)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
        setTitle(title)
    }

    companion object
}
