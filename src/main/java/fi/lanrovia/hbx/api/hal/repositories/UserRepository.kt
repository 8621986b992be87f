/*
 * Exposes user properties as a read-only state flow that starts empty. Construction launches
 * UserRepositoryInitBlock with this repository on an IO-dispatcher scope, without waiting for that
 * block.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import app.hal.flows.UserRepositoryInitBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

class UserRepository(val context: Context) : KoinComponent {

    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Internal, so module code can write it while others read propertiesStateFlow.
     */
    internal val mutablePropertiesState = MutableStateFlow<Map<String, Any>>(emptyMap())
    val propertiesStateFlow = mutablePropertiesState.asStateFlow()

    init {
        scope.launch(block = UserRepositoryInitBlock(this@UserRepository, null))
    }

    companion object {
        val TAG: String = UserRepository::class.java.simpleName
    }
}
