/*
 * Gives a switch preference a title looked up through StringService from the resource id in the
 * android:title attribute, in place of the text the superclass reads itself.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet

import androidx.preference.SwitchPreference

class ServerSwitchPreference: SwitchPreference {
    /**
     * With no attribute set there is nothing to translate, so the title stays as the superclass
     * leaves it.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs:AttributeSet?) : super(context, attrs) {
        title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
    }
    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        title = translateAttribute(context, attrs, intArrayOf(android.R.attr.title))
    }

    companion object
}
