/*
 * Shows the links from the fragment arguments as grid-sized cards and sends each click to a
 * LinkClickListener. It calls onLoad right away, since all the content is already present.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter

class LinkAdapterFragment : AbstractAdapterFragment() {

  override lateinit var adapter: ArrayObjectAdapter

  override val clickListenerSelector: ClickListenerSelector
    get() = ClickListenerSelector.builder()
        .addListener(TVLink::class.java, LinkClickListener(this))
        .build()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    adapter = ArrayObjectAdapter(LinkPresenter(R.dimen.tv_grid_item_width, R.dimen.tv_grid_item_height))
    // This must follow super.onCreate, which reads the links from the arguments; when there are
    // none, the list is empty.
    adapter.addAll(0, getLinks())

    onLoad()
  }
}
