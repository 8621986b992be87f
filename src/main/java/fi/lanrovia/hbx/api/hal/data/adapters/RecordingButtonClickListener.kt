/*
 * Declares callbacks for button presses on recording, bucket and program items; each passes the
 * clicked view, and all but bucket removal also pass a button id.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.view.View

import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

interface RecordingButtonClickListener {

  /**
   * Invoked when a button on a recording is pressed.
   */
  fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int)

  fun bucketButtonClicked(v: View, mediaBucket: MediaBucket<out Media>, buttonId: Int)

  /**
   * Removal has its own callback, so it takes no button id.
   */
  fun bucketRemoveButtonClicked(v: View, mediaBucket: MediaBucket<out Media>)

  fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int)
}
