/*
 * Empties the EPG repository's recently updated program set. Each media in the set gets
 * notifyProgramListChanged, and those entries are then removed. Program-set listeners get
 * onProgramsUpdated once, and only if the set had entries.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import java.util.LinkedList

internal class ProgramsUpdateNotifier(val repository: ChannelMediaRepository) {

    fun notifyListeners() {
        var hasUpdates = false
        // Checked before the removal below empties the set, so the listener call still reflects
        // the original contents.
        if (repository.epgRepository.recentlyUpdatedProgramSet.size > 0) hasUpdates = true
        // Entries are collected here and removed after the loop, so the set is not changed while
        // it is being iterated.
        val notified: MutableList<ChannelMedia> = LinkedList()
        for (media: ChannelMedia in repository.epgRepository.recentlyUpdatedProgramSet) {
            notified.add(media)
            media.notifyProgramListChanged()
        }
        repository.epgRepository.recentlyUpdatedProgramSet.removeAll(notified)
        if (hasUpdates) {
            for (listener in repository.programSetChangedListeners) listener.onProgramsUpdated()
        }
    }
}
