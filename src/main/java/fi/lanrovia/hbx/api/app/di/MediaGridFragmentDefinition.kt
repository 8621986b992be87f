/*
 * Koin definition that creates a MediaGridFragment with its no-argument constructor, ignoring both
 * the scope and any passed parameters.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MediaGridFragmentDefinition: (Scope, ParametersHolder) -> MediaGridFragment {
    override fun invoke(scope: Scope, holder: ParametersHolder): MediaGridFragment =
        MediaGridFragment()
}
