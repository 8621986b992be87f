/*
 * Hosts the TV search screen: it forwards the launching intent's title and serializable filter
 * contexts as fragment arguments, and sends the search key either to restarting itself or to the
 * fragment's voice input.
 */
package fi.lanrovia.hbx.api.client.tv.view.search

import android.os.Bundle
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity

class SearchActivity : TVDataAccessActivity() {

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_CONTEXTS = "contexts"
    }

    lateinit var fragment: SearchFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val searchFragmentArguments = Bundle()
        searchFragmentArguments.putString(KEY_TITLE, intent.getStringExtra(KEY_TITLE))
        searchFragmentArguments.putSerializable(KEY_CONTEXTS, intent.getSerializableExtra(KEY_CONTEXTS))

        // An existing fragment in the container, as after recreation, is reused; only otherwise is
        // a new one added with the forwarded arguments.
        fragment = supportFragmentManager.findFragmentById(R.id.search_fragment_container) as? SearchFragment
            ?: SearchFragment().apply { arguments = searchFragmentArguments }
                .also { supportFragmentManager.beginTransaction().add(R.id.search_fragment_container, it).commit() }
    }

    /**
     * With results shown, search relaunches this activity with its own intent; otherwise voice
     * input starts. The request is always reported handled.
     */
    override fun onSearchRequested(): Boolean {
        if (fragment.hasResults()) {
            startActivity(intent)
        } else {
            fragment.startRecognition()
        }
        return true
    }

    override fun initData() {
    }

}
