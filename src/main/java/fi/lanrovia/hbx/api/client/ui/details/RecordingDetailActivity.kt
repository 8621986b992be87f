package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import fi.lanrovia.hbx.api.client.R

/**
 * An [Activity] representing a single Recording detail screen.
 * This Activity is simply a container for RecordingDetailFragment.
 */
class RecordingDetailActivity : MediaDetailActivity() {

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity using a fragment transaction.
            val arguments = Bundle()

            if (intent.hasExtra(RecordingDetailFragment.ARG_ITEM_URI)) {
                // If the URI extra is null, the media resource is set to an empty string. The
                // fragment argument receives the raw extra.
                mediaResource = intent.getStringExtra(RecordingDetailFragment.ARG_ITEM_URI) ?: ""
                arguments.putString(RecordingDetailFragment.ARG_ITEM_URI, intent.getStringExtra(RecordingDetailFragment.ARG_ITEM_URI))
            }

            if (intent.hasExtra("content_title")) {
                arguments.putString("content_title", intent.getStringExtra("content_title"))
            }

            val fragment = RecordingDetailFragment()
            fragment.arguments = arguments
            // commitAllowingStateLoss lets the transaction go through even if the state has
            // already been saved. executePendingTransactions then runs it at once, so the fragment
            // is attached before onCreate returns.
            supportFragmentManager.beginTransaction().replace(R.id.item_detail_container, fragment).commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        }
    }

    override fun onResume() {
        super.onResume()
        // The screen name is reported on every resume, not only on the first creation.
        setCurrentScreenName("Recording Details")
    }

    companion object {
    }
}
