/*
 * Builds and applies the options for removing a program's recording. onCreateView inflates the
 * layout and stores binding and root. onViewCreated then calls bindMedia, which turns the
 * program's subscriptions into one RecordingTargetOption per record location and shows them.
 * postUpdates later reads each option's selection, queues delete or form requests, waits for each
 * reply and shows it as a toast. It then updates the recordings repository, refreshes the program
 * data and may dismiss the dialog.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentRemoveOptionsBinding
import fi.lanrovia.hbx.api.client.datasource.RecordingRemoveOptionsAdapter
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import java.util.Objects

class RecordingRemoveOptionsFragment : RecordingOptionsFragment(), View.OnClickListener {

    private lateinit var root: LinearLayout
    private lateinit var binding: FragmentRemoveOptionsBinding

    /**
     * Stays empty until bindMedia runs, so postUpdates queues nothing if it is called before then.
     */
    private var options: List<RecordingTargetOption> = ArrayList()

    override fun bindMedia(media: ProgramMedia) {
        binding.mediaTitle.text = media.title
        if (!media.description.isNullOrEmpty()) {
            binding.mediaDescription.text = media.description
            binding.mediaDescription.visibility = View.VISIBLE
        }

        // Keyed by record location href, so subscriptions that share a location merge into one
        // option. A RECORDED and a SCHEDULED subscription with the same href give one option with
        // both its favorite and continuous fields set.
        val targets: MutableMap<String, RecordingTargetOption> = mutableMapOf()
        if (media is RecordingProgramMedia) {
            for (subscription in media.favoriteSubscriptions) {
                subscription.recordLocation?.apply {
                    // Only the first subscription seen for an href creates the option, so the
                    // target label comes from that subscription's location title.
                    targets.getOrPut(href) { RecordingTargetOption(media, getTranslatedNetworkTarget(title)) }
                    when (subscription.type) {
                        Subscription.Type.RECORDED -> targets[subscription.recordLocation.href]?.favoriteSubscription = subscription
                        Subscription.Type.SCHEDULED -> targets[subscription.recordLocation.href]?.continuousSubscription = subscription
                        else -> TAG trace Objects.toString(subscription.type)
                    }
                }
            }
        }
        // Sorted by target label, then by program title, which makes the list order and the
        // index-based request codes in postUpdates follow that order.
        options = targets.values.toList().sortedWith(compareBy<RecordingTargetOption>({ it.target }, { it.program.title }))
        context?.let {
            when {
                // More than one option lets the user choose per target through the adapter.
                // Exactly one option is preselected for removal and shown as a question with an
                // empty list. Zero options, or a missing context, leaves the views untouched.
                options.size > 1 -> {
                    binding.lvOptions.adapter = RecordingRemoveOptionsAdapter(it, options)
                }
                options.size == 1 -> {
                    val option = options.first()
                    binding.removeFromTarget.text = StringService.getText(it, R.string.recording_remove_target_device) + " ${option.target}?"
                    option.selection = RecordingTargetOption.Selection.REMOVE_RECORDING
                    binding.lvOptions.adapter = RecordingRemoveOptionsAdapter(it, listOf())
                }
            }
        }
        // The description visibility and list contents may have changed, so the root is laid out
        // again.
        root.requestLayout()
    }

    override fun getView(): View? {
        return super.getView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This binds once the view exists, so it depends on binding and root already being set
        // by onCreateView.
        bindMedia(viewModel.program)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // This local shadows the field until it is assigned to the field further down.
        val binding: FragmentRemoveOptionsBinding = FragmentRemoveOptionsBinding.inflate(layoutInflater, container, false)
        binding.btCancel.setOnClickListener(this)
        binding.btSave.setOnClickListener(this)
        binding.lvOptions.run {
            val manager = LinearLayoutManager(this@RecordingRemoveOptionsFragment.context)
            manager.orientation = LinearLayoutManager.VERTICAL
            layoutManager = manager
        }
        binding.lvOptions.isNestedScrollingEnabled = false
        root = binding.root
        this.binding = binding
        dialog?.setTitle(StringService.getText(requireContext(), R.string.recording_remove_title_primary))
        return root
    }

    /**
     * Each request is started right away on the lifecycle scope, and the replies are handled in
     * the order the requests were queued.
     */
    override fun postUpdates() {
        lifecycleScope.async(CoroutineName("Posting updates")) {
            val updates = ArrayList<Deferred<HalAPI.QueryData>>()
            // The option's index in the sorted list. It is added to a base per request kind: 0 for
            // a record form, 100 for a subscribe form, 200 for a favorite delete under
            // do-not-record, 300 for a continuous delete and 400 for a favorite delete under
            // remove. For example, a remove on the option at index 2 gets code 402.
            var code = 0
            options.forEach { option ->
                when (option.selection) {
                    RecordingTargetOption.Selection.REMOVE_RECORDING -> {
                        TAG trace option.target
                        if (option.isFavoriteRecording()) {
                            TAG trace "${Objects.toString(option.favoriteSubscription?.resourceLink)} ${Objects.toString(option.favoriteSubscription?.recordingLink)}"
                            option.favoriteSubscription?.resourceLink?.run {
                                updates += deleteRecordingAsync(this, 400 + code)
                            }
                        }
                    }
                    RecordingTargetOption.Selection.DO_NOT_RECORD -> {
                        TAG trace option.target
                        if (option.isFavoriteRecording()) {
                            TAG trace "${Objects.toString(option.favoriteSubscription?.resourceLink)} ${Objects.toString(option.favoriteSubscription?.recordingLink)}"
                            option.favoriteSubscription?.resourceLink?.run {
                                updates += deleteRecordingAsync(this, 200 + code)
                            }
                        }
                        if (option.isContinuousRecording()) {
                            TAG trace "${Objects.toString(option.continuousSubscription?.resourceLink)} ${Objects.toString(option.continuousSubscription?.recordingLink)}"
                            option.continuousSubscription?.resourceLink?.run {
                                updates += deleteRecordingAsync(this, 300 + code)
                            }
                        }
                    }
                    RecordingTargetOption.Selection.RECORD -> {
                        TAG trace option.target
                        // A record selection also queues a delete of any existing continuous
                        // subscription, using code 300 plus the index, next to the record form.
                        option.continuousSubscription?.resourceLink?.run {
                            updates += deleteRecordingAsync(this, 300 + code)
                        }
                        option.recordingOption?.let { recordingOption ->
                            TAG trace recordingOption
                            option.recordForm?.run {
                                // The chosen option is set on the form before it is sent, so the
                                // request carries it.
                                setSelectedOption(recordingOption)
                                updates += sendFormAsync(this, 0 + code)
                            }
                        }
                    }
                    RecordingTargetOption.Selection.SUBSCRIBE -> {
                        TAG trace option.target
                        option.subscriptionOption?.let { subscriptionOption ->
                            TAG trace subscriptionOption
                            option.subscribeForm?.run {
                                setSelectedOption(subscriptionOption)
                                updates += sendFormAsync(this, 100 + code)
                            }
                        }
                    }
                    else -> {
                        // Ignore
                    }
                }
                // Counts every option, including ignored ones, so codes stay tied to the list
                // position.
                code++
            }
            var success = false
            var failure = false
            updates.forEach { deferred ->
                deferred.join()
                val data = deferred.getCompleted()
                // The HTTP status of this reply, which shadows the outer request-code counter.
                val code = data.halReader.responseCode
                TAG trace deferred.toString()
                val message = handleResponse(data)
                // One reply in 200..204 is enough to set success, and any other status sets
                // failure. A mix sets both flags.
                if (code in 200..204) {
                    success = true
                } else {
                    failure = true
                }
                // The coroutine may not be on the main thread, so the toast is posted to the UI
                // thread.
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                }
            }
            // One successful reply is enough to drop the program's recording from the repository,
            // keyed by channel id and start time.
            if (success) {
                channelMediaRepository.removeRecording(viewModel.program.channelId, viewModel.program.mStartTime)
            }
            val context = activity
            // Without an activity, the data refresh and the dismiss are both skipped.
            if (context != null) {
                EPGService.runFetchProgramData(context, viewModel.program.resourceHref)
                // The dialog closes only if no reply failed and at least one succeeded. With no
                // queued requests, success stays false and the dialog stays open.
                if (!failure) {
                    requireActivity().runOnUiThread {
                        if (success) {
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Media that is not a ProgramMedia is not passed on, so the fragment is returned without
         * any media set.
         */
        fun newInstance(media: Media): RecordingRemoveOptionsFragment {
            val fragment = RecordingRemoveOptionsFragment()
            if (media is ProgramMedia) {
                fragment.setMedia(media)
            }
            return fragment
        }

        private val TAG = RecordingRemoveOptionsFragment::class.java.simpleName
    }

}

/**
 * Debug log line: TAG trace message.
 */
private infix fun String.trace(message: Any?) {
    // Logs at debug level with the receiver string as the tag. A null message is logged as the
    // text "null".
    Log.d(this, message.toString())
}
