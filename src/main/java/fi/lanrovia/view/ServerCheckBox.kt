/*
 * A checkbox whose XML text attribute is passed through translateAttribute, with the result set as
 * its label; the code-only constructor skips this step.
 */
package fi.lanrovia.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

class ServerCheckBox : AppCompatCheckBox {

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Both inflation constructors repeat this, so either inflation path gets the result.
        val text = translateAttribute(context, attrs, intArrayOf(android.R.attr.text))
        setText(text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val text = translateAttribute(context, attrs, intArrayOf(android.R.attr.text))
        setText(text)
    }

    companion object
}
