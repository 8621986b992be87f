package fi.lanrovia.hbx.api.hal.data.adapters

import android.view.View
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

/**
 * Receives the taps on the play button of a list row, by the kind of media in the row.
 */
interface PlayButtonClickListener {
    fun programButtonClicked(v: View, media: ProgramMedia)

    fun recordingButtonClicked(v: View, media: RecordingProgramMedia)

    fun vodButtonClicked(v: View, media: VodMedia)
}
