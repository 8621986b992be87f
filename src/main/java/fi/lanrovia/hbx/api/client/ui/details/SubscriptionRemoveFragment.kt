/*
 * Shows a dialog that asks the user to confirm removing one subscription and deletes it through
 * the activity-scoped view model. newInstance must set the subscription before the framework
 * creates the dialog. onCreateView inflates the binding and routes both buttons to onClick.
 * getView refills the title, optional channel description and record location text each time the
 * view is requested. Save deletes the subscription, shows a toast and dismisses; cancel only
 * dismisses.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentRemoveOptionsBinding
import fi.lanrovia.hbx.api.client.models.SubscriptionViewModel
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Subscription

import kotlinx.coroutines.runBlocking

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SubscriptionRemoveFragment : AppCompatDialogFragment(), View.OnClickListener {
    private lateinit var root: LinearLayout
    private lateinit var binding: FragmentRemoveOptionsBinding
    private lateinit var subscription: Subscription

    /**
     * Both owner arguments are the hosting activity, so this fragment gets the same
     * SubscriptionViewModel instance as other users of that activity.
     */
    private val viewModel: SubscriptionViewModel by sharedViewModel(owner = {
        ViewModelOwner.from(
            requireActivity(),
            requireActivity()
        )
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the system recreates has no subscription, so it closes instead of showing.
        if (!::subscription.isInitialized) {
            showsDialog = false
            dismiss()
        }
    }

    // Refreshes the subscription details shown in the dialog whenever the view is requested.
    override fun getView(): View? {
        // Reads the lateinit binding and subscription, so this throws
        // UninitializedPropertyAccessException if called before onCreateView and newInstance have
        // set them. A recreated dialog, which has no subscription, is never shown (onCreate).
        binding.mediaTitle.text = subscription.title
        val channelLink = subscription.channelLink
        // The description is shown only for a non-empty channel title; a null channelLink makes
        // channelLink?.title null, so this branch is skipped and the view keeps its layout
        // visibility.
        if (!channelLink?.title.isNullOrEmpty()) {
            binding.mediaDescription.text = channelLink?.title
            binding.mediaDescription.visibility = View.VISIBLE
        }
        // Builds the prompt as the secondary title string, a space, the readable record location
        // and a trailing question mark.
        binding.removeFromTarget.text = (StringService.getText(
            context,
            R.string.recording_schedule_title_secondary
        )
                + " " + subscription.getReadableRecordLocation() + "?")
        root.requestLayout()

        return super.getView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_save -> {
                // Waits until deleteSubscription returns, so the toast and dismiss happen only
                // after the deletion call finishes.
                runBlocking {
                    viewModel.deleteSubscription(subscription)
                }
                Toast.makeText(
                    requireContext(),
                    R.string.general_subscription_deleted,
                    Toast.LENGTH_SHORT
                ).show()
                dismiss()
            }
            R.id.bt_cancel -> {
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val binding = FragmentRemoveOptionsBinding.inflate(
            layoutInflater, container, false
        )
        binding.btCancel.setOnClickListener(this)
        binding.btSave.setOnClickListener(this)
        binding.lvOptions.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        binding.lvOptions.isNestedScrollingEnabled = false
        root = binding.root
        // The local binding shadows the field, so it is copied here for getView to use.
        this.binding = binding
        // The safe call skips the title when no dialog exists, as when onCreate turned showsDialog
        // off.
        dialog?.setTitle(
            StringService.getText(
                requireContext(),
                R.string.recording_schedule_remove_title_primary
            )
        )
        return root
    }

    companion object {
        fun newInstance(subscription: Subscription) =
            SubscriptionRemoveFragment().apply {
                // The subscription is kept only in this field, not in fragment arguments, which is
                // why a recreated instance does not have it.
                this.subscription = subscription
            }
    }
}
