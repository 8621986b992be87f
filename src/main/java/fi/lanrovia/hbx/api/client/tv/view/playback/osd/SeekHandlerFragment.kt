/*
 * Adds up seek key presses into one pending offset in milliseconds and shows it as signed hh:mm:ss
 * text. Each press also calls tickle from the base class. When onTimeout runs, the total is sent
 * to every seek listener and then reset, so a burst of presses becomes one onSeek call.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fi.lanrovia.hbx.api.client.R
import org.joda.time.Duration
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

class SeekHandlerFragment : AbstractOSDFragment() {

    private var textField: TextView? = null
    private var pendingOffset: Int = 0

    val seekListeners = HashSet<Listener>()

    private fun seekBy(offset: Int) {
        // Two forward-primary presses and one backward-secondary press give 300000 + 300000 -
        // 15000 = 585000 ms, shown as +00:09:45; zero is shown with '+'.
        pendingOffset += offset
        textField?.let {
            it.text = "${if (pendingOffset >= 0) '+' else '-'}${timeFormatter.print(Duration.millis(Math.abs(pendingOffset).toLong()).toPeriod())}"
        }
        tickle()
    }

    /* Seek keys */
    @Synchronized
    fun seekBackwardPrimary() {
        seekBy(-5 * 60 * 1000)
    }

    @Synchronized
    fun seekForwardPrimary() {
        seekBy(5 * 60 * 1000)
    }

    @Synchronized
    fun seekBackwardSecondary() {
        seekBy(-15 * 1000)
    }

    @Synchronized
    fun seekForwardSecondary() {
        seekBy(30 * 1000)
    }

    override val timeout: Long get() {
        return 1000
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_osd, container, false)
        textField = view.findViewById(R.id.text_field)
        return view
    }

    override fun onTimeout() {
        super.onTimeout()
        if (pendingOffset != 0) {
            // A burst that sums to zero, such as +30000, -15000, -15000, sends no seek, and the
            // reset makes the next burst start from zero.
            seekListeners.forEach { it.onSeek(pendingOffset) }
            pendingOffset = 0
        }
    }

    fun addListener(listener: Listener): Boolean {
        return this.seekListeners.add(listener)
    }

    fun removeListener(listener: Listener): Boolean {
        return this.seekListeners.remove(listener)
    }

    companion object {
        /**
         * Prints every field even when it is zero, with at least two digits each, so 65000 ms
         * reads 00:01:05.
         */
        private val timeFormatter: PeriodFormatter = PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2)
                .appendHours()
                .appendSeparator(":")
                .appendMinutes()
                .appendSeparator(":")
                .appendSeconds()
                .toFormatter()
    }

    interface Listener {
        /**
         * offset is the signed sum in milliseconds, negative for backward.
         */
        fun onSeek(offset: Int)
    }
}
