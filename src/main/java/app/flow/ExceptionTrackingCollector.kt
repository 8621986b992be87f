/*
 * Forwards each emitted value to the delegate collector; if that emit throws, it stores the
 * exception in the shared error ref and rethrows it.
 */
package app.flow

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ExceptionTrackingCollector<T>(val delegate: FlowCollector<T>, val error: Ref.ObjectRef<Throwable>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            delegate.emit(value)
        } catch (exception: Throwable) {
            error.element = exception
            throw exception
        }
    }
}
