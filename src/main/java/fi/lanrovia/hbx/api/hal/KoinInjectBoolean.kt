package fi.lanrovia.hbx.api.hal

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Lazily resolves a Boolean from Koin, using the component's own scope when it has one.
 */
fun KoinComponent.injectBoolean(qualifier: Qualifier? = null, parameters: ParametersDefinition? = null): Lazy<Boolean> =
    inject<Boolean>(qualifier, parameters = parameters)
