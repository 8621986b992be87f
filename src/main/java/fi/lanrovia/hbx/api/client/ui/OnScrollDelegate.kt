/*
 * Passes a non-null activity to the shared scroll delegate base; null throws immediately.
 */
package fi.lanrovia.hbx.api.client.ui

import androidx.appcompat.app.AppCompatActivity
import fi.lanrovia.hbx.api.client.util.OnScrollDelegateBase

class OnScrollDelegate(activity: AppCompatActivity?) : OnScrollDelegateBase(activity!!) {
    companion object
}
