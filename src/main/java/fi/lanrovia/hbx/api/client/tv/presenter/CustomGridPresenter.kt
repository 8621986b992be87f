/*
 * Grid presenter that inflates leanback's vertical grid layout through a ContextThemeWrapper built
 * from styleRes, so the grid takes its attributes from that style. The constructors pass the zoom
 * factor and focus dimmer on to VerticalGridPresenter unchanged.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.StyleRes
import androidx.leanback.widget.VerticalGridPresenter
import androidx.leanback.widget.VerticalGridView
import fi.lanrovia.hbx.api.client.R

class CustomGridPresenter : VerticalGridPresenter {
    @StyleRes val styleRes: Int
    private var contextWrapper: ContextThemeWrapper? = null

    constructor(@StyleRes styleId: Int) {
        this.styleRes = styleId
    }
    constructor(@StyleRes styleId: Int, focusZoomFactor: Int) : super(focusZoomFactor) {
        this.styleRes = styleId
    }
    constructor(@StyleRes styleId: Int, focusZoomFactor: Int, useFocusDimmer: Boolean) : super(focusZoomFactor, useFocusDimmer) {
        this.styleRes = styleId
    }

    override fun createGridViewHolder(parent: ViewGroup): VerticalGridPresenter.ViewHolder {
        // Built once, from the first parent's context, and reused for every later grid.
        if (contextWrapper == null) {
            contextWrapper = ContextThemeWrapper(parent.context, styleRes)
        }

        val inflater = LayoutInflater.from(contextWrapper!!)
        val view = inflater.inflate(R.layout.lb_vertical_grid, parent, false)
        val gridView = view.findViewById<VerticalGridView>(R.id.browse_grid)
        return ViewHolder(gridView)
    }
}
