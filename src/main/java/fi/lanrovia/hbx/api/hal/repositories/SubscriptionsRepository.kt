/*
 * Loads subscriptions from the HAL API page by page into a state flow. The first load re-fetches
 * the first page's resource link with view=extended on HTTP 200. Later loads follow the stored
 * next link, and resetSubscriptionList restarts from the first page.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import android.net.Uri
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import fi.lanrovia.naszawizja.R
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SubscriptionsRepository(val context: Context) {

    /**
     * Next-page link from the last response; null before the first load and after the last page.
     */
    private var nextLink: Link? = null

    private val mutableSubscriptions = MutableStateFlow<List<Subscription>>(emptyList())
    val subscriptionsStateFlow = mutableSubscriptions.asStateFlow()

    suspend fun loadSubscriptionsPage() {
        // A null link with a non-empty list means the last page is already loaded, so no request
        // is made; an empty list with no link reloads the first page.
        if (nextLink == null && mutableSubscriptions.value.isNotEmpty()) return
        val link = nextLink
        // Cleared before the request so that a response without a next link ends paging.
        nextLink = null
        val queryData = if (link != null)
            HalAPI.getHal(context, arrayOf(link.href))
        else {
            val partialResponse = HalAPI.getHal(
                context,
                arrayOf(
                    HttpClientHelper.getServiceUrl(context),
                    context.getString(R.string.hal_subscriptions),
                    context.getString(R.string.hal_favorite_schedule_subscriptions)
                )
            )
            // Reload the first page with the extended view of its resource link
            if (partialResponse.lastResponseCode == HttpURLConnection.HTTP_OK) {
                // Without a resource link, the unextended response is kept.
                partialResponse.responseRR?.resourceLink?.let { resourceLink ->
                    val queryUri =
                        Uri.parse(resourceLink.href).buildUpon().appendQueryParameter(
                            "view",
                            "extended"
                        ).build()
                    HalAPI.getHal(context, arrayOf(queryUri.toString()))
                } ?: partialResponse
            } else partialResponse
        }
        nextLink = queryData.responseRR?.getLinkByRel(context.getString(R.string.hal_next))
        // Appends rather than replaces; a null transform result appends nothing.
        mutableSubscriptions.value += HalResourceTransformFactory(context)
            .getListTransformForClass(Subscription::class.java)
            .apply(queryData.responseRR)?.filterIsInstance<Subscription>() ?: listOf()
    }

    suspend fun deleteSubscription(subscription: Subscription) {
        // The published list is not updated here.
        subscription.resourceLink?.let { link ->
            HalAPI.deleteAsync(context, link)
        }
    }

    fun resetSubscriptionList() {
        nextLink = null
        mutableSubscriptions.value = listOf()
    }

    companion object

}
