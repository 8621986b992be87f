/*
 * Lets the user choose, for each recording target, whether to record, subscribe, skip or remove a
 * program, and sends those choices to the server. bindMedia merges the program's record form
 * options, subscribe form options and existing subscriptions into one RecordingTargetOption per
 * target href. It sorts them and hands the list to RecordingScheduleOptionsAdapter, where the
 * user's selections are stored. postUpdates reads each selection, starts form posts and
 * subscription deletions tagged with task ids, waits for them in start order, marks failed
 * options, shows a message per response, then refetches the program data.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import messages.ShowMessageRunnable
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentScheduleOptionsBinding
import fi.lanrovia.hbx.api.client.datasource.RecordingScheduleOptionsAdapter
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Subscription
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import refresh.ReloadRunnable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class RecordingScheduleOptionsFragment : RecordingOptionsFragment(), View.OnClickListener {
  /**
   * Assigned in onCreateView and laid out again at the end of bindMedia.
   */
  private lateinit var root: LinearLayout
  /**
   * Lateinit, so getView and bindMedia must not run before onCreateView has assigned it.
   */
  private lateinit var binding: FragmentScheduleOptionsBinding
  /**
   * Starts empty and is replaced by bindMedia. The adapter and postUpdates share the same entries,
   * and the entries also receive per-option error messages.
   */
  private var targetOptions: List<RecordingTargetOption> = ArrayList()

  override
  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    binding = FragmentScheduleOptionsBinding.inflate(layoutInflater, container, false)
    root = binding.root

    binding.btCancel.setOnClickListener(this)
    binding.btSave.setOnClickListener(this)

    // Create layout manager for RecyclerView
    val layoutManager = LinearLayoutManager(context)
    layoutManager.orientation = LinearLayoutManager.VERTICAL

    // Set layout manager to RecyclerView
    binding.lvOptions.layoutManager = layoutManager
    // Turned off so the options list does not run its own nested scrolling inside the dialog
    // layout.
    binding.lvOptions.isNestedScrollingEnabled = false

    // Translated dialog title
    dialog?.setTitle(StringService.getText(requireContext(), R.string.recording_schedule_title_primary))

    return root
  }

  /**
   * The adapter stays null when bindMedia ran without an attached activity, so the list is filled
   * on a later call.
   */
  @Suppress("UNUSED_PARAMETER")
  override fun getView(): View? {
    // Builds targetOptions and the adapter from viewModel.program only while the list has no
    // adapter, so selections held in the current list are kept.
    if (binding.lvOptions.adapter == null) {
      bindMedia(viewModel.program)
    }
    return super.getView()
  }

  override fun bindMedia(media: ProgramMedia) {
    binding.mediaTitle.text = media.title
    if (!media.description.isNullOrEmpty()) {
      binding.mediaDescription.text = media.description
      binding.mediaDescription.visibility = View.VISIBLE
    }
    // Insertion-ordered map from target href to option. The final order comes from the sort below.
    val uniqueTargets = LinkedHashMap<String?, RecordingTargetOption>()
    // filter runs over the whole list before any insertion. Record options that share an href
    // therefore all pass, and the later one's label and type replace the earlier entry. Options
    // with a null href are skipped.
    media.recordForm?.options
      ?.filter { !uniqueTargets.containsKey(it.href) }
      ?.forEach {
        if (it.href != null) {
          uniqueTargets[it.href] = RecordingTargetOption(
            media,
            getTranslatedNetworkTarget(it.label),
            it.type
          )
        }
      }

    // Every record option with a known href attaches the form and itself. With duplicate hrefs,
    // the last option in the list is the one kept.
    media.recordForm?.options?.forEach { uniqueTargets[it.href]?.recordForm = media.recordForm; uniqueTargets[it.href]?.recordingOption = it }

    // Only hrefs not already added from the record form create entries. Shared targets keep the
    // label and type taken from the record option.
    media.subscribeForm?.options
      ?.filter { !uniqueTargets.containsKey(it.href) }
      ?.forEach { if (it.href != null) { uniqueTargets[it.href] = RecordingTargetOption(media, getTranslatedNetworkTarget(it.label), it.type) } }

    media.subscribeForm?.options?.forEach { uniqueTargets[it.href]?.subscribeForm = media.subscribeForm; uniqueTargets[it.href]?.subscriptionOption = it }

    // Subscriptions whose record location is null are dropped by the filter (the ?: false). The
    // others add a target only when their href is new. The type is NETWORK only when the link
    // title is exactly "network".
    val allSubscriptions = (media.favoriteSubscriptions+media.continuousSubscriptions)
    allSubscriptions
      .filter { it.recordLocation?.let { link -> !uniqueTargets.containsKey(link.href) } ?: false }
      .forEach { subscription ->
        subscription.recordLocation
          ?.let { recHref ->
            uniqueTargets[recHref.href] = RecordingTargetOption(media,
              getTranslatedNetworkTarget(recHref.title),
              if (("network" == recHref.title)) IntentForm.Option.Type.NETWORK else IntentForm.Option.Type.DEVICE
            )
          }
      }

    // RECORDED subscriptions become the favorite and SCHEDULED ones the continuous subscription of
    // their target. A later subscription of the same type and href replaces an earlier one.
    allSubscriptions
      .forEach { subscription ->
        when (subscription.type) {
          Subscription.Type.RECORDED -> uniqueTargets[subscription.recordLocation?.href]?.favoriteSubscription = subscription
          Subscription.Type.SCHEDULED -> uniqueTargets[subscription.recordLocation?.href]?.continuousSubscription = subscription
          else -> Log.w(TAG, "Unknown subscription type: ${subscription.type}")
        }
      }

    // Sort the collected target options
    targetOptions  = uniqueTargets.values.toList().sortedWith(compareBy({it.program.title}, {it.target}))

    // Without an attached activity no adapter is set. targetOptions is still replaced.
    activity?.let { activity ->
      // Initialize the adapter by passing options data
      val adapter = RecordingScheduleOptionsAdapter(activity, targetOptions)

      // Set adapter to RecyclerView
      binding.lvOptions.adapter = adapter

      // When there is exactly one target, the heading names it, for example the device string
      // followed by that target's name.
      if (targetOptions.size == 1) {
        binding.scheduleToTarget.text = "${StringService.getText(activity, R.string.recording_schedule_target_device)} ${targetOptions[0].target}"
      }
    }

    root.requestLayout()
  }

  @Suppress("unused", "UNUSED_VARIABLE")
  override fun postUpdates() {
    // Send the recording form to the server to schedule the recording
    lifecycleScope.launch {
      // Task ids encode the option index plus an action offset: 0 for record, 100 for subscribe,
      // 200 for favorite delete, 300 for continuous delete, 400 for remove. For example, option 2
      // set to RECORD with a continuous subscription starts tasks 302 and 2.
      val allDeferred: MutableList<Deferred<HalAPI.QueryData>> = ArrayList()
      targetOptions
        .forEachIndexed { idx, selection ->
          when (selection.selection) {
            RecordingTargetOption.Selection.SUBSCRIBE -> {
              Log.d(TAG, "Subscribing ${selection.target}!")
              selection.subscriptionOption?.let { subscriptionOption ->
                val subForm = selection.subscribeForm
                run {
                  if (subForm != null) {
                    // The form object comes from the media and may be shared by several options.
                    // Setting the selected option mutates that shared form before it is sent.
                    subForm.setSelectedOption(subscriptionOption)
                    allDeferred.add(
                      sendFormAsync(subForm, idx + 100)
                    )
                  }
                }
              }
            }
            RecordingTargetOption.Selection.RECORD -> {
              Log.d(TAG, "Recording ${selection.target}!")

              // Recording a single program first queues deletion of the target's continuous
              // subscription, if one has a resource link.
              selection.continuousSubscription?.resourceLink
                ?.let {
                  allDeferred.add(
                    deleteRecordingAsync(it, idx + 300)
                  )
                }

              selection.recordingOption?.let { recordingOption ->
                val recForm = selection.recordForm
                if (recForm != null) {
                  recForm.setSelectedOption(recordingOption)
                  allDeferred.add(
                    sendFormAsync(recForm, idx)
                  )
                }
              }
            }
            RecordingTargetOption.Selection.DO_NOT_RECORD -> {
              Log.d(TAG, "Do NOT record: ${selection.target}!")

              // DO_NOT_RECORD deletes both a favorite and a continuous subscription when they
              // exist. REMOVE_RECORDING below deletes only the favorite.
              if (selection.isFavoriteRecording()) {
                Log.d(TAG, "Favorite subscription exists: ${selection.favoriteSubscription?.resourceLink}")
                Log.d(TAG, "Favorite subscription exists: ${selection.favoriteSubscription?.recordingLink}")
                selection.favoriteSubscription?.resourceLink
                  ?.let {
                    allDeferred.add(
                      deleteRecordingAsync(it, idx + 200)
                    )
                  }
              }
              if (selection.isContinuousRecording()) {
                Log.d(TAG, "Continuous subscription exists: ${selection.continuousSubscription?.resourceLink}")
                Log.d(TAG, "Continuous subscription exists: ${selection.continuousSubscription?.recordingLink}")
                selection.continuousSubscription?.resourceLink
                  ?.let {
                    allDeferred.add(
                      deleteRecordingAsync(
                        it, idx + 300
                      )
                    )
                  }
              }
            }
            RecordingTargetOption.Selection.REMOVE_RECORDING -> {
              Log.d(TAG, "Remove/Discard!")

              if (selection.isFavoriteRecording()) {
                Log.d(TAG, "Favorite subscription exists: ${selection.favoriteSubscription?.resourceLink}")
                Log.d(TAG, "Favorite subscription exists: ${selection.favoriteSubscription?.recordingLink}")
                selection.favoriteSubscription?.resourceLink
                  ?.let {
                    allDeferred.add(
                      deleteRecordingAsync(
                        it,
                        idx + 400
                      )
                    )
                  }
              }
            }
            else -> {}
          }
        }

      var showError = false
      // Results are awaited in the order the tasks were started, not the order they finish.
      // getCompleted rethrows a task's failure, which ends this coroutine.
      allDeferred.forEach { deferred ->
        deferred.join()
        val respData = deferred.getCompleted()
        val status = respData.halReader.responseCode
        Log.d(TAG, "Completed: $deferred")
        val statusMessage = handleResponse(respData)
        // Only codes 200 to 204 inclusive count as success. 302 % 100 gives option index 2, so
        // this mapping holds only while there are fewer than 100 options.
        if (status !in (200..204)) {
          showError = true
          // Task ids are the option index plus a per-action offset
          targetOptions[respData.taskId % 100].error = statusMessage
          binding.lvOptions.adapter?.notifyDataSetChanged()
        }

        // A message is shown for every response, including successful ones.
        requireActivity().runOnUiThread(ShowMessageRunnable(3, this@RecordingScheduleOptionsFragment, statusMessage))
      }

      // Program data is refetched even after errors, but the view reload is skipped if any task
      // failed. Both are skipped when the fragment is detached.
      activity?.let {
        // Reload all relevant program data for the current program media
        EPGService.runFetchProgramData(it, viewModel.program.resourceHref)

        // No errors, reload!
        if (!showError) {
          requireActivity().runOnUiThread(ReloadRunnable(this@RecordingScheduleOptionsFragment, 4))
        }
      }
    }
  }

  companion object {
    private val TAG: String = "RecordingScheduleOptionsFragment"

    fun newInstance(media: Media): RecordingScheduleOptionsFragment {
      val fragment = RecordingScheduleOptionsFragment()
      // Media of any other type produce a fragment on which setMedia was never called.
      if (media is ProgramMedia) {
        fragment.setMedia(media)
      }
      return fragment
    }
  }
}
