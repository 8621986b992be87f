/*
 * Shows the app's release name, version code and service URL, plus the account's username, full
 * name and email loaded from the server. onCreateView fills the local values at once and starts
 * loader 0, which requests the service root and follows a named link. onLoadFinished then copies
 * three properties from the returned representation into the account views. onDestroyView destroys
 * the loader, so each new view starts a fresh request instead of reusing the old one.
 */
package fi.lanrovia.hbx.api.client.tv.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.Transform

class SystemInfoDialogFragment : DialogFragment(), LoaderManager.LoaderCallbacks<HalResponse<*>> {

    lateinit var systemAccountUsernameView: TextView
    lateinit var systemAccountFullNameView: TextView
    lateinit var systemAccountEmailView: TextView

    lateinit var systemReleaseView: TextView
    lateinit var systemVersionView: TextView
    lateinit var systemServerView: TextView

    override fun onCreateLoader(id: Int, args: Bundle?): HalLoader {
        return if (id == 0) {
            // Loader 0 sends a GET to the configured service URL and leaves the body
            // untransformed. It then follows the link named "xrtv:" joined to the R.string.hal_me
            // text, and that result reaches onLoadFinished.
            HalRequest.builder<ReadableRepresentation>()
                    .method(HalRequest.Method.GET)
                    .path(HttpClientHelper.getServiceUrl(activity!!))
                    .transform(Transform.TRANSFORM_NOOP)
                    .then(HalRequest.thenOpenLinkByName("xrtv:" + getString(R.string.hal_me)))
                    .build().toLoader(activity)
        } else {
            HalRequest.builder<ReadableRepresentation>().build().toLoader(Activity())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_system_info_dialog, container, false)

        systemReleaseView = rootView.findViewById(R.id.system_release)
        systemVersionView = rootView.findViewById(R.id.system_version)
        systemServerView = rootView.findViewById(R.id.system_server)

        systemAccountUsernameView = rootView.findViewById(R.id.system_account_username)
        systemAccountFullNameView = rootView.findViewById(R.id.system_account_full_name)
        systemAccountEmailView = rootView.findViewById(R.id.system_account_email)

        // A failed lookup is logged and yields null, so the release and version views keep
        // whatever text the layout gave them.
        val packageInfo: PackageInfo? = try {
            requireActivity().packageManager
                    .getPackageInfo(requireActivity().packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            Log.w(TAG, "Could not find package ${requireActivity().packageName}", e)
            null
        }
        if (packageInfo != null) {
            systemReleaseView.text = packageInfo.versionName
            systemVersionView.text = packageInfo.versionCode.toString()
        }
        systemServerView.text = HttpClientHelper.getServiceUrl(this.requireContext())

        // The view fields above must be assigned first, because the loader's result is written
        // into them.
        LoaderManager.getInstance(this).initLoader(0, null, this)

        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Title bar removal is requested before the dialog's content is set, as the window
        // requires.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onDestroyView() {
        // Without this, the next onCreateView's initLoader would find loader 0 still alive and
        // reuse it instead of sending a new request.
        LoaderManager.getInstance(this).destroyLoader(0)
        super.onDestroyView()
    }

    override fun onLoadFinished(loader: Loader<HalResponse<*>>, data: HalResponse<*>?) {
        if (data == null) {
            Log.w(TAG, "Response was null")
            return
        }

        if (loader.id == 0) {

            // A response without a body leaves the account views unchanged.
            if (data.body == null) return
            val body = data.body as ReadableRepresentation

            if (isDetached) {
                return
            }

            val properties = body.properties

            // A missing property shows as an empty string, e.g. properties {username=x, name=y}
            // show x, y and a blank email. A value that is present but not a String makes the cast
            // throw.
            systemAccountUsernameView.text = (properties["username"] ?: "") as String
            systemAccountFullNameView.text = (properties["name"] ?: "") as String
            systemAccountEmailView.text = (properties["email"] ?: "") as String
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse<*>>) {
        // Ignore
    }

    companion object {
        const val TAG = "SystemInfoDialogFragment"
    }
}
