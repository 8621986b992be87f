/*
 * Loads the ongoing-sessions list into repository.sessionsState. The list's link is found once,
 * from the sessions HAL resource at the service URL, and kept in repository.link so later calls
 * skip that request. The link's href, extended with a view parameter, is then fetched and
 * transformed. If no link can be found, the state is left unchanged.
 */
package app.hal.flows

import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.repositories.ContinueWatchingRepository
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.appendParameterToUrl
import fi.lanrovia.hbx.api.hal.transform.SessionEmbeddedListTransform
import fi.lanrovia.naszawizja.R

suspend fun ContinueWatchingLoader(repository: ContinueWatchingRepository) {
    val appResources = repository.context

    // Obtain the link that contains the list of media entries
    if (repository.link == null) {
        // responseRR may be null, which leaves the link null below.
        val resource = HalAPI.getHal(
            repository.context,
            arrayOf(
                HttpClientHelper.getServiceUrl(appResources),
                appResources.getString(R.string.hal_sessions)
            )
        ).responseRR

        // A null result leaves the link unset, so the next call repeats this lookup.
        repository.link = resource?.getLinkByRel(
            appResources
                .getString(R.string.xrtv_ongoing_sessions)
        )
    }

    repository.link?.let { link ->
        val afterWatchedAtDesc = link.href.appendParameterToUrl("view", "extended")
        // Whatever getTransformedHal returns, after checking with the view model's
        // checkOKFunction, replaces the previous state value.
        repository.sessionsState.value = HalAPI.getTransformedHal(
            repository.context, arrayOf(afterWatchedAtDesc), SessionEmbeddedListTransform(repository.context),
            repository.appViewModel.checkOKFunction
        )
    }
}
