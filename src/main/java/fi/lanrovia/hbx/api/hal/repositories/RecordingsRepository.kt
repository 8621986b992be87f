/*
 * Loads recordings page by page into a StateFlow and deletes recordings whose subscriptions match
 * given record locations. The first page is fetched by posting the serialized filter; later pages
 * follow the next link returned with each successful response. The loader state is held in
 * nextLink and reloadPending, and resetLoader re-arms it so the next load starts again from the
 * filter. Deletion fetches full recordings of a bucket in batches, sends them through a
 * server-provided form, and then drops the bucket from the visible list.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import android.net.Uri
import android.util.Log

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.DeleteRecordSubscriptionsByRecordingsForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.getPageNumber
import fi.lanrovia.hbx.api.hal.tasks.getTotalElements
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.naszawizja.R

import kotlin.time.TimeSource

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Repository implementation for loading the recordings data
 */
class RecordingsRepository(val context: Context) : KoinComponent {
    /**
     * Link to the next page from the last successful response; null either before the first load
     * or after the last page.
     */
    private var nextLink: Link? = null
    private var queryMap: Map<*, *>? = null
    var orderBy: String? = null
    private val appViewModel: AppViewModel by inject()
    /**
     * Starts true so the first loadRecordingsPage call posts the filter even though no next link
     * exists yet.
     */
    private var reloadPending = true
    /**
     * Accumulated items across pages; page 1 replaces it and later pages append to it.
     */
    private val _recordings = MutableStateFlow<List<HalResource>>(emptyList())
    val recordingsStateFlow: StateFlow<List<HalResource>> = _recordings.asStateFlow()
    private val _totalHitResult = MutableStateFlow(0)
    val totalHitResultCountStateFlow: StateFlow<Int> = _totalHitResult.asStateFlow()
    private val bucketListTransform by lazy { BucketListTransform(context) }

    /**
     * Serialized with toString and posted as the request body for the first page only.
     */
    var filter: MediaQueryFilter = MediaQueryFilter()

    /**
     * Each call fetches one page. Callers keep calling it to page forward, and it returns without
     * a request once no next link remains and no reload is pending.
     */
    suspend fun loadRecordingsPage() {
        val nextLink = this.nextLink
        if (nextLink == null && !reloadPending) {
            return
        }
        reloadPending = false
        // Cleared before the request, so after a failure no stale link is followed again.
        this.nextLink = null
        // A stored next link is fetched with a GET; otherwise the filter is posted to start a new
        // query.
        val modelState = nextLink?.let {
            appViewModel.checkOK(HalAPI.getHal(context, arrayOf(it.href)))
        } ?: filter.toString().let {
            HalAPI.postHalBuilder(context, it, appViewModel.checkOKFunction)
        }

        if (modelState is APIState.Success) {
            val model = modelState.data
            queryMap = model.responseRR?.getValue("query") as Map<*, *>
            // A response without a next link leaves nextLink null, which makes the following call
            // return early.
            this.nextLink = model.responseRR?.getLinkByRel(context.getString(R.string.hal_next))
            _totalHitResult.value = model.getTotalElements()
            val list = bucketListTransform.apply(model.responseRR)!!.filterIsInstance<HalResource>()
            // For example, if page 1 holds 20 items and page 2 holds 20 more, the list is 20 and
            // then 40; a fresh page 1 after a reset goes back to 20.
            _recordings.value =
                if (model.getPageNumber() == 1) list else _recordings.value.plus(
                    list
                )
        } else {
            // A failed load re-arms the loader and empties the list, so the next call starts over
            // from the filter.
            resetLoader()
            _recordings.value = emptyList()
        }
    }

    companion object {
        private val TAG = "RecordingsRepository"
        /**
         * Used as the limit when fetching full recordings for each delete batch.
         */
        const val NUMBER_OF_RECORDINGS_TO_BATCH_DELETE = 50
    }

    /**
     * Runs deleteBatch once and then up to 45 more times, so at most 46 batches of 50, or 2300
     * recordings, are deleted per call.
     */
    suspend fun deleteRecordings(
        bucket: MediaBucket<out Media>,
        locationSet: Set<Link>,
    ) {
        var numberOfRecordingsDeleted = deleteBatch(bucket, locationSet)
        Log.i(
            TAG,
            "Batch deleted $numberOfRecordingsDeleted of recordings"
        )
        var batch = 0
        // Stops as soon as a batch finds no matching recordings to delete.
        while (numberOfRecordingsDeleted > 0 && batch < 45) {
            numberOfRecordingsDeleted = deleteBatch(bucket, locationSet)
            Log.i(
                TAG,
                "Batch deleted $numberOfRecordingsDeleted of recordings"
            )
            batch++
        }
        // Mark these recordings as "deleted" in the list so that they
        // do not clutter the visible list
        _recordings.value = _recordings.value.filter {
            !(it is MediaBucket<*> && it == bucket)
        }
    }

    /**
     * Fetches up to 50 full recordings of the bucket and keeps those with any favorite
     * subscription whose record location is in locationSet. It deletes them and returns how many
     * were sent.
     */
    private suspend fun deleteBatch(
        bucket: MediaBucket<out Media>,
        locationSet: Set<Link>,
    ): Int {
        val recordingsToDelete =
        fetchFullRecordings(bucket, NUMBER_OF_RECORDINGS_TO_BATCH_DELETE)
            .filter { recording ->
                // Are any of the subscription locations matching the
                // ones provided?
                recording.favoriteSubscriptions.any { subscription ->
                    locationSet.contains(subscription.recordLocation)
                }
            }
        deleteRecordings(recordingsToDelete)
        return recordingsToDelete.size
    }

    /**
     * Fetches the delete form from the service, fills it with the programs and submits it.
     * Failures are only logged, and nothing is thrown or returned.
     */
    suspend fun deleteRecordings(recordings: List<Media>) {
        // Compile a list of recordings to be deleted into a form and send the
        // request
        val formPage = arrayOf(
            HttpClientHelper.getServiceUrl(context),
            context.getString(R.string.hal_subscriptions),
            context.getString(
                R.string.hal_delete_record_subscriptions_by_recordings_form
            )
        )
        // The form has to be fetched first because the server provides the form that gets filled
        // and sent.
        val halForm = HalAPI.getHal(context, formPage)
        val model = appViewModel.checkOKFunction(halForm)
        if (model is APIState.Success) {
            halForm.responseRR?.let { rr ->
                // Fill in the required variables
                val deleteRecordingsForm = DeleteRecordSubscriptionsByRecordingsForm(rr).apply {
                    // Only ProgramMedia entries go into the form; other Media types in the list
                    // are dropped.
                    setProgramList(recordings.filterIsInstance<ProgramMedia>())
                }
                deleteRecordingsForm.getProgramHrefList().size

                // Send the request
                val halModelDeferred = HalAPI.sendFormAsync(
                    context,
                    deleteRecordingsForm
                )

                // Verify the result
                val halModel = halModelDeferred.await()
                val responseRR = halModel.responseRR
                if (responseRR != null) {
                    responseRR.getLinksByRel(
                        context.getString(R.string.xrtv_subscriptions)
                    ).filterIsInstance<Link>().map { link ->
                        link.name
                    }.joinToString(", ")
                } else {
                    // Falls back to a generic message when the reader has no last error message.
                    Log.w(TAG, halModel.halReader.lastErrorMessage ?: "Error removing recordings")
                }
            }
        }
    }

    /**
     * Returns an empty list when the bucket has no media link, the link has no href, or the
     * transformed result is not a list.
     */
    suspend fun fetchFullRecordings(bucket: MediaBucket<out Media>, count : Int): List<ProgramMedia> {
        val mediaLink = bucket.mediaLink ?: return emptyList()
        val mediaURL = mediaLink.href ?: return emptyList()
        val marker = TimeSource.Monotonic.markNow()
        // For example, with count 50 this appends limit=50 and the full-view parameter to the
        // bucket's media URL.
        val viewURL = Uri.parse(mediaURL)
            .buildUpon()
            .appendQueryParameter("limit", count.toString())
            .appendQueryParameter(
                context.getString(R.string.hal_view),
                context.getString(R.string.hal_media_view_full)
            ).build()
        val data = HalAPI.getTransformedHal(
            context,
            arrayOf(viewURL.toString()),
            BucketListTransform(context)
        )
        val allEpisodes = data.let {
            if (it is List<*>) {
                it.filterIsInstance<ProgramMedia>()
            } else {
                emptyList()
            }
        }
        marker.elapsedNow().toString()
        return allEpisodes
    }

    /**
     * Removes every list entry equal to the bucket without any server call.
     */
    fun markItemAsDeleted(bucket: MediaBucket<out Media>) {
        _recordings.value = _recordings.value.filter { resource: HalResource ->
            resource != bucket
        }
    }

    /**
     * Leaves the current list in place; it is replaced once the next successful page 1 arrives.
     */
    fun resetLoader() {
        nextLink = null
        reloadPending = true
        _totalHitResult.value = 0
    }
}
