/*
 * Base RecyclerView holder for HAL resources; bind stores the item in mediaItem, so overrides must
 * call super to keep it.
 */
package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

abstract class MediaItemViewHolder<T : HalResource>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var mediaItem: T? = null


    open fun bind(vh: MediaItemViewHolder<T>, item: T): Unit {
        this.mediaItem = item
    }

}
