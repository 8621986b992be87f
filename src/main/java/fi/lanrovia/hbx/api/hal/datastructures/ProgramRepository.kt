/*
 * Keeps a sorted, in-memory list of program entries in a state flow and derives from it the
 * program airing now, the next program to start, and a window of upcoming programs. Writers merge,
 * replace or remove entries while holding a lock on the public state flow. Each merge also records
 * start-of-day timestamps, which commitBulkAdditions hands out and then clears. The derived flows
 * recompute whenever the list is replaced and otherwise sleep until the relevant program boundary
 * before emitting again, while the current-program paths also update the search timestamps and the
 * no-guide-data flag.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.google.common.collect.Sets
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onCompletion
import org.joda.time.DateTime

class ProgramRepository() {

    /**
     * Suspends until one second after [media] ends. Returns true when there is nothing to wait for.
     */
    private suspend fun delayCollectorUntilProgramEnds(media: ProgramMedia?): Boolean {

        // With no media or no stop time there is nothing to wait for, so the caller's loop breaks
        // and waits for the next list emission.
        media ?: return true

        val stopTime = media.mStopTime ?: return true
        // One second is added past the stop time so the ended program no longer counts as airing
        // when delay returns. For example, a stop at 10:00:00 with now at 09:59:30 gives 31000 ms,
        // and a stop time already past gives a non-positive value that delay returns from at once.
        val durationMs = stopTime.millis - DateTime.now().millis + 1000

        delay(durationMs)

        return false
    }

    companion object {
        const val TAG = "ProgramRepository"
    }

    /**
     * Set to currentProgramSearchTimeStamp while a program is found and to null otherwise;
     * updateSearchState measures its ten-second timeout from this value.
     */
    var currentProgramNotFoundTimeStamp: DateTime? = null
    /**
     * This class only reads this value, copying it into currentProgramNotFoundTimeStamp, and never
     * assigns it.
     */
    var currentProgramSearchTimeStamp: DateTime? = null
    /**
     * True only when nothing airs now, the program list is empty, and the not-found timestamp is
     * at least ten seconds old.
     */
    internal var hasNoEPGServerSide: Boolean = false

    /**
     * The list is always replaced as a whole and never changed in place, so each write reaches
     * programsStateFlow collectors as a new emission.
     */
    private val programsMutable: MutableStateFlow<List<ProgramMedia>> = MutableStateFlow(emptyList())

    val programsStateFlow: StateFlow<List<ProgramMedia>> = programsMutable.asStateFlow()

    private val currentProgramMutable: MutableStateFlow<ProgramMedia?> = MutableStateFlow(null)

    private val currentProgramState: StateFlow<ProgramMedia?> = currentProgramMutable.asStateFlow()

    /**
     * Holds start-of-day epoch millis from merged programs until commitBulkAdditions drains them;
     * every add and drain runs inside synchronized on this set so they cannot interleave.
     */
    private val bulkAdditionTimes: MutableSet<Long> = Sets.newConcurrentHashSet()

    /**
     * Merge the provided [newPrograms] into [programsMutable]. Existing items sharing a start time with a new item are
     * replaced, and duplicates by [ProgramMedia.resourceHref] are dropped.
     */
    private fun mergePrograms(newPrograms: List<ProgramMedia>) {
        // This lock on the public flow object is shared with clearPrograms, remove and
        // removeRange, so their read-modify-write steps on the list do not interleave.
        synchronized(programsStateFlow) {
            programsMutable.value
                .filter {
                    // Drops every existing entry whose start time matches a new entry, so a new
                    // program takes over that time slot even when its href differs.
                    val newStartTimes = newPrograms.map { p -> p.mStartTime }
                    newStartTimes.contains(it.mStartTime).not()
                }.let {
                    (it + newPrograms)
                        .distinctBy { p -> p.resourceHref }
                        .sorted()
                        .toList().also { c ->
                            programsMutable.value = c
                        }

                    // Mark the start of day of every new program that does not itself start at midnight
                    newPrograms
                        .map { p -> p.mStartTime.withTimeAtStartOfDay().takeIf { d -> d != p.mStartTime } }
                        .filterNotNull()
                        .distinct()
                        .forEach { d -> synchronized(bulkAdditionTimes) { bulkAdditionTimes.add(d.millis) }}
                }
        }
    }

    fun addContent(newPrograms: List<ProgramMedia>): Boolean {
        mergePrograms(newPrograms)
        return true
    }

    fun updateSearchState(screenProgram: ProgramMedia?) {
        // The xor with true negates isAfterNow, so this is true once ten seconds have passed since
        // the not-found timestamp, and false when there is no timestamp.
        val timeoutReached: Boolean = currentProgramNotFoundTimeStamp?.let { ts ->
            val timeout = 10.toDuration(DurationUnit.SECONDS).inWholeMilliseconds
            ts
                .plus(timeout)
                .isAfterNow.xor(true)
        } ?: false

        // Keep the search time stamp while a program is found, otherwise reset it.
        currentProgramNotFoundTimeStamp = screenProgram?.let { currentProgramSearchTimeStamp }

        // Set the flag only if the time out has been reached.
        hasNoEPGServerSide = screenProgram == null && programsMutable.value.isEmpty() && timeoutReached
    }

    fun clearPrograms() {
        synchronized(programsStateFlow) {
            programsMutable.value = emptyList()
        }
    }

    /**
     * Copies and clears the set under the same lock that mergePrograms adds under, so a recorded
     * day is returned by at most one call.
     */
    fun commitBulkAdditions(): Set<Long> {
        val list = synchronized(bulkAdditionTimes) {
            val set = bulkAdditionTimes.toSet()
            bulkAdditionTimes.clear()
            set
        }
        return list
    }

    fun getCurrentProgram(): ProgramMedia? {
        val current = currentProgramMutable.value
        // Rescans the list only when the cached program is missing or outside its start-to-stop
        // window; otherwise it returns the cached program without touching the search state.
        if (current == null || !current.mStartTime.isBeforeNow || !current.mStopTime.isAfterNow) { // Poll the state again if there is no current program anymore based on the cache
            val screenProgram = programsStateFlow.value
                .firstOrNull { it.mStartTime.isBeforeNow && it.mStopTime.isAfterNow }
            updateSearchState(screenProgram)
            currentProgramMutable.value = screenProgram
        }
        return currentProgramState.value
    }

    /**
     * Emits the program airing now, again whenever the program list changes or the current program ends.
     */
    val currentProgramFlow: Flow<ProgramMedia?> get() {

        return channelFlow {
            try {
                // collectLatest cancels the inner loop when a new list arrives, so a pending wait
                // on the old list is abandoned and the new list is searched at once.
                programsStateFlow.collectLatest { programs ->
                    while (true) {
                        val screenProgram = programs.firstOrNull {
                            it.mStartTime.isBeforeNow && it.mStopTime.isAfterNow
                        }
                        updateSearchState(screenProgram)
                        currentProgramMutable.value = screenProgram
                        send(screenProgram)
                        // After sleeping past the end, the loop picks the next airing program from
                        // the same list; when nothing airs, it breaks and waits for the next list.
                        val wait = delayCollectorUntilProgramEnds(screenProgram)
                        if (wait) {
                            break
                        }
                    }
                }

            } catch (_: CancellationException) { }
        }
        .onCompletion { }
        .catch { cause -> Log.w(TAG, "Caught $cause") }
    }

    @Deprecated("Please use the current programs flow instead since this method requires polling")
    fun getCurrentPrograms(count: Int): List<ProgramMedia> {

        // Returns up to count entries starting at the current program in list order, or an empty
        // list when nothing airs now or the program is not in the list.
        getCurrentProgram()?.also {
            val programs = programsMutable.value
            programs.indexOf(it)
                .takeIf { i -> i in 0..programs.size}
                ?.let { i ->
                    return programs
                        .drop(i)
                        .take(count)
                }
        }

        return emptyList()
    }

    fun getCurrentProgramsFlow(count: Int): Flow<List<ProgramMedia>> {
        return channelFlow {
            try {
                programsStateFlow.collectLatest { programs ->
                    while (true) {
                        // Keeps every program that has not yet ended, the airing one included,
                        // capped at count, and emits again once the first of them has ended.
                        val elements = programs.filter {
                            it.mStopTime.isAfterNow
                        }.take(count)
                        send(elements)
                        if (delayCollectorUntilProgramEnds(elements.firstOrNull())) {
                            break
                        }
                    }
                }

            } catch (_: CancellationException) { }
        }
        .onCompletion { }
    }

    val nextProgramFlow: Flow<ProgramMedia?> get() {
        return channelFlow {
            try {
                programsStateFlow.collectLatest { list ->
                    while (true) {
                        val element = list.firstOrNull { p -> p.mStartTime.isAfterNow }
                        send(element)
                        // Emits null and stops looping when nothing starts later; otherwise it
                        // sleeps until 1 ms past that start, so the program no longer matches and
                        // the following one is emitted.
                        element ?: break
                        delay(element.mStartTime.millis - DateTime.now().millis + 1)
                    }
                }
            } catch (e: CancellationException) {

            }
        }
        .onCompletion { }
        .catch { cause -> Log.w(TAG, "Caught $cause") }
    }

    fun remove(program: ProgramMedia) {
        synchronized(programsStateFlow) {
            // Matching uses ProgramMedia equality, and every equal entry is removed.
            programsMutable.value = programsMutable.value.filter {  it != program }
        }
    }

    /**
     * Removes the programs whose start lies in the half-open range from inclusive to exclusive, in
     * epoch millis, and returns them in list order.
     */
    fun removeRange(from: Long, to: Long): List<ProgramMedia> {
        val fromDate = DateTime(from)
        val toDate = DateTime(to)
        var result: List<ProgramMedia> = emptyList()
        synchronized(programsStateFlow) {
            val (toRemove, rest) = programsMutable.value.partition {
                it.mStartTime >= fromDate && it.mStartTime < toDate
            }
            programsMutable.value = rest
            result = toRemove
        }
        return result
    }

    fun updateContent(programMedia: ProgramMedia): Boolean {
        // Goes through the same merge as addContent, so this item replaces any entry that shares
        // its start time.
        mergePrograms(listOf(programMedia))
        return true
    }

}
