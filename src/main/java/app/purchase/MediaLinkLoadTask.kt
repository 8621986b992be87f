package app.purchase

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.VodMediaDetailFragment
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the movie at mediaLink and shows it in a new detail fragment of the activity. It runs
 * again after each purchase attempt, so the fragment then shows the movie as it is now. A failed
 * load leaves the screen as it was.
 */
class MediaLinkLoadTask(
    val activity: MovieDetailActivity,
    val mediaLink: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val media: VodMedia = HalAPI.getTransformedHal(
            activity, arrayOf(mediaLink), activity.appViewModel.checkOKFunction
        ) ?: return
        if (activity.isFinishing) return
        activity.vodMedia = media
        val fragment = VodMediaDetailFragment()
        fragment.setImageFetcher(media, activity.mImageFetcher, activity.mBackdropImageFetcher)
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.item_detail_container, fragment)
            .commitAllowingStateLoss()
    }
}
