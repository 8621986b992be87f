/*
 * Koin definition that creates a MediaGroupGridFragment with its no-argument constructor, using
 * neither the scope nor any passed parameters.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.ui.vod.MediaGroupGridFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MediaGroupGridFragmentDefinition: (Scope, ParametersHolder) -> MediaGroupGridFragment {
    override fun invoke(scope: Scope, holder: ParametersHolder): MediaGroupGridFragment =
        MediaGroupGridFragment()
}
