/*
 * Completion handler for the adapter's update job; receives the throwable or null.
 */
package fi.lanrovia.hbx.api.client.datasource

object ThrowableLogger : (Throwable?) -> Unit {
    override fun invoke(th: Throwable?) {
        ProgramArrayAdapter.TAG
    }

}
