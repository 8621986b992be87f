/*
 * Exposes a Koin-injected subscriptions repository to a paged list UI. The repository's state flow
 * is captured once in init, and itemCount reads its current size. loadNextPage, resetList and
 * deleteSubscription forward to the repository inside viewModelScope, so any work still running is
 * cancelled when the view model is cleared.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.repositories.LoaderInterface
import fi.lanrovia.hbx.api.hal.repositories.SubscriptionsRepository

import kotlin.Lazy

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionViewModel(app: Application) : AndroidViewModel(app),
    KoinComponent, LoaderInterface {

    val app: Application

    /**
     * Resolved on the first read of value, which happens in init when the flow is captured, so the
     * repository is created together with the view model.
     */
    private val repositoryLazy: Lazy<SubscriptionsRepository> = inject()
    val subscriptionsStateFlow: StateFlow<List<Subscription>>

    // never assigned, so the cancel in resetList has no job to wait for
    private var lastJob: Job? = null

    fun deleteSubscription(subscription: Subscription) {
        viewModelScope.launch {
            repositoryLazy.value.deleteSubscription(subscription)
        }
        resetList()
    }

    init {
        this.app = app
        subscriptionsStateFlow = repositoryLazy.value.subscriptionsStateFlow
    }


    /**
     * Reads the flow's latest value on every call, so the count follows whatever list the
     * repository last emitted rather than a cached size.
     */
    override val itemCount: Int get() {
        return subscriptionsStateFlow.value.size
    }

    /**
     * Returns the launched job so the pager can wait on or cancel this page load; the repository
     * call runs on the IO dispatcher.
     */
    override fun loadNextPage(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repositoryLazy.value.loadSubscriptionsPage()
        }
    }

    override fun resetList() {
        viewModelScope.launch {
            lastJob?.cancelAndJoin()
            repositoryLazy.value.resetSubscriptionList()
        }
    }
}
