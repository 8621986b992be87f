/*
 * Base activity for media detail screens that turns a control-button click from the detail
 * fragment into a result, a playback start, an options dialog or an external web page.
 * onMediaControlsClick first stores the clicked item's resource and, for recordings, its channel
 * id and start time in the lateinit fields. The branch then decides whether the activity closes:
 * branches that fall through call finish, while the dialog branches return early so the dialog
 * opens over this screen. Loader completion and program-set callbacks add nothing beyond the
 * superclass.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import org.joda.time.DateTime

abstract class MediaDetailActivity() : DataAccessActivity(),
                                       MediaDetailFragment.MediaDetailControlsCallbacks,
                                       ChannelMediaRepository.ProgramSetChangedListener {

    companion object {
        //Argument names
        const val ARG_ITEM_CHANNEL_ID = "stream_id"
        const val ARG_ITEM_PROGRAM_START_TIME = "program_index"
        const val ARG_ITEM_MEDIA_RESOURCE = "media_resource"
        val TAG: String = MediaDetailActivity::class.java.simpleName
    }

    lateinit var mediaResource: String
    lateinit var mediaChannelId: String
    lateinit var mediaProgramStart: DateTime

    /**
     * Called when background loader finished loading content
     */
    override fun onAsyncHALContentTaskDone(taskID: Int,
                                           result: ReadableRepresentationAdapter?,
                                           response: HalResponse<ReadableRepresentation>): Boolean {
        // Delegates to the superclass, then always reports the result as handled by returning
        // true.
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val msg = ""
        if (!Strings.isNullOrEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        }
        return true
    }

    /**
     * Any media that is not a ProgramMedia is rejected with ClassCastException before an intent is
     * built.
     */
    override fun onMediaControlsClick(v: View, media: Media) {
        mediaResource = media.resourceHref
        if (media is ProgramMedia) {
            if (media is RecordingProgramMedia) {
                // get program data of the recording
                mediaChannelId = media.channelId
                mediaProgramStart = media.mStartTime
            }
        } else {
            throw ClassCastException("media must be a instance of ProgramMedia")
        }
        val intent = Intent()
        // Channel entries matching the media; only the plain watch button reads them.
        val intents = channelMediaRepository.getChannelsByChannelId(media)

        when (v.id){
            R.id.button_recording_watch -> {
                // Reads the channel id stored above, which is only assigned for
                // RecordingProgramMedia.
                intent.putExtra(ARG_ITEM_CHANNEL_ID, mediaChannelId)
                intent.putExtra(ARG_ITEM_PROGRAM_START_TIME, media.mStartTime.toString())
                setResult(Activity.RESULT_OK, intent)
            }
            R.id.button_watch -> {
                // Starts playback for the first entry that has something playable; the break keeps
                // it to one playback request.
                for (tuple in intents) {
                    if (tuple.hasPlayable()) {
                        // launchWhenCreated runs the coroutine only while the lifecycle is at
                        // least CREATED.
                        lifecycleScope.launchWhenCreated {
                            playbackStarter.createPlaybackIntent(tuple)
                        }
                        break
                    }
                }
            }
            R.id.button_recording_remove -> {
                val dialog = RecordingRemoveOptionsFragment.newInstance(media)
                dialog?.show(supportFragmentManager, dialog.tag)
                // Returning here skips finish, so the activity stays open beneath the dialog.
                return
            }
            R.id.button_recording_schedule -> {
                val dialog = RecordingScheduleOptionsFragment.newInstance(media)
                dialog?.show(supportFragmentManager, dialog.tag)
                return
            }
            R.id.button_add_channel -> {
                //open the channel access page and quit activity
                startActivity(
                        Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.channel_no_access_server) + getString(R.string.channel_no_access_url)))
                )
            }
            else -> return
        }
        // Reached by the recording-watch, watch and add-channel buttons; the watch branch reaches
        // it even when no entry was playable.
        finish()
    }

    /**
     * The action-bar home button closes the screen with RESULT_CANCELED; other items go to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                //from action bar
                setResult(Activity.RESULT_CANCELED)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProgramsDeleted() {}

    override fun onProgramsUpdated() {}
}
