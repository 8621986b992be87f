/*
 * Hosts one grid fragment chosen by the mode extra of the launching intent, defaulting to the
 * channel grid when the extra is missing or is not a Mode. Each mode copies into a new argument
 * bundle only the intent extras its fragment reads, always including the title. The key strings
 * equal those the fragments read, such as AbstractGridFragment.KEY_TITLE and KEY_FILTER_CONTEXT,
 * so the values pass through unchanged.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.common.base.Optional
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class GridActivity : TVDataAccessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_grid)

        // Reads the raw bundle value, so a value of the wrong type yields CHANNEL instead of a
        // ClassCastException.
        val mode = Optional.fromNullable<Bundle>(intent.extras).let { optional ->
            if (optional.isPresent) optional.get()[KEY_MODE].let { if (it is Mode) it else Mode.CHANNEL }
            else Mode.CHANNEL
        }

        // No mode here puts a style, column count or search flag, so the fragments keep their
        // defaults for those.
        val fragment: Fragment = with(intent) {
            val args = Bundle()
            args.putString(KEY_TITLE, getStringExtra(KEY_TITLE))

            when (mode) {
                Mode.CHANNEL -> {
                    args.putBoolean(ChannelGridFragment.KEY_FILTERED_CHANNEL_LIST, getBooleanExtra(ChannelGridFragment.KEY_FILTERED_CHANNEL_LIST, false))
                    ChannelGridFragment()
                }
                Mode.VOD -> {
                    args.putSerializable(KEY_FILTER_CONTEXT, getSerializableExtra(KEY_FILTER_CONTEXT))
                    args.putString(KEY_BUCKET_LINK, getStringExtra(KEY_BUCKET_LINK))
                    args.putString(KEY_UNLOCK_FORM_LINK, getStringExtra(KEY_UNLOCK_FORM_LINK))
                    VodGridFragment()
                }
                Mode.RECORDING -> {
                    args.putString(KEY_BUCKET_LINK, getStringExtra(KEY_BUCKET_LINK))
                    args.putSerializable(KEY_FILTER_CONTEXT, getSerializableExtra(KEY_FILTER_CONTEXT))
                    RecordingGridFragment()
                }
                Mode.CATEGORY -> {
                    args.putSerializable(KEY_FILTER_CONTEXT, getSerializableExtra(KEY_FILTER_CONTEXT))
                    CategoryGridFragment()
                }
                Mode.PROVIDER -> {
                    args.putSerializable(KEY_FILTER_CONTEXT, getSerializableExtra(KEY_FILTER_CONTEXT))
                    ProviderGridFragment()
                }
                Mode.PROGRAM -> {
                    args.putString(KEY_BUCKET_LINK, getStringExtra(KEY_BUCKET_LINK))
                    args.putSerializable(KEY_FILTER_CONTEXT, getSerializableExtra(KEY_FILTER_CONTEXT))
                    ProgramGridFragment()
                }
            }.also { it.arguments = args }
        }

        // The fragment is built on every creation but only added the first time; after recreation
        // the fragment manager restores the earlier one with its saved arguments.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.grid_fragment_container, fragment).commit()
        // Runs the commit immediately, so the fragment is attached before onCreate returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun initData() {}

    enum class Mode {
        CHANNEL,
        VOD,
        RECORDING,
        CATEGORY,
        PROVIDER,
        PROGRAM
    }

    companion object {
        const val KEY_MODE = "mode"
        const val KEY_TITLE = "title"
        const val KEY_BUCKET_LINK = "bucketLink"
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_FILTERED_CHANNEL_LIST = "useFilteredChannelList"
        const val KEY_UNLOCK_FORM_LINK = "unlockFormLink"
    }
}
