/*
 * Sizes VodPresenter cards for recommendations by returning the recommended card height and width
 * from the parent's dimension resources. It also exposes a shared VodMediaImageFunction that maps
 * a VodMedia to an image Uri.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.ViewGroup

import com.google.common.base.Function

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

import functions.VodMediaImageFunction

class RecommendedVodMediaPresenter : VodPresenter() {

    override fun getHeight(parent: ViewGroup): Int {
        return parent.resources.getDimensionPixelSize(R.dimen.tv_recommended_card_height)
    }

    override fun getWidth(parent: ViewGroup): Int {
        return parent.resources.getDimensionPixelSize(R.dimen.tv_recommended_card_width)
    }

    companion object {
        val IMAGE_SELECTOR: Function<VodMedia, Uri> = VodMediaImageFunction()
    }
}
