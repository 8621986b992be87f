package app.cache

import java.io.IOException
import okhttp3.internal.assertionsEnabled
import okhttp3.internal.cache.DiskLruCache

/**
 * Called with an IOException raised while the cache writes; flags the cache as having
 * journal errors. The caller must hold the cache's lock.
 */
class CacheIoErrorHandler(private val cache: DiskLruCache): (IOException) -> Unit{

    override fun invoke(it: IOException) {
        // The lock is only verified when assertions are enabled. Otherwise the flag is set
        // unchecked.
        if (assertionsEnabled && !Thread.holdsLock(cache)) {
            throw AssertionError("Thread " + Thread.currentThread().name + " MUST hold lock on " + cache)
        }
        // Sticky flag; nothing here clears it.
        cache.hasJournalErrors = true
    }
}
