/*
 * Fetches the PlaybackStarterDelegateBase implementation from Koin whenever invoked, using the
 * qualifier and parameters supplied up front. A KoinScopeComponent's own scope is used directly;
 * other components get theirs from KoinScopeResolver.
 */
package fi.lanrovia.hbx.api.mediaplayer

import app.cast.KoinScopeResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class PlaybackStarterDelegateProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<PlaybackStarterDelegateBase> {

    override fun invoke(): PlaybackStarterDelegateBase = getScope().get(
        clazz = PlaybackStarterDelegateBase::class,
        qualifier = qualifier,
        parameters = parameters
    )

    /**
     * Resolved again on each invocation rather than stored.
     */
    private fun getScope(): Scope =
        when (component) {
            is KoinScopeComponent -> component.scope
            else -> KoinScopeResolver.scopeFor(component)
        }
}
