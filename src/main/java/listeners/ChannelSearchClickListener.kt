/*
 * Opens SearchActivity for programs on a click: the title is the localized programs text, and the
 * contexts extra holds one FilterContext of type PROGRAM with that same title.
 */
package listeners

import android.content.Intent
import android.view.View
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.StringService

class ChannelSearchClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        // Channels have no search of their own: the channel grid searches their programs.
        val title = StringService.getText(v.context, R.string.general_programs)
        v.context.startActivity(Intent(v.context, SearchActivity::class.java).apply {
            putExtra("title", title)
            // A single context means the search screen offers only program results.
            putExtra("contexts", ImmutableList.of(FilterContext.builder()
                .title(title)
                .type(FilterContext.Profile.PROGRAM)
                .build()))
        })
    }
}
