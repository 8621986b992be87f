/*
 * Gives a text view text looked up through StringService from the resource id in the android:text
 * attribute, replacing what AppCompatTextView read from the same attribute.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class ServerTextView: AppCompatTextView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context, attrs:AttributeSet?) : super(context, attrs) {
        // Assigning after super overrides the text the superclass has already set from the same
        // attribute.
        text = translateAttribute(context, attrs, intArrayOf(android.R.attr.text))
    }
    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs, defStyleAttr) {
        text = translateAttribute(context, attrs, intArrayOf(android.R.attr.text))
    }

    companion object
}
