/*
 * Polls the resource link of a HAL response until a query returns status 303, then restarts the
 * fragment's loader 2 with that answer's media-recording link. A missing body, a missing link or
 * no 303 ends the call without touching the loader.
 */
package app.recording

import android.os.Bundle
import androidx.loader.app.LoaderManager
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.tv.view.details.AbstractProgramDetailsFragment
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.delay

/**
 * RecordingPoller polls HAL endpoint for 303 response.
 * Continues until max number of calls has been done.
 */
object RecordingPoller {

    suspend fun poll(response: HalResponse<*>, fragment: AbstractProgramDetailsFragment) {
        var rr: ReadableRepresentation? = response.body as? ReadableRepresentation ?: return
        var link = rr?.resourceLink ?: return

        var delay = listOf(100, 100, 200, 500).iterator()

        if (!delay.hasNext()) return
        delay(delay.next().toLong())
        var data = query(link, fragment)
        // Each try sleeps first, for 100, 100, 200 and then 500 ms, so there are at most four
        // queries and about 900 ms of waiting in all.
        while (data.lastResponseCode != 303) {
            if (!delay.hasNext()) return
            delay(delay.next().toLong())
            data = query(link, fragment)
        }

        rr = data.responseRR
        link = rr?.getLinkByRel("xrtv:media-recording") ?: return

        val bundle = Bundle()
        bundle.putString("recording", link.href)
        // restartLoader drops any loader already running with id 2, so it reloads with the new
        // href.
        LoaderManager.getInstance(fragment).restartLoader(2, bundle, fragment)
    }

    private suspend fun query(link: Link, fragment: AbstractProgramDetailsFragment ) =
        HalAPI.getHal(fragment.requireContext(), arrayOf(link.href))
}
