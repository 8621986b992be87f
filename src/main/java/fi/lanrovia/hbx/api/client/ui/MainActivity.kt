/*
 * Clears the activity title before each intent reaches the base handling.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Intent

class MainActivity : MainActivityBase() {

    override fun handleIntent(intent: Intent) {
        title = ""

        super.handleIntent(intent)
    }
}
