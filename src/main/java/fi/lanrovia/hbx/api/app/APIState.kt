/*
 * Represents an API request's state as a closed hierarchy: loading, success carrying query data
 * and its response code, or one of several typed errors.
 */
package fi.lanrovia.hbx.api.app

import fi.lanrovia.hbx.api.hal.tasks.HalAPI

sealed class APIState {
    object Loading : APIState()
    sealed class Error : APIState() {
        object InvalidOption: Error()
        object NoSuchResource: Error()
        object NotAvailableOnServer: Error()
        data class Unauthorized(val message: String?): Error()
        data class Message(val message: String, val errorCode: Int) : Error()
    }

    data class Success(val data: HalAPI.QueryData, val responseCode: Int) : APIState()
}
