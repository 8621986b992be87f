/*
 * Exposes the menu items held by the injected MenuRepository. It asks the repository to load the
 * menu each time the app's login flow emits.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.repositories.MenuRepository
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MenuViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

    companion object {
        val TAG: String = MenuViewModel::class.java.simpleName
    }

    private val menuRepository by inject<MenuRepository>()

    private val appViewModel by inject<AppViewModel>()

    /**
     * This is the repository's own StateFlow, so updates made by loadMenu reach collectors here
     * directly.
     */
    val menuStateFlow: StateFlow<List<HbxMenuItem>> = menuRepository.menuStateFlow

    init {
        // The collector runs in viewModelScope and stops when the view model is cleared. loadMenu
        // is called for every emitted value, whatever that value is.
        viewModelScope.launch {
            appViewModel.loggedInFlow.collect{
                menuRepository.loadMenu()
            }
        }
    }
}
