/*
 * Koin definition returning a new SearchUtil, built with no arguments from either the scope or the
 * parameters.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.util.SearchUtil
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SearchUtilFactory : Function2<Scope, ParametersHolder, SearchUtil> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SearchUtil {
        return SearchUtil()
    }
}
