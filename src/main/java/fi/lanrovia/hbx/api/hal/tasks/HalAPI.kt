/*
 * Coroutine helpers that run HAL requests against the xrtv realm. Each call creates a new
 * HalReader on Dispatchers.IO, runs one request or a chain of requests through queryData, and
 * returns a QueryData. That QueryData holds the representation, the reader and the task ID. The
 * getTransformedHal overloads await getHalAsync and pass responseRR to GenericHalTransform or a
 * ListTransform. Some overloads first require checkOkFunction to return APIState.Success.
 * postHalBuilderTransformed pages through "next" links as a Flow, and the extension functions read
 * paging data from the response.
 */
package fi.lanrovia.hbx.api.hal.tasks

import android.net.Uri
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.tv.model.Page
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.transform.GenericHalTransform
import fi.lanrovia.hbx.api.hal.transform.ListTransform
import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent

fun String.appendParameterToUrl(parameter: String, value: String): String
 = Uri.parse(this).buildUpon().appendQueryParameter(parameter, value).build().toString()

/**
 * Null when there is no response or no "next" rel.
 */
fun HalAPI.QueryData.getNextLink(): Link? = responseRR?.getLinkByRel("next")

/**
 * Reads the "number" entry of the "page" map. For example, {number=2, size=20} gives 2. The result
 * is 0 if "page" is missing, is not a map, or holds number as a non-Int such as a Long.
 */
fun HalAPI.QueryData.getPageNumber(): Int {
    val page = responseRR?.getValue("page")
    // Only String keys with Int values are taken into account
    val pageMap: Map<String, Int> = if (page is Map<*, *>) {
        @Suppress("UNCHECKED_CAST")
        (if (page.all { it.key is String && it.value is Int }) page
        else page.filter { it.key is String && it.value is Int }) as Map<String, Int>
    } else {
        emptyMap()
    }
    return pageMap["number"] ?: 0
}

fun HalAPI.QueryData.getTotalElements(): Int {
    return if (responseRR != null) {
        // Page.of reads the total from the representation. With no response the total is 0.
        Page.of<Any>(responseRR).totalElements
    } else {
        0
    }
}

@Suppress("unused")
class HalAPI {

  /**
   * The default lastResponseCode is evaluated at construction. It therefore captures the reader's
   * code at that moment, even though the same reader may make further requests later.
   */
  data class QueryData(val responseRR: ReadableRepresentation?,
                       val halReader: HalReader,
                       val taskId: Int,
                       val lastResponseCode: Int = halReader.responseCode)

  companion object : KoinComponent {
    val TAG: String = HalAPI::class.java.simpleName
    const val HAL_SELF_LINK = "self"
    const val HAL_EDIT_FORM = "edit-form"

    const val XRTV_REALM = "xrtv"

    // Follows the hrefs in turn: the first one is fetched (or posted to when a payload is given),
    // every later one is resolved as a rel link of the previous response.
    private fun queryData(halReader: HalReader, taskId: Int,
                          hrefs: Array<out String>,
                          payload: String?): QueryData {
      // With an empty hrefs array the result is a QueryData with a null response.
      var queryData: QueryData = QueryData(null, halReader, taskId)
      var previousResponse: ReadableRepresentation? = null
      var postPayload = payload

      for (href in hrefs) {
        // If a step yields null, previousResponse becomes null again, so the next href is fetched
        // as a plain URL rather than as a rel.
        queryData = if (previousResponse == null) {
          if (postPayload != null) {
            val posted = QueryData(halReader.postHal(href, postPayload), halReader, taskId)
            // The payload is posted at most once, to the first href only.
            postPayload = null
            posted
          } else {
            QueryData(halReader.getHal(href), halReader, taskId)
          }
        } else {
          QueryData(halReader.getHalFromRelLink(previousResponse, href), halReader, taskId)
        }
        previousResponse = queryData.responseRR
      }
      return queryData
    }


    /**
     * Uses task ID 0 and returns null whenever the check does not yield Success.
     */
    suspend fun <T : HalResource> getTransformedHal(context: Context, params: Array<String>, checkOkFunction: (QueryData) -> APIState): T? {
      val queryData = HalAPI.getHalAsync(context, *params, taskId = 0).await()
      return if (checkOkFunction(queryData) is APIState.Success) {
        GenericHalTransform<T>().apply(queryData.responseRR)
      } else {
        null
      }
    }


    fun populateSessionConstraints(taskRR: ReadableRepresentation, intent: Intent): Bundle {
      val oldBundle = intent.extras
      // The bundle built from the representation is stored in the intent under
      // "session_constraint_bundle" and also returned.
      val bundle = SessionConstraints.populateSessionConstraints(taskRR)
      intent.putExtra("session_constraint_bundle", bundle)
      return bundle
    }

    suspend fun getHal(context: Context, params: Array<String>, taskId: Int = 0): QueryData = HalAPI.getHalAsync(context, *params, taskId = taskId).await()

    /**
     * coroutineScope does not return until its child async finishes. The returned Deferred is
     * therefore already complete, and the caller has been suspended for the whole request.
     */
    suspend fun sendFormAsync(context: Context, intentForm: IntentForm, taskId: Int = 0): Deferred<QueryData> = coroutineScope {
      async(Dispatchers.IO) {
        val halReader = HalReader(context, XRTV_REALM)
        val rr = halReader.sendForm(intentForm)
        QueryData(rr, halReader, taskId)
      }
    }

    suspend fun deleteAsync(context: Context, link: Link, taskId: Int = 0): Deferred<QueryData> = coroutineScope {
      async(Dispatchers.IO) {
        val halReader = HalReader(context, XRTV_REALM)
        // Sends a DELETE to the link's href through the same getHal entry point.
        val rr = halReader.getHal(HalReader.RequestMethod.DELETE, link.href)
        QueryData(rr, halReader, taskId)
      }
    }

    suspend fun getHalAsync(context: Context, vararg params: String, taskId: Int = 0): Deferred<QueryData> {
      return coroutineScope {
        async(Dispatchers.IO) {
          val halReader = HalReader(context, XRTV_REALM)
          queryData(halReader, taskId, params, null)
        }
      }
    }

    suspend fun <T : HalResource> getTransformedHal(context: Context, params: Array<String>, transform: ListTransform<T>, checkOkFunction: (QueryData) -> APIState): List<T> {
      val queryData = HalAPI.getHalAsync(context, *params, taskId = 0).await()
      return if (checkOkFunction(queryData) is APIState.Success) {
        // A null transform result becomes an empty list, the same as a failed check.
        transform.apply(queryData.responseRR) ?: listOf()
      } else {
        listOf()
      }
    }

    suspend fun <T : HalResource> getTransformedHal(context: Context, params: Array<String>, transform: ListTransform<T>): List<T> {
      val queryData = HalAPI.getHalAsync(context, *params, taskId = 0).await()
      // No status check is made here. responseRR is passed to the transform even when it is null.
      return transform.apply(queryData.responseRR) ?: listOf()
    }

    suspend fun <T : HalResource> getTransformedHal(context: Context, params: Array<String>): T? {
      val queryData = HalAPI.getHalAsync(context, *params, taskId = 0).await()
      return GenericHalTransform<T>().apply(queryData.responseRR)
    }

    suspend fun putHal(context: Context, json: String, params: Array<String>, taskId: Int = 0): QueryData {
      return coroutineScope {
        withContext(Dispatchers.IO) {
          val halReader = HalReader(context, XRTV_REALM)
          // The JSON goes to the first href as a post, and any later hrefs are followed as rels of
          // that response.
          queryData(halReader, taskId, params, json)
        }
      }
    }

    suspend fun <T : HalResource> postHalBuilderTransformed(context: Context, json: String, transform: ListTransform<T>, maxPages: Int = Int.MAX_VALUE): Flow<List<T>> {

      // The flow is cold. The post and all page fetches run only when it is collected, and they
      // run again on each collection.
      val responses = flow {
        val halReader = HalReader(context, XRTV_REALM)
        val resourceLink = withContext(Dispatchers.IO) {
          halReader.postHalBuilder(json)?.resourceLink
        }
        var responseLink = resourceLink
        while (responseLink != null) {
          val queryData = withContext(Dispatchers.IO) {
            // Each page reuses the same reader, so responseCode reflects the latest page.
            queryData(halReader, 0, arrayOf(responseLink!!.href), null)
          }
          // A null page is not emitted. Its next link is then null, so the loop ends.
          queryData.responseRR?.let {
            emit(it)
          }
          // Paging continues while the page number is below maxPages. For example, with maxPages =
          // 2, pages numbered 0 and 1 follow their next link and page 2 stops. A response without
          // "page" counts as 0.
          responseLink =
            if (queryData.getPageNumber() < maxPages) {
              queryData.getNextLink()
            } else {
              null
            }
        }
      }.map {
        // Pages that the transform maps to null are dropped by filterNotNull.
        transform.apply(it)
      }.filterNotNull()

      return responses
    }

    suspend fun postHalBuilder(context: Context, json: String, checkOkFunction: (QueryData) -> APIState): APIState {
      return withContext(Dispatchers.IO) {
        val cReader = HalReader(context, HalAPI.XRTV_REALM)

        // The resource link returned by the post is fetched by getHal with a second reader.
        val queryData = cReader.postHalBuilder(json)?.resourceLink?.let {
          getHal(context, arrayOf(it.href), 0)
        }

        queryData?.let {
          checkOkFunction(it)
        } ?: APIState.Error.NoSuchResource
      }
    }
  }
}
