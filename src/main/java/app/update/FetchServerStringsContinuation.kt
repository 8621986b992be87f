/*
 * Calls the static fetchServerStrings with the held service and a null second argument.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.StringService

internal class FetchServerStringsContinuation(private val service: StringService) {
    suspend fun load() {
        StringService.fetchServerStrings(service, null)
    }
}
