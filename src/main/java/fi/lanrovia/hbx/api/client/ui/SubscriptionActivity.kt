/*
 * Hosts a single SubscriptionFragment and calls its init through initData once the fragment is in
 * place.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class SubscriptionActivity : DataAccessActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscriptions)

        supportFragmentManager.run {
            // Reuses a fragment already in the container, as after recreation, and adds a new one
            // only otherwise.
            subscriptionFragment = findFragmentById(R.id.subscriptions_fragment_container) as? SubscriptionFragment
                    ?: SubscriptionFragment.newInstance().also { beginTransaction().add(R.id.subscriptions_fragment_container,
                    it).commitAllowingStateLoss() }
            // Carries out the add now, so the fragment exists in the manager before initData calls
            // init on it.
            executePendingTransactions()
        }
        initData()
    }

    override fun initData() {
        subscriptionFragment.init()
    }

    private lateinit var subscriptionFragment: SubscriptionFragment

    companion object
}
