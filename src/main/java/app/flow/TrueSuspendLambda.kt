package app.flow

/**
 * Suspending predicate that accepts every throwable.
 */
class TrueSuspendLambda : suspend (Throwable) -> Boolean {
    /**
     * Ignores its argument; never suspends and never returns false.
     */
    override suspend fun invoke(p1: Throwable): Boolean = true
}
