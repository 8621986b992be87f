/*
 * Implements parking with the calling thread as its token, so a parked thread is woken by passing
 * that same thread to unpark; the shared instance holds no state.
 */
package app.io.blocking

import io.ktor.utils.io.jvm.javaio.Parking
import java.util.concurrent.locks.LockSupport

class ThreadParker : Parking<Thread> {
    override fun token(): Thread = Thread.currentThread()
    
    override fun park(nanos: Long) {
        // A negative timeout fails with IllegalArgumentException before any parking happens.
        require(nanos >= 0L)
        LockSupport.parkNanos(nanos)
    }
    
    override fun unpark(token: Thread) {
        LockSupport.unpark(token)
    }
    
    companion object {
        @JvmField
        val instance: ThreadParker = ThreadParker()
    }
}
