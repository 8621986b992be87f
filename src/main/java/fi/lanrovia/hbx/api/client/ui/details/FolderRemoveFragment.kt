/*
 * Shows a dialog that confirms deleting the recordings of one media bucket, then reports the
 * outcome to a fragment-result listener. The bucket must be set through newInstance before
 * onCreate runs. onCreate starts coroutines that load the bucket's program media and update the
 * remove label. onCreateView builds the layout once, and getView refreshes the title and channel
 * text on every call. The save button deletes through the shared view model on the IO dispatcher,
 * then dismisses and posts the bucket's href as the result.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.purchase.RemoveTargetLabelUpdater
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentRemoveOptionsBinding
import fi.lanrovia.hbx.api.client.models.RecordingsViewModel
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.transform.HalResourceTransformFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FolderRemoveFragment :
    AppCompatDialogFragment(), View.OnClickListener  {

    companion object {
        val TAG = FolderRemoveFragment::class.java.simpleName
        /**
         * Key for the deleted bucket's resourceHref in the result bundle; the cancel result is an
         * empty bundle, so a listener can tell the two outcomes apart by whether this key is
         * present.
         */
        const val DELETED_BUCKET_KEY_HREF = "deleted"

        /**
         * Both cancel and save post their result under this one request key.
         */
        const val FOLDER_REMOVE_REQUEST_KEY = "folder_remove_request_key"
        /**
         * The bucket is kept only in this property, not in the arguments bundle. Every lifecycle
         * method reads it, so a fragment created without it (recreated by the system) dismisses
         * itself in onCreate.
         */
        fun newInstance(bucket: MediaBucket<out Media>) =
            FolderRemoveFragment().apply { this.bucket = bucket }
    }

    /**
     * Holds the inflated root so that onCreateView returns it again instead of inflating a second
     * binding.
     */
    private var rootView: LinearLayout? = null
    lateinit var binding: FragmentRemoveOptionsBinding
    lateinit var bucket: MediaBucket<out Media>
    private var programMediaList = listOf<ProgramMedia>()
    /**
     * Whatever this set holds when save is pressed is passed to deleteRecordings; it starts empty.
     */
    var selectedLinks = setOf<Link>()

    /**
     * Koin resolves this view model from the activity's scope, so it is the same instance the host
     * activity and sibling fragments see.
     */
    val recordingsViewModel: RecordingsViewModel by sharedViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog that the system recreates has no bucket, so it closes instead of showing.
        if (!::bucket.isInitialized) {
            showsDialog = false
            return dismiss()
        }
        val context = requireContext()
        HalResourceTransformFactory(context).getListTransformForClass(HalResource::class.java)

        // Runs once the lifecycle reaches CREATED. If the bucket has no mediaLink, or the fetch
        // returns no list, programMediaList stays empty.
        lifecycleScope.launchWhenCreated {
            bucket.mediaLink?.let {
                val list =
                    HalAPI.getTransformedHal(requireContext(), arrayOf(it.href), BucketListTransform(requireContext()))
                programMediaList = (list as? List<*>)?.filterIsInstance<ProgramMedia>() ?: emptyList()
            }
        }

        lifecycleScope.launchWhenCreated { RemoveTargetLabelUpdater(this, this@FolderRemoveFragment).update() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // A second call reuses the cached root and skips setting the title and listeners again.
        rootView?.let {
            return it
        }
        dialog?.setTitle(
            StringService.getText(
                context,
                R.string.recording_folder_remove_title_primary
            )
        )
        binding = FragmentRemoveOptionsBinding.inflate(layoutInflater, container, false)
        rootView = binding.root
        binding.btCancel.setOnClickListener(this)
        binding.btSave.setOnClickListener(this)

        binding.lvOptions.layoutManager =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.VERTICAL }
        binding.lvOptions.isNestedScrollingEnabled = false
        // The progress indicator stays hidden until a deletion is running.
        binding.deletingIndicator.visibility = View.GONE
        return binding.root
    }

    /**
     * Touches the lateinit binding, so any call before onCreateView throws. The description
     * changes only when topHitList contains a RecordingProgramMedia; otherwise it keeps its
     * previous text.
     */
    override fun getView(): View? {
        binding.mediaTitle.text = this.bucket.name

        (bucket.topHitList as? List<*>)?.filterIsInstance<RecordingProgramMedia>()?.firstOrNull()?.let {
            binding.mediaDescription.text = it.channelLink?.title
            binding.root.requestLayout()
        }

        return super.getView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_cancel -> {
                // An empty bundle tells the listener that nothing was deleted.
                setFragmentResult(FOLDER_REMOVE_REQUEST_KEY, Bundle())
                dismiss()
            }
            R.id.bt_save -> {
                // The coroutine is tied to the fragment's lifecycle, so it is cancelled if the
                // fragment is destroyed. Only the delete call leaves the main thread, which lets
                // the indicator be changed before and after it.
                lifecycleScope.launch {
                    binding.deletingIndicator.visibility = View.VISIBLE
                    withContext(Dispatchers.IO) {
                        recordingsViewModel.deleteRecordings(bucket, selectedLinks)
                    }
                    binding.deletingIndicator.visibility = View.GONE
                    dismiss()

                    Toast.makeText(requireContext(), R.string.general_episodes_deleted, Toast.LENGTH_SHORT).show()

                    // Sent after dismiss, carrying the bucket href so the listener can identify
                    // which folder was removed.
                    val bundle = bundleOf(DELETED_BUCKET_KEY_HREF to bucket.resourceHref)
                    setFragmentResult(FOLDER_REMOVE_REQUEST_KEY,bundle)
                }
            }
        }
    }

}
