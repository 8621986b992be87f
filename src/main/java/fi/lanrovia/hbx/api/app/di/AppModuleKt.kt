/*
 * Declares the Koin dependency graph. appModule binds repositories, view models, adapters, a media
 * player, an HTTP client and two fragment types to definition objects declared elsewhere, and
 * debugModule adds two named configuration values. Each binding is looked up by its declared type,
 * plus its qualifier where named() is used, so consumers must ask for that exact key. single
 * bindings are built lazily, once per Koin container, and then shared, while factory bindings
 * build a new instance on every lookup. A binding resolves only after the module that holds it has
 * been loaded.
 */
package fi.lanrovia.hbx.api.app.di

import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.app.config.LogoMode
import fi.lanrovia.hbx.api.cast.CastDeviceRegisterDelegate
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.models.ContinueWatchingViewModel
import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import fi.lanrovia.hbx.api.client.models.MenuViewModel
import fi.lanrovia.hbx.api.client.models.OrderSelectorViewModel
import fi.lanrovia.hbx.api.client.models.RadioViewModel
import fi.lanrovia.hbx.api.client.models.RecordingOptionsViewModel
import fi.lanrovia.hbx.api.client.models.RecordingsViewModel
import fi.lanrovia.hbx.api.client.models.SettingsViewModel
import fi.lanrovia.hbx.api.client.models.SubscriptionViewModel
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGroupGridFragment
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.EPGRepository
import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.repositories.ContinueWatchingRepository
import fi.lanrovia.hbx.api.hal.repositories.DeviceRepository
import fi.lanrovia.hbx.api.hal.repositories.MediaAutoCompleteRepository
import fi.lanrovia.hbx.api.hal.repositories.MenuRepository
import fi.lanrovia.hbx.api.hal.repositories.RecordingsRepository
import fi.lanrovia.hbx.api.hal.repositories.SubscriptionsRepository
import fi.lanrovia.hbx.api.hal.repositories.UserRepository
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.api.mediaplayer.SessionViewModel
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import io.ktor.client.HttpClient
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule: Module = module {
    // The explicit type argument sets the lookup key, so whatever the definition returns is found
    // only as ChannelMediaRepository.
    single<ChannelMediaRepository>(definition = ChannelMediaRepositoryFactory)
    single<ProgramLoader>(definition = ProgramLoaderFactory)
    single<EPGRepository>(definition = EPGRepositoryDefinition)
    single<CastDeviceRegisterDelegate>(definition = CastDeviceRegisterDelegateDefinition)
    // Named scopes: the definitions these blocks add resolve only from a scope created with the
    // same string qualifier, so the names must match exactly.
    scope(named("EPG_PROGRAM"), RecycledViewPoolScopeDefinition)
    scope(named("channelRepo"), ProgramRepositoryScopeDefinition)
    single<ProvisionDelegate>(definition = ProvisionDelegateFactory)
    // Bound as a factory, so each injection site gets its own player and no two callers share one.
    factory<LanroviaMediaPlayer> (definition = LanroviaMediaPlayerFactory)
    factory<SearchUtil> (definition = SearchUtilFactory)
    // AppViewModel is a single, so every consumer shares one instance and its state, unlike the
    // factory-bound view models below, which are new on each lookup.
    single<AppViewModel>(definition = AppViewModelDefinition)
    factory<ContinueWatchingViewModel>(definition = ContinueWatchingViewModelDefinition)
    factory<AutoCompleteViewModel>(definition = AutoCompleteViewModelDefinition)
    factory<RadioViewModel>(definition = RadioViewModelDefinition)
    factory<ChannelSelectorViewModel>(definition = ChannelSelectorViewModelDefinition)
    factory<DateSelectorViewModel>(definition = DateSelectorViewModelDefinition)
    factory<OrderSelectorViewModel>(definition = OrderSelectorViewModelDefinition)
    factory<SubscriptionViewModel>(definition = SubscriptionViewModelDefinition)
    factory<SessionViewModel>(definition = SessionViewModelDefinition)
    factory<MenuViewModel>(definition = MenuViewModelDefinition)
    factory<RecordingsViewModel>(definition = RecordingsViewModelFactory)
    factory<RecordingOptionsViewModel>(definition = RecordingOptionsViewModelFactory)
    factory<SettingsViewModel>(definition = SettingsViewModelFactory)
    // Repositories bound as single keep one shared instance, while those bound with factory
    // further down are rebuilt on each request.
    single<ContinueWatchingRepository>(definition = ContinueWatchingRepositoryFactory)
    single<DeviceRepository>(definition = DeviceRepositoryFactory)
    single<HalResourceTransformFactory>(definition = HalResourceTransformProvider)
    single<MenuRepository>(definition = MenuRepositoryFactory)
    single<UserRepository>(definition = UserRepositoryFactory)
    factory<MediaAutoCompleteRepository>(definition = MediaAutoCompleteRepositoryFactory)
    factory<SubscriptionsRepository>(definition = SubscriptionsRepositoryFactory)
    factory<RecordingsRepository> (definition = RecordingsRepositoryDefinition)
    single<LogoMode>(definition = LogoModeDefinition)


    // Type-bound scope: these adapters resolve only through a scope tied to TabloidEpgFragment,
    // and each lookup inside that scope still creates a new adapter.
    scope<TabloidEpgFragment>() {
        factory<ProgramArrayAdapter>(definition = ProgramArrayAdapterDefinition)
        factory<ProgramMediaRVAdapter>(definition = ProgramMediaRVAdapterDefinition)
    }
    // One HttpClient is built lazily and shared by everything that injects it.
    single<HttpClient>(definition = HttpClientDefinition)
    // Fragments are factories, so each lookup returns a new fragment instance.
    factory<MediaGroupGridFragment>(definition = MediaGroupGridFragmentDefinition)
    factory<MediaGridFragment>(definition = MediaGridFragmentDefinition)
}

/**
 * Kept apart from appModule; its two values are available only when this module is loaded as well.
 */
val debugModule: Module = module {
    // The named qualifier is part of the key, so a plain Boolean request will not find this flag;
    // callers must use named("developerMode").
    single<Boolean>(qualifier = named("developerMode"),
        definition = DeveloperModeFlagFactory)
    // The bound type is inferred from ServerUrlFactory; consumers must request that type together
    // with named("serverPreference").
    single(qualifier = named("serverPreference"),
        definition = ServerUrlFactory)
}
