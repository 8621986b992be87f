package app.cast

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.scope.Scope

/**
 * The scope a KoinComponent without a scope of its own resolves from: its Koin's root scope.
 */
object KoinScopeResolver {
    @OptIn(KoinInternalApi::class)
    fun scopeFor(component: KoinComponent): Scope = component.getKoin().scopeRegistry.rootScope
}
