/*
 * Picks which category fragment to show from the launching intent and hosts it. The mode comes
 * from the extras and falls back to CHANNEL. The title extra is passed on as fragment arguments,
 * and the fragment is added to the layout's container. The layout must be set first because the
 * container id lives in it.
 */
package fi.lanrovia.hbx.api.client.tv.view.category

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.common.base.Optional

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

/**
 * Category screen.
 *
 * Shows the list of available channels.
 */
class CategoryActivity : TVDataAccessActivity() {
    companion object {
        const val KEY_TITLE = "title"
        const val KEY_MODE = "mode"
    }

    enum class Mode { CHANNEL }

    public override fun initData() {
        // NO-OP
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)

        // This default is kept when there are no extras or when the KEY_MODE value is not a Mode
        // instance.
        var displayMode = Mode.CHANNEL
        val bundle = Optional.fromNullable(intent.extras)
        if (bundle.isPresent) {
            val obj = bundle.get().get(KEY_MODE)
            if (obj is Mode) {
                displayMode = obj
            }
        }

        val fragArguments = Bundle()
        when (displayMode) {
            Mode.CHANNEL -> {
                // The title travels under the same "title" key the fragment reads, and a missing
                // extra yields null.
                fragArguments.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))

                val fragment: Fragment = ChannelCategoryFragment()
                fragment.arguments = fragArguments
                supportFragmentManager.beginTransaction()
                    .add(R.id.category_fragment_container, fragment)
                    .commit()
            }
        }
    }
}
