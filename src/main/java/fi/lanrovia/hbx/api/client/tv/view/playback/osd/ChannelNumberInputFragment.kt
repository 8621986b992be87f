package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.common.base.Preconditions
import fi.lanrovia.hbx.api.client.R
import java.util.LinkedList

class ChannelNumberInputFragment : AbstractOSDFragment() {
    var input: String? = null
    private lateinit var listeners: HashSet<Listener>
    override val timeout: Long
        get() = 1000

    /**
     * A digit is kept only if the extended input is still a prefix of some channel number.
     * Otherwise it is dropped and input stays as it was.
     */
    fun onNumberInput(number: String) {
        val currentInput = "$input$number"
        if (trie.root.matches(currentInput)) {
            input = currentInput
            textView.text = input
            tickle()
        }
    }

    val trie = NumberTrie()

    /**
     * Once input has been idle past the timeout, any non-empty input goes to every listener and is
     * then cleared.
     */
    override fun onTimeout() {
        super.onTimeout()
        if (!input.isNullOrEmpty()) {
            for (listener in listeners) {
                listener.onChannelSelected(input)
            }
            input = ""
            textView.text = ""
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listeners = HashSet()
        input = ""
        // The trie is built once, from the channels playable when the fragment is created.
        for (channelMedia in channelMediaRepository.channelMediaListPlayableOnDevice) {
            trie.root.add(channelMedia.channelNumber)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_osd, container, false) as ViewGroup
        textView = root.findViewById(R.id.text_field)
        return root
    }

    lateinit var textView: TextView

    interface Listener {
        fun onChannelSelected(channelNumber: String?)
    }

    class NumberTrie {
        /** The root node is empty and has no prefix.  */
        val root = TrieNode()

        /**
         * Compressed trie node: each node holds a run of characters, and siblings never share a
         * first character.
         */
        class TrieNode {
            /** The prefix string for this node. The root node has an empty prefix.  */
            var prefix = ""

            /** Child nodes, or null when there are none.  */
            var children: MutableList<TrieNode>? = null

            /** Adds the given token to the trie.  */
            fun add(token: String) {
                Preconditions.checkNotNull(token)
                val pl = commonPrefixLength(token)
                if (prefix.isNotEmpty() && pl <= 0) {
                    return
                }
                // Example: node "123" given "145" becomes "1" with children "23" (keeping the old
                // children) and "45".
                if (pl < prefix.length) {
                    // Split this node at the common prefix.
                    val suffix = prefix.substring(pl)
                    val suffix2 = token.substring(pl)
                    prefix = prefix.substring(0, pl)

                    val child = TrieNode()
                    child.prefix = suffix
                    child.children = children

                    val child2 = TrieNode()
                    child2.prefix = suffix2

                    children = arrayListOf(child, child2)
                } else if (token.length > pl) {
                    val nt = token.substring(pl)

                    // Check if any of the children matches and add as a child of that node.
                    // Children must not have common prefixes.
                    children?.let {
                        for (child in it) {
                            val tpl = child.commonPrefixLength(nt)
                            if (tpl > 0) {
                                child.add(nt)
                                return
                            }
                        }
                    }

                    // No matching child found, add as a new one.
                    val newNode = TrieNode()
                    newNode.prefix = nt
                    if (children == null) {
                        children = LinkedList()
                    }
                    children!!.add(newNode)
                }
            }

            /** Returns true if the trie contains the given token, false otherwise.  */
            fun matches(token: String): Boolean {
                val pl = commonPrefixLength(token)

                if (prefix.isNotEmpty() && pl <= 0) {
                    return false
                }
                // The token either ended inside this prefix, which counts as a match, or differed
                // inside it.
                if (pl < prefix.length) {
                    return pl == token.length
                }
                Preconditions.checkState(pl == prefix.length)
                if (token.length > pl) {
                    // Check children. Only one of the children could possibly match.
                    val nt = token.substring(pl)
                    children?.let {
                        for (child in it) {
                            if (child.matches(nt)) {
                                return true
                            }
                        }
                    }
                    return false
                }
                // Nodes keep no end marker, so any prefix of an added token matches, not only
                // whole tokens. With "12" added, "1" matches.
                return token.length == pl  // if the length is the same, we found a match.
            }

            // Counts the leading characters shared with s, at most prefix.length. Prefix "123" and
            // s "12" give 2.
            fun commonPrefixLength(s: String): Int {
                Preconditions.checkNotNull(s)
                for (i in 0 until prefix.length) {
                    if (i >= s.length) {
                        return i
                    }
                    if (prefix[i] != s[i]) {
                        return i
                    }
                }
                return prefix.length
            }
        }
    }
}
