/*
 * Fetches the device HAL resource from the service URL and copies parts of it into the repository.
 * The properties become repository.properties. The first "edit-form" resource is wrapped as an
 * EditForm. The first "xrtv:parental-control" resource is built into a ParentalControl. If the
 * response is null, all three keep their previous values.
 */
package app.hal.flows

import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.ParentalControl
import fi.lanrovia.hbx.api.hal.datastructures.forms.EditForm
import fi.lanrovia.hbx.api.hal.repositories.DeviceRepository
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R

suspend fun DeviceLoader(repository: DeviceRepository) {
    val appResources = repository.context

    val resource = HalAPI.getHal(
        repository.context,
        arrayOf(
            HttpClientHelper.getServiceUrl(appResources),
            appResources.resources.getString(R.string.hal_device)
        )
    ).responseRR

    resource?.let { _resource ->
        repository.properties.value = _resource.properties
        // If there is no edit-form resource, editForm becomes null. Only the first match is used.
        repository.editForm = _resource
            .getResourcesByRel("edit-form")
            .takeIf { it.isNotEmpty() }
            ?.let { EditForm(it[0]) }
        // As with the edit form, no match sets the value to null.
        repository.parentalControl.value = _resource
            .getResourcesByRel("xrtv:parental-control")
            .takeIf { it.isNotEmpty() }
            ?.let {
                // The as cast throws if the instantiator returns a HalResource that is not a
                // ParentalControl.
                HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it[0])
                        as ParentalControl
            }
    }
}
