package app.hal.flows

import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.repositories.UserRepository
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the user's properties (profileLanguage, username) from meLink, or when it is null from the
 * service root's me relation. A failed request leaves the properties as they were.
 */
fun UserRepositoryInitBlock(repository: UserRepository, meLink: Link?): suspend CoroutineScope.() -> Unit = {
    val appResources = repository.context
    val path = if (meLink != null) arrayOf(meLink.href)
    else arrayOf(HttpClientHelper.getServiceUrl(appResources), appResources.getString(R.string.hal_me))

    HalAPI.getHal(repository.context, path).responseRR?.let { resource ->
        repository.mutablePropertiesState.value = resource.properties
    }
}
