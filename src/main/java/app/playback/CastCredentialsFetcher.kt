package app.playback

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.hal.datastructures.forms.CastCredentialsForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate

/**
 * Fetches cast credentials from the server.
 */
internal class CastCredentialsFetcher(
    private val delegate: PlaybackStarterDelegate,
    private val mediaId: String
) {
    /**
     * Fetches the credentials.
     * @return The credentials form, or null if unavailable.
     */
    suspend fun run(): CastCredentialsForm? {
        // Returns null when the check is not Success or when the response has no readable
        // representation; mediaId is the only key requested.
        return HalAPI.getHal(
            delegate.mContext, arrayOf(mediaId)
        ).let {
            if (delegate.appViewModel.checkOK(it) is APIState.Success) it
            else null
        }?.let {
            val repr = it.responseRR
            if (repr != null) {
                CastCredentialsForm(repr)
            } else null
        }
    }
}
