package functions

import android.net.Uri
import com.google.common.base.Function
import fi.lanrovia.hbx.api.client.tv.presenter.VodPresenter
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

/**
 * The image of a VodMedia, chosen as its card chooses it (VodPresenter.imageSelector); null when
 * it has none.
 */
class VodMediaImageFunction : Function<VodMedia, Uri> {
    override fun apply(input: VodMedia?): Uri? = input?.let { VodPresenter.imageSelector.apply(it) }
}
