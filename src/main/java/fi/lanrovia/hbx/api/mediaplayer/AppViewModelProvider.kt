/*
 * Resolves an AppViewModel from Koin every time it is invoked, forwarding the stored qualifier and
 * parameters. The lookup scope is the component's own scope when it is a KoinScopeComponent,
 * otherwise the one KoinScopeResolver returns for it.
 */
package fi.lanrovia.hbx.api.mediaplayer

import app.cast.KoinScopeResolver
import fi.lanrovia.hbx.api.app.AppViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class AppViewModelProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<AppViewModel> {

    /**
     * No instance is cached here, so each call repeats the lookup.
     */
    override fun invoke(): AppViewModel = getScope().get(
        clazz = AppViewModel::class,
        qualifier = qualifier,
        parameters = parameters
    )

    private fun getScope(): Scope =
        when (component) {
            is KoinScopeComponent -> component.scope
            else -> KoinScopeResolver.scopeFor(component)
        }
}
