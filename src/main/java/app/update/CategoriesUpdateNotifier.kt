/*
 * Tells every category-set listener registered on the repository, in iteration order, that the
 * categories were updated.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository

internal class CategoriesUpdateNotifier(val repository: ChannelMediaRepository) {

    fun notifyListeners() {
        repository.categorySetChangedListeners.forEach { listener ->
            listener.onCategoriesUpdated()
        }
    }
}
