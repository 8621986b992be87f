/*
 * Wraps one server-side channel built from a HAL representation, or from a bare name, and reads
 * its logos, categories, access flags and metadata from the links and values it receives. Program
 * data is not kept here: it is delegated to a ProgramRepository that is created lazily, on first
 * use, in a Koin scope keyed by the channel href. Listeners register for program-set changes and
 * are called only from the main thread. Playback status comes from the access flags together with
 * the playable session or link that the parent Media class holds.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.os.Looper
import com.google.common.collect.Sets
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.qualifier.named

/**
 * Channel data structure class. This represents a single server-side
 * channel entity.
 */
class ChannelMedia : Media, CastableMedia, KoinComponent, UniquelyIdentifiable {
    /**
     * Chosen by playbackAccessStatus from the playable session or link and the open-access flag.
     */
    enum class PlaybackAccessStatus {
        PLAYABLE, NOT_PLAYABLE_ON_DEVICE, NOT_PURCHASED
    }

    var epgId: String? = null
        private set
    private var openAccess = false
    private var retvChannel = false
    private var channelNumberValue: Int? = null
    private var catchupChannel = false
    lateinit var channelType: ChannelType
    var channelCategoryList: Set<String> = emptySet()
    var channelLogoUri: String? = null
        private set
    var channelLogoLargeUri: String? = null
        private set
    /**
     * Lazy, so no Koin scope exists until programs are first touched; channels with the same href
     * share one scope and therefore one repository.
     */
    private val programRepositoryHolder = lazy<ProgramRepository> {
        getKoin().getOrCreateScope(channelId, named("channelRepo"))
            .get<ProgramRepository>()
    }
    /**
     * A concurrent set, so listeners may register or unregister while notifyProgramListChanged
     * iterates; adding the same listener twice keeps a single entry.
     */
    private val programSetChangedListeners: MutableSet<ProgramSetChangedListener> =
        Sets.newConcurrentHashSet()
    private val uniqueId: Long
    val channelTerm: String

    /**
     * Create a new channel with the given name and no HAL data.
     */
    constructor(aName: String) : super(aName) {
        // A channel built only from a name has no href to parse, so it gets the -1 id, an empty
        // term and the ALL type.
        uniqueId = -1L
        channelTerm = ""
        channelType = ChannelType.ALL
    }

    /**
     * Create new abstracted channel media resource from the given HAL object.
     *
     * @param channelMedia HAL resource representing the media object (and
     * the bookmark of it.)
     */
    constructor(channelMedia: ReadableRepresentation) : super(channelMedia) {

        // get the large channel logo
        for (imageRep in channelMedia.getResourcesByRel("xrtv:image")) {
            val usage = imageRep.getLinkByRel("self").name
            // matches needs the whole name to equal "large", so a name such as "large-2x" is
            // skipped; if several images qualify, the last one wins.
            if (usage.matches("large".toRegex())) {
                val describesLink = imageRep.getLinkByRel("describes")
                describesLink?.let { channelLogoLargeUri = it.href }
            }
        }

        // then get the media categories the channel is tagged with
        val categories = channelMedia.getResourcesByRel("xrtv:media-category")
        // Categories are filled from embedded resources only while the set is still empty;
        // setLinks applies the same rule, so whichever source fills it first is kept.
        if (channelCategoryList.isEmpty())
            channelCategoryList = categories.map{ category -> category.resourceLink.href }.toSet()

        // Throws if datalistTerm is absent or is not a String.
        val mediaType = channelMedia.getValue("datalistTerm") as String
        channelTerm = mediaType

        // The regex captures the digits after a trailing "/ch-", as in ".../ch-42"; an empty href
        // gives -1.
        uniqueId = resourceHref.let {
            if(it.isNotEmpty())
                parseUniqueIdentifier(channelIdRegex, it)
            else
                -1L
        }
    }


    /**
     * Produces "(epgId) name", for example "(null) News" when no EPG id was read.
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append('(')
            append(epgId)
            append(") ")
            append(name)
        }.toString()
    }

    /**
     * Reads the access flags of the channel from the given access links.
     *
     * @param access links containing optional access data.
     */
    private fun readAccessData(access: List<Link>) {
        // Links without a name, or with an unknown name, are ignored; flags are only ever set to
        // true here and never cleared.
        access.forEach { al ->
            al.name?.let { acl ->
                when (acl) {
                    "open-md-ch" -> openAccess = true
                    "autorec" -> retvChannel = true
                    "catchup" -> catchupChannel = true
                }
            }
        }
    }

    fun clearPrograms() {
        programRepository.clearPrograms()
    }

    fun commitBulkAdditions(): Set<Long> {
        return programRepository.commitBulkAdditions()
    }

    /**
     * Listeners are told only when at least one program was actually removed.
     */
    fun deleteDateRange(from: Long, to: Long) {
        val removed = programRepository.removeRange(from, to)
        if (removed.isNotEmpty())
            notifyProgramListChanged()
    }

    override val uniqueIdentifier: Long
        get() = uniqueId

    override val castHref: String
        get() = resourceHref

    val channelId: String
        get() = resourceHref

    val channelNumber: String
        get() = channelNumberValue?.toString() ?: ""

    /**
     * runBlocking blocks the calling thread until the flow gives its first value, or null if the
     * flow ends empty.
     */
    val currentProgram: ProgramMedia?
        get() = runBlocking { programRepository.currentProgramFlow.firstOrNull() }

    val currentProgramFlow: Flow<ProgramMedia?>
        get() = programRepository.currentProgramFlow

    fun getCurrentPrograms(count: Int): List<HalResource> {
        return programRepository.getCurrentPrograms(count)
    }

    fun getCurrentProgramsFlow(count: Int): Flow<List<ProgramMedia>> {
        return programRepository.getCurrentProgramsFlow(count)
    }

    /**
     * Joda DateTime equality also compares chronology, so the same instant in another zone does
     * not match; the first matching program is returned.
     */
    fun getProgram(time : DateTime) : ProgramMedia? {
        programs.forEach { program ->
            if (program.mStartTime == time)
                return program
        }
        return null
    }

    val nextProgram: ProgramMedia?
        get() = runBlocking { programRepository.nextProgramFlow.firstOrNull() }

    val nextProgramFlow: Flow<ProgramMedia?>
        get() = programRepository.nextProgramFlow


    val playbackAccessStatus: PlaybackAccessStatus
        get() {
            // Playable if either a session or a link exists; otherwise an open-access channel
            // counts as blocked on this device and any other as not purchased.
            if (playbackSession == null && playableLink == null)
                if (hasOpenAccess())
                    return PlaybackAccessStatus.NOT_PLAYABLE_ON_DEVICE
                else
                    return PlaybackAccessStatus.NOT_PURCHASED
            else
                return PlaybackAccessStatus.PLAYABLE
        }

    val playbackUrlHref: String
        get() = playable?.playbackLink?.href ?: ""

    val programRepository: ProgramRepository
        get() = programRepositoryHolder.value

    /**
     * A snapshot of the repository's current state, not a live list.
     */
    val programs: List<ProgramMedia>
        get() = programRepository.programsStateFlow.value

    /**
     * The range is half-open on start time only: with the range 10:00 to 11:00, a program starting
     * at 10:00 is kept, while one starting at 11:00 or at 09:30 is not, even if the 09:30 program
     * runs into the range.
     */
    fun getProgramsBetween(startTime: DateTime, stopTime: DateTime): List<ProgramMedia> {
        val programs = mutableListOf<ProgramMedia>()
        this.programs.forEach { program ->
            if (program.mStartTime < stopTime
                && program.mStartTime >= startTime
            )
                programs.add(program)
        }

        return programs
    }

    val programsFlow: Flow<List<ProgramMedia>>
        get() = programRepository.programsStateFlow

    fun hasOpenAccess(): Boolean {
        return openAccess
    }

    /**
     * Whether the channel is autorecorded, i.e. a catchup or a retv channel.
     *
     * @return true if channel is autorecorded.
     */
    val isAutoRecorded: Boolean
        get() = catchupChannel or retvChannel

    val isCatchupChannel: Boolean
        get() = catchupChannel

    val isRetvChannel: Boolean
        get() = retvChannel


    fun notifyProgramListChanged() {
        // Called off the main thread, this does nothing and no listener is told.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            for (listener in programSetChangedListeners) {
                listener.onProgramsUpdated(this)
            }
        }
    }

    override fun readMetaData(dataMap: Map<String, Any>) {
        super.readMetaData(dataMap)
        epgId = (dataMap["epg_channel_id"] as String?)
        // A missing channel-type falls back to UNKNOWN, and fromString maps unrecognised strings
        // to UNKNOWN as well.
        channelType = ChannelType.fromString((dataMap["channel-type"] as String?)
            ?: ChannelType.UNKNOWN.value)
        // A channel_number stored as any type other than Int makes this cast throw
        // ClassCastException.
        channelNumberValue = dataMap["channel_number"] as Int?
    }

    fun registerProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.add(aListener)
    }

    fun removeProgram(program: ProgramMedia) {
        programRepository.remove(program)
    }

    fun setCurrentProgramSearchTimeStamp(timeStamp: DateTime) {
        programRepository.currentProgramSearchTimeStamp = timeStamp
    }

    val currentProgramNotFoundTimeStamp: DateTime?
        get() = programRepository.currentProgramNotFoundTimeStamp

    var hasNoEPGServerSide: Boolean
        get() = programRepository.hasNoEPGServerSide
        set(hasNoEPGServerSide) {
            programRepository.hasNoEPGServerSide = hasNoEPGServerSide
        }

    override fun setLinks(links: List<Link>) {
        // Access, category, logo and playback-url links are handed to these handlers; the list
        // that comes out of the chain is what the parent class receives.
        super.setLinks(links.takeKey("xrtv:access", this::readAccessData)
            .takeKey("xrtv:media-category") {
                if (channelCategoryList.isEmpty())
                    channelCategoryList = it.map { link -> link.href }.toSet()
            }
            .takeKeys(listOf("xrtv:logo", "xrtv:logo-large", "xrtv:playback-url")) { list ->
                list.forEach { link ->
                    when (link.rel) {
                        "xrtv:logo" -> channelLogoUri = link.href
                        "xrtv:logo-large" -> channelLogoLargeUri = link.href
                    }
                }
            }
        )
    }

    fun unregisterProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.remove(aListener)
    }

    enum class ChannelType(val value: String) {
        TV("tv"), RADIO("radio"), ALL("meta_channel_all"), UNKNOWN("unknown");

        companion object {
            /**
             * The match is exact and case-sensitive, so "Radio" gives UNKNOWN.
             */
            fun fromString(type: String): ChannelType {
                return ChannelType.values().firstOrNull { it.value == type } ?: UNKNOWN
            }
        }
    }

    interface ProgramSetChangedListener {
        fun onProgramsUpdated(channelMedia: ChannelMedia)
    }

    companion object {
        private val tag = ChannelMedia::class.simpleName
        fun getTAG() = tag

        /**
         * Anchored at the end, so an href with anything after the digits does not match.
         */
        private val channelIdRegex = "/ch-(\\d+)$".toRegex()

        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/channel/"

        const val PROFILE_STRING_V2= "http://api.hbx.fi/a/xrtv/profiles/media/channel/"
    }
}
