/*
 * Builds a details screen from a single overview row that holds the title text, a banner image and
 * two actions. Action clicks are passed to a DeprecationActionListener bound to this fragment.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import deprecation.DeprecationActionListener
import deprecation.DeprecationDetailsPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService

/**
 * This fragment is used for the deprecated app version screen on Android TV.
 */
class DeprecatedFragment : DetailsSupportFragment() {

  private lateinit var rowsAdapter: ArrayObjectAdapter

  private val actionListener = DeprecationActionListener(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    Log.i(TAG, "onCreate")
    super.onCreate(savedInstanceState)

    // The full-width presenter renders the overview row, uses DeprecationDetailsPresenter for its
    // description and forwards action clicks to actionListener.
    val detectDetailsOverviewRow = ClassPresenterSelector().addClassPresenter(DetailsOverviewRow::class.java, FullWidthDetailsOverviewRowPresenter(DeprecationDetailsPresenter()).also { it.onActionClickedListener = actionListener })
    // addClassPresenter returns the same selector, so this is that selector now also mapping
    // ListRow, though no ListRow is added here.
    val detailsOverviewRowPresenter = detectDetailsOverviewRow.addClassPresenter(ListRow::class.java, ListRowPresenter())
    rowsAdapter = ArrayObjectAdapter(detailsOverviewRowPresenter)

    val detailsOverview = DetailsOverviewRow(StringService.getText(context, R.string.deprecated_title))
    detailsOverview.imageDrawable = ResourcesCompat.getDrawable(resources, R.drawable.tv_banner, null)
    // Each action carries its id, 1 or 2, into the click callback.
    detailsOverview.addAction(Action(1, StringService.getText(context, R.string.deprecated_launch_play_store)))
    detailsOverview.addAction(Action(2, StringService.getText(context, R.string.deprecated_exit)))

    rowsAdapter.add(detailsOverview)
    // Setting the adapter hands the row to DetailsSupportFragment for display.
    adapter = rowsAdapter
  }

  companion object {
    val TAG: String = DeprecatedFragment::class.java.simpleName
  }
}
