package app.window.filters

import android.widget.Toast
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.embedding.SplitInfo
import fi.lanrovia.hbx.api.client.ui.details.RecordingRemoveOptionsFragment
import java.io.Serializable

// Type 0 hands the split list to a split listener's callback; any other type
// shows the given message as a toast from the fragment.
class WrapperRunnable(
    val type: Int,
    val splitSplitListenerWrapper: Any?,
    splitInfoList: Serializable?
) :
    Runnable {

    val splitInfoList: Any? = splitInfoList

    override fun run() {
        when (type) {
            0 -> {
                // Type 0 needs a split listener wrapper. The List cast is unchecked, so wrong
                // element types surface only inside the callback.
                val wrapper = splitSplitListenerWrapper as ExtensionEmbeddingBackend.SplitListenerWrapper
                @Suppress("UNCHECKED_CAST")
                val splits = splitInfoList as List<SplitInfo>
                wrapper.callback.accept(splits)
            }

            else -> {
                // Any non-zero type needs an attached fragment, since requireContext throws
                // otherwise.
                val fragment = splitSplitListenerWrapper as RecordingRemoveOptionsFragment
                val message = splitInfoList as String?
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
