/*
 * Paged loader contract: load the next page as a Job, reset the list, count items.
 */
package fi.lanrovia.hbx.api.hal.repositories

import kotlinx.coroutines.Job

interface LoaderInterface {
    fun loadNextPage(): Job
    fun resetList()
    val itemCount: Int
}
