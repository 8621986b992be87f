/*
 * Koin definition that builds a ProgramArrayAdapter from the context of the TabloidEpgFragment in
 * the scope, and also hands it the scope itself.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProgramArrayAdapterDefinition :
  (Scope, ParametersHolder) -> ProgramArrayAdapter {

  /**
   * requireContext throws IllegalStateException if the fragment is not attached when this adapter
   * is resolved.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder) = ProgramArrayAdapter(
    scope.get<TabloidEpgFragment>().requireContext(),
    scope
  )

}
