/*
 * Hosts a leanback vertical grid as a child fragment inside the playback options layout. The grid
 * gets the general options title and the configured column count. Callers supply its items through
 * setAdapter.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.VerticalGridPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService

class PlaybackOptionsFragment : AbstractOSDFragment() {

    private lateinit var grid: VerticalGridSupportFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_playback_options, container, false)
        // After state restore the child manager may already hold the grid, so it is reused rather
        // than a second one being added.
        val restored = childFragmentManager.findFragmentById(R.id.playback_options_grid) as? VerticalGridSupportFragment
        grid = restored ?: VerticalGridSupportFragment()
        grid.title = StringService.getText(activity, R.string.general_options)

        val presenter = VerticalGridPresenter()
        presenter.numberOfColumns = resources.getInteger(R.integer.tv_grid_columns)

        grid.gridPresenter = presenter

        if (restored == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.playback_options_grid, grid).commit()
            // Runs the add at once so the grid is attached before onCreateView returns.
            childFragmentManager.executePendingTransactions()
        }

        return view
    }

    /**
     * Valid only after onCreateView has set grid; passing null leaves the grid without an adapter.
     */
    fun setAdapter(adapter: ObjectAdapter?) {
        grid.adapter = adapter
    }
}
