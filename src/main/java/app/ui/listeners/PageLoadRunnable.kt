package app.ui.listeners

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.grid.PaginatedGridFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import org.koin.core.component.KoinComponent

class PageLoadRunnable(private val target: KoinComponent, private val action: Int) : Runnable {
    override fun run() {
        // 3: the grid's unlock form has loaded; ask for the lock code before the page loads
        when (action) {
            3 -> {
                val newTarget = target as PaginatedGridFragment
                val dialog = PinDialogFragment()
                    .setTitle(StringService.getText(newTarget.activity, R.string.title_lock_code_dialog))
                    .setDescription(StringService.getText(newTarget.activity, R.string.title_sub_lock_code_dialog))
                // The entered code comes back to the grid's onActivityResult under request code 1.
                dialog.setTargetFragment(newTarget, 1)
                dialog.show(newTarget.parentFragmentManager, "pinDialog")
            }
        }
    }
}
