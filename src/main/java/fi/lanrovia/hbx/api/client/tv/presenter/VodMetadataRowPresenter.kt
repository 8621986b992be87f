/*
 * Renders a VodMedia as a data-bound metadata row and loads the first provider's logo with Glide.
 * Each bind hands the item to the binding, cancels any pending logo request and blanks the image
 * before it starts a new load. This way a recycled row never keeps the previous item's logo.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.leanback.widget.RowPresenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.VodMetadataRowBinding
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class VodMetadataRowPresenter : RowPresenter() {
    override fun createRowViewHolder(parent: ViewGroup): ViewHolder? {
        val inflater = LayoutInflater.from(parent.context)
        val vodMetadataRowBinding: VodMetadataRowBinding = DataBindingUtil.inflate(inflater, R.layout.vod_metadata_row, parent, false)
        return VodMetadataRowViewHolder(vodMetadataRowBinding)
    }

    /**
     * Turns off the row presenter's default select effect for these rows.
     */
    override fun isUsingDefaultSelectEffect(): Boolean {
        return false
    }

    override fun onBindRowViewHolder(vh: ViewHolder?, item: Any?) {
        // Safe casts: a holder of another type makes the bind do nothing, and an item of another
        // type binds as null with no logo.
        val vodMetadataRowViewHolder: VodMetadataRowViewHolder? = vh as? VodMetadataRowViewHolder
        val vodMedia: VodMedia? = item as? VodMedia
        vodMetadataRowViewHolder?.run {
            binding.vodMedia = vodMedia
            Glide.with(binding.root.context).clear(binding.providerLogo)
            binding.providerLogo.setImageDrawable(null)
            vodMedia?.run {
                // Only the first provider's logo is shown; an empty providers list shows no logo.
                this.providers?.firstOrNull()?.logoUri?.run {
                    // The logo string is parsed as given; Glide loads it asynchronously into the
                    // view.
                    val uri: Uri = Uri.parse(this)
                    Glide.with(binding.root.context)
                        .load(uri)
                        .into(binding.providerLogo)
                }
            }

        }
    }

    inner class VodMetadataRowViewHolder(binding: VodMetadataRowBinding) : ViewHolder(binding.root) {
        val binding: VodMetadataRowBinding = binding
    }

}
