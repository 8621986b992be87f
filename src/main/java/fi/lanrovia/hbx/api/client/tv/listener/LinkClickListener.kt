/*
 * Turns a click on a TVLink card into navigation: the link's type picks the screen to open and the
 * extras it gets (mode, title, filterContext), with a scene-transition bundle built from the
 * hosting fragment's activity. Most branches only fill intent and bundle, then share the single
 * startActivity call at the end of onClick. The system info branch shows a dialog instead. The
 * logout branch launches for a result from the outermost fragment, which findRootFragment finds by
 * walking the parent chain. Types not matched by the when open nothing.
 */
package fi.lanrovia.hbx.api.client.tv.listener

import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.view.category.CategoryActivity
import fi.lanrovia.hbx.api.client.tv.view.dialog.SystemInfoDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.client.tv.view.programs.ProgramsActivity
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity

open class LinkClickListener(fragment: Fragment) : AbstractClickListener<TVLink>(fragment) {

    override fun onClick(item: TVLink, viewHolder: Presenter.ViewHolder) {
        // Both are declared without values, so every branch that falls through to the final
        // startActivity must assign both; branches that return early launch on their own.
        val intent: Intent
        val bundle: Bundle?
        when (item.type) {
            // Channel categories and the channel grid get only mode and title, while the
            // recording, program, VOD and provider links also carry the link's filterContext.
            TVLink.Type.CHANNEL_CATEGORIES -> {
                intent = Intent(fragment.activity, CategoryActivity::class.java)
                // With no shared elements this is a plain activity transition; requireActivity
                // throws IllegalStateException when the fragment is detached, whereas
                // fragment.activity on the line above would just be null.
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", CategoryActivity.Mode.CHANNEL)
                intent.putExtra("title", item.title)
            }
            TVLink.Type.CHANNEL_GRID -> {
                intent = Intent(fragment.activity, GridActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", GridActivity.Mode.CHANNEL)
                intent.putExtra("title", item.title)
            }
            TVLink.Type.RECORDING_GRID -> {
                intent = Intent(fragment.activity, GridActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", GridActivity.Mode.RECORDING)
                intent.putExtra("title", item.title)
                intent.putExtra("filterContext", item.filterContext)
            }
            // PROGRAMS_GRID and EPG_PROGRAMS build the same intent for ProgramsActivity, with no
            // mode extra, so both open that screen with the link's title and filter.
            TVLink.Type.PROGRAMS_GRID -> {
                intent = Intent(fragment.activity, ProgramsActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("title", item.title)
                intent.putExtra("filterContext", item.filterContext)
            }
            TVLink.Type.VOD_GRID -> {
                intent = Intent(fragment.activity, GridActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", GridActivity.Mode.VOD)
                intent.putExtra("title", item.title)
                intent.putExtra("filterContext", item.filterContext)
            }
            // Any dialog still shown under the same tag in the parent fragment manager is
            // dismissed before a new one is shown, so repeated clicks leave one system info
            // dialog; no activity is started.
            TVLink.Type.SYSTEM_INFO -> {
                val fragmentManager = fragment.parentFragmentManager
                val prev = fragmentManager.findFragmentByTag("system_info_dialog") as DialogFragment?
                prev?.dismiss()
                val dialogFragment = SystemInfoDialogFragment()
                dialogFragment.show(fragmentManager, "system_info_dialog")
                return
            }
            // Logout is started for a result with request code 0 from the root fragment rather
            // than from this one, so the result returns to the outermost fragment of the
            // hierarchy.
            TVLink.Type.LOGOUT -> {
                intent = Intent(fragment.activity, GuidedStepActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("action", GuidedStepActivity.Action.LOGOUT)
                val rootFragment = findRootFragment(fragment)
                if (null != rootFragment) {
                    rootFragment.startActivityForResult(intent, 0, bundle)
                }
                return
            }
            TVLink.Type.EXPLICIT_PROVIDERS -> {
                intent = Intent(fragment.activity, GridActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", GridActivity.Mode.PROVIDER)
                intent.putExtra("title", item.title)
                intent.putExtra("filterContext", item.filterContext)
            }
            TVLink.Type.EPG_PROGRAMS -> {
                intent = Intent(fragment.activity, ProgramsActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("title", item.title)
                intent.putExtra("filterContext", item.filterContext)
            }
            // The current/next guide gets only a mode extra, no title or filter, and is launched
            // here before returning.
            TVLink.Type.EPG_CURRENT_NEXT -> {
                intent = Intent(fragment.activity, EpgActivity::class.java)
                bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.requireActivity()).toBundle()
                intent.putExtra("mode", EpgActivity.Mode.CURRENT_NEXT)
                fragment.startActivity(intent, bundle)
                return
            }
            TVLink.Type.PLAYBACK_RESTART -> {
                throw NotImplementedError()
            }
            TVLink.Type.SELECT_SUBTITLES -> {
                throw NotImplementedError()
            }
            TVLink.Type.SELECT_AUDIO -> {
                throw NotImplementedError()
            }
            else -> return
        }
        // Reached only by the branches above that assign intent and bundle without returning; the
        // chosen activity starts from this fragment.
        fragment.startActivity(intent, bundle)
    }

    companion object {
        // Walks up the parent chain to the outermost fragment.
        @JvmStatic
        fun findRootFragment(fragment: Fragment?): Fragment? {
            // Recursion passes each non-null parent until one has none. For fragment C inside B
            // inside A, the calls go C, B, A, and A is returned; a top-level fragment returns
            // itself. A null argument throws at the !! before any lookup.
            val parent = fragment!!.parentFragment
            return if (parent != null) {
                findRootFragment(parent)
            } else fragment
        }
    }
}
