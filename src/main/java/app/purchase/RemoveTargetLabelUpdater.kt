/*
 * Rebuilds the remove-target label of a FolderRemoveFragment: it collects the record locations of
 * every subscription in the bucket's recordings, stores them in selectedLinks and, while the scope
 * is still active, writes them into the label.
 */
package app.purchase

import fi.lanrovia.hbx.api.client.ui.details.FolderRemoveFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.naszawizja.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class RemoveTargetLabelUpdater(
    private val scope: CoroutineScope,
    private val fragment: FolderRemoveFragment
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun update() {
        // toSet keeps each location once, even when several recordings share it.
        fragment.selectedLinks = (fragment.recordingsViewModel
            .fetchFullRecordings(fragment.bucket) as List<ProgramMedia>)
            .flatMap {
                with(it) {
                    favoriteSubscriptions.mapNotNull { subscription -> subscription.recordLocation }
                }
            }.toSet()

        FolderRemoveFragment.TAG
        fragment.selectedLinks.size

        // A cancelled scope skips the view update; otherwise the text is the label string, the
        // titles joined by ", " and a full stop, e.g. "<label> A, B."; a null title throws.
        if (scope.isActive) {
            fragment.binding.removeFromTarget.text = StringService.getText(
                fragment.context,
                R.string.recording_remove_target_device
            ) + " " + fragment.selectedLinks.joinToString { it.title!! } + "."
        }
    }
}
