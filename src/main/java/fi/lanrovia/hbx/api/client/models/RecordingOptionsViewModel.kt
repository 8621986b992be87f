/*
 * Holds the program chosen for recording options; setMedia must run before program is read.
 */
package fi.lanrovia.hbx.api.client.models

import androidx.lifecycle.ViewModel
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class RecordingOptionsViewModel: ViewModel() {
    lateinit var program: ProgramMedia
    fun setMedia(media: ProgramMedia) {
        this.program = media
    }
}
