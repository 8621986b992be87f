/*
 * Supplies the sort options for an order selector as pairs of OrderTerm and display text, and
 * tracks the chosen term in a StateFlow. The texts come from string resources read through the
 * injected Context. Callers get the options from getOrderOptions, push a choice with
 * setSelectedOrder, and observe it through selectedOrderTermStateFlow.
 */
package fi.lanrovia.hbx.api.client.models

import android.content.Context
import androidx.lifecycle.ViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OrderSelectorViewModel(val mode: ChannelMode = ChannelMode.EPG) : ViewModel(),
    KoinComponent {
    private val context by inject<Context>()

    /**
     * Built lazily, so the Context is resolved and the strings are read only on the first call to
     * getOrderOptions. Later calls return the same list with the texts as first read. The list
     * order here is the order callers receive.
     */
    private val orderOptionList by lazy {
        listOf(
            Pair(
                OrderTerm.TITLE,
                StringService.getText(context, R.string.order_by_title)
            ),
            Pair(
                OrderTerm.POPULARITY,
                StringService.getText(context, R.string.order_by_popularity)
            ),
            Pair(
                OrderTerm.LATEST,
                StringService.getText(context, R.string.order_by_latest)
            ),
            Pair(
                OrderTerm.OLDEST,
                StringService.getText(context, R.string.order_by_oldest)
            )
        )
    }

    /**
     * Nullable, so passing null to setSelectedOrder clears the choice. It starts at LATEST, which
     * is also in the option list.
     */
    private val selectedOrderTermState: MutableStateFlow<OrderTerm?> =
        MutableStateFlow(OrderTerm.LATEST)

    val selectedOrderTermStateFlow = selectedOrderTermState.asStateFlow()

    fun setSelectedOrder(orderTerm: OrderTerm?) {
        selectedOrderTermState.value = orderTerm
    }

    fun getOrderOptions(): List<Pair<OrderTerm, String>> {
        return orderOptionList
    }
}
