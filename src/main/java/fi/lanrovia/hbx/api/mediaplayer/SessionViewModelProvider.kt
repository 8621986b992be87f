/*
 * Resolves a SessionViewModel from Koin each time it is invoked, forwarding the stored qualifier
 * and parameters. A KoinScopeComponent provides its own scope; for any other component
 * KoinScopeResolver finds one.
 */
package fi.lanrovia.hbx.api.mediaplayer

import app.cast.KoinScopeResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class SessionViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<SessionViewModel> {

    override fun invoke(): SessionViewModel = getScope().get(
        clazz = SessionViewModel::class,
        qualifier = qualifier,
        parameters = parameters
    )

    /**
     * Evaluated per call, so no scope is kept.
     */
    private fun getScope(): Scope =
        when (component) {
            is KoinScopeComponent -> component.scope
            else -> KoinScopeResolver.scopeFor(component)
        }
}
