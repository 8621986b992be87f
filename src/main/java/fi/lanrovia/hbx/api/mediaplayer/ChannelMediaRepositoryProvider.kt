/*
 * Looks up the ChannelMediaRepository in Koin on each invocation, passing along the qualifier and
 * parameters given at construction. A KoinScopeComponent supplies its own scope; any other
 * component has its scope found through KoinScopeResolver.
 */
package fi.lanrovia.hbx.api.mediaplayer

import app.cast.KoinScopeResolver
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ChannelMediaRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    Function0<ChannelMediaRepository> {

    override fun invoke(): ChannelMediaRepository = getScope().get(
        clazz = ChannelMediaRepository::class,
        qualifier = qualifier,
        parameters = parameters
    )

    /**
     * Checked on every call, so the scope is never stored.
     */
    private fun getScope(): Scope =
        when (component) {
            is KoinScopeComponent -> component.scope
            else -> KoinScopeResolver.scopeFor(component)
        }
}
