/*
 * Provides data binding adapters that let layouts bind an aired date as text and bind float values
 * to a view's top margin, height and width. Each dimension adapter reads the current layout
 * params, changes one field after truncating the float to an int, and assigns the params back so
 * the view lays itself out again.
 */
@file:JvmName("BindingUtilsJKt")

package fi.lanrovia.hbx.api.client.util

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import org.joda.time.DateTime

@BindingAdapter("airedText")
fun TextView.setAiredText(dateTime: DateTime?) {
    // A null date produces empty text rather than leaving the previous text in place.
    val ret = dateTime?.getAiredString(context) ?: ""
    this.text = ret
}

@BindingAdapter("android:layout_marginTop")
fun View.setBottomMargin(margin: Float) {
    val lp = this.layoutParams
    // Despite the function name, this sets the top margin. Only RelativeLayout and
    // ConstraintLayout params are handled, and a view inside any other parent throws.
    when (lp) {
        is RelativeLayout.LayoutParams -> lp.topMargin = margin.toInt()
        is ConstraintLayout.LayoutParams -> lp.topMargin = margin.toInt()
        else -> throw IllegalStateException("layout margin top function not implemented")
    }
    this.layoutParams = lp
}

@BindingAdapter("android:layout_height")
fun View.setLayoutHeight(height: Float) {
    val lp = this.layoutParams
    lp.height = height.toInt()
    this.layoutParams = lp
}

@BindingAdapter("android:layout_width")
fun View.setLayoutWidth(width: Float) {
    val lp = this.layoutParams
    lp.width = width.toInt()
    this.layoutParams = lp
}
