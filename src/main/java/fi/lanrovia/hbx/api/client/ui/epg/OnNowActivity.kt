/*
 * Activity that places a ComponentOnNow in fragment_container and flattens its action bar.
 * initData asks EPGService to fetch the programs now data, and navigating up finishes the activity
 * with RESULT_CANCELED.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.os.Bundle
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class OnNowActivity : DataAccessActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv_list)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setElevation(0F)
        }
        val onNowFragment = ComponentOnNow()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, onNowFragment)
            .commitAllowingStateLoss()
        // Runs the commit at once so the fragment is attached before onCreate returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun onSupportNavigateUp(): Boolean {
        val retval = super.onSupportNavigateUp()
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_CANCELED)
        finish()
        return retval
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Program Guide")
    }

    override fun initData() {
        EPGService.runFetchProgramsNowData(this)
    }
}
