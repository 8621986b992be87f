/*
 * An empty view model tied to the Application, with no state or behavior of its own.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import org.koin.core.component.KoinComponent

class DeviceViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {

}
