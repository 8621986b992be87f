/*
 * Builds a ChannelMediaRepository for Koin from the scope's Application and gives it an
 * all-channels category named by the localized general_all string. The parameters holder is not
 * read, and the scope must be able to supply both an Application and a Context.
 */
package fi.lanrovia.hbx.api.app.di

import android.app.Application
import android.content.Context
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.naszawizja.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ChannelMediaRepositoryFactory : Function2<Scope, ParametersHolder, ChannelMediaRepository> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ChannelMediaRepository {
        val mediaProviderRepository =
            ChannelMediaRepository(p1.get<Application>())
        val category = ChannelCategory(
            StringService.getText(
                p1.get<Context>(),
                R.string.general_all
            )
        )
        // The category is assigned after construction, so the repository only sees the localized
        // category once this line runs.
        mediaProviderRepository.allChannelsCategory = category
        return mediaProviderRepository
    }
}
