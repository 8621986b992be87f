/*
 * Obtains a ProvisionDelegate from Koin on every invocation, with the qualifier and parameters
 * held since construction. The scope is taken from the component when it is a KoinScopeComponent
 * and otherwise looked up via KoinScopeResolver.
 */
package fi.lanrovia.hbx.api.mediaplayer

import app.cast.KoinScopeResolver
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ProvisionDelegateProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<ProvisionDelegate> {

    /**
     * Nothing is cached, so repeated calls repeat the resolution.
     */
    override fun invoke(): ProvisionDelegate = getScope().get(
        clazz = ProvisionDelegate::class,
        qualifier = qualifier,
        parameters = parameters
    )

    private fun getScope(): Scope =
        when (component) {
            is KoinScopeComponent -> component.scope
            else -> KoinScopeResolver.scopeFor(component)
        }
}
