/*
 * Koin definition that builds a ProgramMediaRVAdapter from the context of the TabloidEpgFragment
 * in the scope, so it must be resolved while that fragment is attached.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgFragment
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProgramMediaRVAdapterDefinition :
  (Scope, ParametersHolder) -> ProgramMediaRVAdapter {

  override fun invoke(scope: Scope, parameters: ParametersHolder) = ProgramMediaRVAdapter(
    scope.get<TabloidEpgFragment>().requireContext()
  )

}
