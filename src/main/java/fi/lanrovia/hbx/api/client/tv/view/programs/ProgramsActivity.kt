/*
 * Hosts a ProgramsFragment and passes the launching intent's filter context and title to it as
 * fragment arguments, under the same keys.
 */
package fi.lanrovia.hbx.api.client.tv.view.programs

import android.os.Bundle

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class ProgramsActivity : TVDataAccessActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs)

        val fragment = ProgramsFragment()
        val bundle = Bundle()
        // Absent extras are forwarded as null values rather than being omitted.
        bundle.putSerializable(KEY_FILTER_CONTEXT, intent.getSerializableExtra(KEY_FILTER_CONTEXT))
        bundle.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .add(R.id.programs_fragment_container, fragment).commit()
    }

    override fun initData() {}

    companion object {
        /**
         * Each key names both the intent extra and the fragment argument.
         */
        const val KEY_FILTER_CONTEXT = "filterContext"
        const val KEY_TITLE = "title"
    }

}
