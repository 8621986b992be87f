/*
 * Shows the user's subscriptions in a vertical RecyclerView that is fed by a view model shared
 * with the activity. onCreate builds the adapter and image fetcher before onCreateView attaches
 * them to the list, so that order must hold. Between onStart and onStop, a coroutine collects the
 * view model's subscription state flow and pushes each emitted list into the adapter. The adapter
 * reports remove clicks back to this fragment, which opens a removal dialog for the chosen
 * subscription.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.SubscriptionViewModel
import fi.lanrovia.hbx.api.client.ui.details.SubscriptionRemoveFragment
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.adapters.SubscriptionRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListenerVM
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Displays a users subscriptions.
 *
 */
class SubscriptionFragment : DataAccessFragment(), SubscriptionRVAdapter.SubscriptionRemoveClickListener {

    /**
     * Layout manager that overrides isAutoMeasureEnabled to return true, so the RecyclerView sizes
     * itself from its laid-out children.
     */
    class AutoMeasureLinearLayoutManager(activity: FragmentActivity?) : LinearLayoutManager(activity) {

        override fun isAutoMeasureEnabled(): Boolean {
            return true
        }
    }

    /**
     * Created in onCreate with a height of imageHeight and handed to the adapter, which uses it
     * for item images.
     */
    var imageFetcher: ImageFetcher? = null
    var imageHeight: Int = 0

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mSubscriptionAdapter: SubscriptionRVAdapter
    /**
     * Handle of the running flow collection, kept so that onStart and onStop can cancel it and no
     * two collectors run at once.
     */
    private var subscriptionsJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.fragment_subscription_listing, container, false)

        // Asks the shared view model for a page each time the view is created, before any
        // scrolling.
        subscriptionViewModel.loadNextPage()

        mLayoutManager = AutoMeasureLinearLayoutManager(activity)
        mLayoutManager.orientation = RecyclerView.VERTICAL

        val listView = view.findViewById<RecyclerView>(R.id.subscription_list)

        // The scroll listener receives the same shared view model that the flow collection below
        // reads from.
        listView.addOnScrollListener(EndlessScrollListenerVM(subscriptionViewModel))

        listView.addItemDecoration(
            SpaceDecoration(
                listView.resources.getDimensionPixelSize(R.dimen.list_item_margin),
                SpaceDecoration.Direction.TOP,
                SpaceDecoration.Direction.LEFT,
                SpaceDecoration.Direction.RIGHT
            )
        )

        listView.layoutManager = mLayoutManager
        listView.setHasFixedSize(true)
        // mSubscriptionAdapter is lateinit and is set in onCreate, which runs before onCreateView;
        // without that order this line would throw.
        listView.adapter = mSubscriptionAdapter

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), 0, imageHeight)

        mSubscriptionAdapter =
            SubscriptionRVAdapter(requireContext())
                .apply {
                    initAdapter(MediaLayoutSelector(R.layout.subscription_item), imageFetcher)
                    // The fragment registers itself as the remove listener, so a tap on an item's
                    // remove control ends up in onSubscriptionRemoveClick.
                    setOnRemoveClickListener(this@SubscriptionFragment)
                }
    }

    /**
     * Collects the subscriptions flow.
     */
    class SubscriptionListCollector(private val fragment: SubscriptionFragment) :
        FlowCollector<List<Subscription>> {

        /**
         * Each emission replaces the adapter's whole list and triggers a full refresh, so an empty
         * list clears the screen.
         */
        override suspend fun emit(value: List<Subscription>) {
            fragment.mSubscriptionAdapter.set(value)
            fragment.mSubscriptionAdapter.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        // Cancels any collection left from an earlier start before launching a new one.
        subscriptionsJob?.cancel()
        // Collection stays suspended unless the lifecycle is at least STARTED, and it is cancelled
        // again in onStop.
        subscriptionsJob = lifecycleScope.launchWhenStarted {
            subscriptionViewModel.subscriptionsStateFlow.collect(SubscriptionListCollector(this@SubscriptionFragment))
        }
    }

    override fun onStop() {
        // Clearing the job here means the next onStart begins a fresh collection with nothing to
        // cancel.
        subscriptionsJob?.cancel()
        subscriptionsJob = null
        super.onStop()
    }

    /**
     * Fetch the shared view model, which is shared with activity scope
     */
    private val subscriptionViewModel: SubscriptionViewModel by sharedViewModel()

    // -------------------------------------------------------------------------------------------

    override fun onSubscriptionRemoveClick(v: View, subscription: Subscription) {

        subscription.title

        // An IllegalStateException from building or showing the dialog is logged here, and the
        // click is then ignored.
        try {
            val fragment = SubscriptionRemoveFragment.newInstance(subscription)
            fragment.show(parentFragmentManager, fragment.tag)
        } catch (exception: java.lang.IllegalStateException) {
            Log.e(TAG, "Unable to show remove fragment", exception)
        }
    }

    // -------------------------------------------------------------------------------------------

    companion object {

        /**
         * Tag used for the log message written when the remove dialog cannot be shown.
         */
        val TAG = SubscriptionRemoveFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(): SubscriptionFragment {
            val fragment = SubscriptionFragment()
            val args = Bundle()
            // Sets an empty arguments bundle, so the fragment carries no arguments.
            fragment.arguments = args
            return fragment
        }
    }
}
