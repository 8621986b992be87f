/*
 * Koin definition producing an empty RecyclerView.RecycledViewPool; RecyclerViews that are given
 * one shared pool can reuse each other's item views.
 */
package fi.lanrovia.hbx.api.app.di

import androidx.recyclerview.widget.RecyclerView
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object RecycledViewPoolDefinition: (Scope, ParametersHolder) -> RecyclerView.RecycledViewPool {
    override fun invoke(scope: Scope, holder: ParametersHolder): RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
}
