/*
 * Creates threads that all share one name and the daemon setting given at construction.
 */
package app.thread

import java.util.concurrent.ThreadFactory

/**
 * Custom thread creation
 */
class NamedThreadFactory(
    private val name: String,
    private val daemon: Boolean,
) : ThreadFactory {
    override fun newThread(r: Runnable) = Thread(r, name).apply { isDaemon = daemon }
}
