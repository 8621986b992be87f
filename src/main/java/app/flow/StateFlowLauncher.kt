/*
 * Collects a flow inside a coroutine scope and turns it into a state flow. The first emitted value
 * creates a MutableStateFlow and completes the deferred with it, and later values overwrite its
 * value. The ref held by StateUpdater is the only state shared across emissions. If collection
 * fails, the deferred is completed exceptionally and the error is rethrown.
 */
package app.flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.job

class StateFlowLauncher(
    val flow: Flow<Any?>,
    val completion: CompletableDeferred<StateFlow<Any?>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stateRef = Ref.ObjectRef<MutableStateFlow<Any?>>()
            flow.collect(StateUpdater(stateRef, scope, completion))
        } catch (throwable: Throwable) {
            // This has no effect if the first value already completed the deferred; otherwise
            // waiters get this error.
            completion.completeExceptionally(throwable)
            throw throwable
        }
    }

    class StateUpdater<T>(
        val ref: Ref.ObjectRef<MutableStateFlow<T>>,
        val scope: CoroutineScope,
        val deferred: CompletableDeferred<StateFlow<T>>,
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            val state = ref.element
            if (state != null) {
                state.value = value
            } else {
                // The first value creates the state flow and completes the deferred with it.
                val flow = MutableStateFlow(value)
                deferred.complete(StateFlowWithJob(flow, scope.coroutineContext.job))
                ref.element = flow
            }
        }
    }
}
