/*
 * Hosts one details fragment chosen from the launching intent. The MODE extra picks the VOD,
 * recording or program variant. The choice falls back to VOD when there are no extras or the value
 * is not a Mode. Loading is left to the fragment, which reads MEDIA_ITEM and the other extras from
 * this activity's intent.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.os.Bundle
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

/**
 * Activity for showing details of media.
 */
class DetailsActivity : TVDataAccessActivity() {
    enum class Mode {
        VOD,
        RECORDING,
        PROGRAM
    }

    /**
     * Empty because the fragments start their own loaders from the intent.
     */
    override fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = Optional.fromNullable(intent.extras)
        var mode = Mode.VOD
        if (extras.isPresent) {
            // Only a value stored as a Mode enum is accepted; any other type under this key keeps
            // the VOD default.
            val value = extras.get()[MODE]
            if (value is Mode) {
                mode = value
            }
        }
        val detailsFragment = when (mode) {
            Mode.VOD -> VodDetailsFragment()
            Mode.RECORDING -> RecordingDetailsFragment()
            Mode.PROGRAM -> ProgramDetailsFragment()
        }
        setContentView(R.layout.activity_details)
        // The fragment is added only on first creation, so a recreated activity does not stack a
        // second fragment over the one the fragment manager restores.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.details_container, detailsFragment).commit()
    }

    companion object {
        /**
         * Name of the shared view component.
         */
        const val SHARED_ELEMENT_NAME = "hero"

        /**
         * Media item key.
         */
        const val MEDIA_ITEM = "mediaItem"

        /**
         * Mode key
         */
        const val MODE = "mode"
    }
}
