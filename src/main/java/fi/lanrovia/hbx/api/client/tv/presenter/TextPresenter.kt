/*
 * Shows any item as a text card with a background colour that changes with selection.
 * stringProvider turns the item into text, and by default that is its toString.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter

import com.google.common.base.Function

import fi.lanrovia.hbx.api.client.R

import com.google.common.base.Functions

class TextPresenter @JvmOverloads constructor(
    private val stringProvider: Function<Any, String> = DEFAULT_STRING_PROVIDER
) : AbstractSelectionPresenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView = LayoutInflater.from(parent.context).inflate(R.layout.layout_text_card, parent, false)
        return TextCardViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // The base selection presenter's bind runs before the holder's item and text are set.
        super.onBindViewHolder(viewHolder, item)
        val holder = viewHolder as TextCardViewHolder
        // The holder keeps the bound item so it can be read back from the holder later.
        holder.item = item
        holder.textView.text = stringProvider.apply(item)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }

    class TextCardViewHolder(view: View) : SelectableViewHolder(view) {
        var item: Any? = null
        var textView: TextView

        init {
            textView = view.findViewById(R.id.card_text_view)
            // Both the normal and the selected background colour are set when the holder is built.
            setColor(ContextCompat.getColor(view.context, R.color.tv_card_background))
            setColorSelected(ContextCompat.getColor(view.context, R.color.tv_card_background_selected))
        }

        override fun updateSelectionColor(@ColorInt color: Int) {
            // The colour is applied to the whole inflated card view, not just its text.
            view.setBackgroundColor(color)
        }
    }

    companion object {
        val DEFAULT_STRING_PROVIDER: Function<Any, String> = Functions.toStringFunction()
    }
}
