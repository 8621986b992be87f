/*
 * Calls onProgramsDeleted on each program-set listener registered on the repository, one after
 * another, without checking whether anything was actually deleted.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository

internal class ProgramsDeletedNotifier(val repository: ChannelMediaRepository) {

    fun notifyListeners() {
        val tag: String = ChannelMediaRepository.TAG
        for (listener in repository.programSetChangedListeners) {
            listener.toString()
            listener.onProgramsDeleted()
        }
    }
}
