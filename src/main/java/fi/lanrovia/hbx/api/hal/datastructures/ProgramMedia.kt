package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

import java.util.Objects

import kotlinx.coroutines.runBlocking

import org.joda.time.DateTime
import org.joda.time.Period
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A broadcast program entry. Ordering uses the start time only, while equality uses the channel and
 * the hash taken at construction, and hashing that hash.
 */
open class ProgramMedia : Media, Comparable<ProgramMedia>, UniquelyIdentifiable, KoinComponent {
    companion object {
        private val TAG = ProgramMedia::class.java.simpleName
        const val PROGRAM_TYPE = "program"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/program/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/program/"

        /**
         * Pattern used to parse the program id from a resource href.
         */
        val RE_UNIQUE_IDENTIFIER = Regex("/pr-(\\d+)@")

        /**
         * Keys read from the metadata map in readMetaData().
         */
        const val HAL_KEY_PROGRAM_START = "start"
        const val HAL_KEY_PROGRAM_END = "end"
        const val HAL_KEY_DESCRIPTION = "description"
        const val HAL_KEY_ACTORS = "actors"
        const val HAL_KEY_DIRECTOR = "director"
    }

    private var descriptionText: String? = null

    /**
     * Description of the program, or the short description if the description is missing or blank.
     */
    val description: String?
    get() =  descriptionText?.let { if(it.isBlank()) null else it } ?: shortDescription

    /**
     * Starting time of the broadcast.
     */
    lateinit var mStartTime: DateTime

    /**
     * Ending time of the broadcast.
     */
    lateinit var mStopTime: DateTime

    /**
     * Duration
     */
    lateinit var duration: Period
    /**
     * Returns the cast actors string, if such exists.
     *
     * @return actors
     */
    var actors: String? = null
        private set

    /**
     * Returns name of the director as string, if such exists.
     *
     * @return director
     */
    var director: String? = null
        private set

    var channelLink: Link? = null
        internal set

    /**
     * Link to the recording of this program, if one exists.
     */
    var recordingLink: Link? = null
        private set

    /**
     * The autoRecordSubscriptions for this specific program.
     */
    val autoRecordSubscriptions: MutableList<Subscription> by lazy {
        ArrayList<Subscription>()
    }

    /**
     * The subscriptions for this specific program.
     */
    val continuousSubscriptions: MutableList<Subscription> by lazy {
        ArrayList<Subscription>()
    }

    val favoriteSubscriptions: MutableList<Subscription> by lazy {
        ArrayList<Subscription>()
    }

    fun addSubscription(subscription: Subscription) {
        when (subscription.type) {
            // Recorded subscriptions count as favourites and scheduled ones as continuous. Other
            // types are dropped.
            Subscription.Type.RECORDED -> {
                name
                favoriteSubscriptions.add(subscription)
            }
            Subscription.Type.SCHEDULED -> {
                name
                continuousSubscriptions.add(subscription)
            }
            Subscription.Type.AUTO_RECORDED -> autoRecordSubscriptions.add(subscription)
            else -> {
            }
        }
    }

    fun hasFavoriteSubscriptions():Boolean {
        return favoriteSubscriptions.isNotEmpty()
    }

    private val channelMediaRepository: ChannelMediaRepository by inject()

    /**
     * Checks whether this program is the current program of its channel.
     *
     * @return true if the channel's current program starts at the same time as this one
     */
    val isCurrentProgram: Boolean get() {
        val pc = channelMediaRepository.getProgramContainerByChannelId(channelId)
        val p = runBlocking {
            pc?.getCurrentProgram() as ProgramMedia?
        }
        // A missing container or current program yields null, which never equals this start time.
        val result = (p?.mStartTime == mStartTime)
        return result
    }

    private val cachedHash: Int

    final override val uniqueIdentifier: Long

    constructor(mediaLink: Link): super(mediaLink) {
        // The start time must be set before the hash and identifier below read it, or the lateinit
        // access throws.
        mStartTime = DateTime.now()
        // The hash is taken once here. Later changes to the subscriptions, channel link or
        // description do not alter hashCode().
        cachedHash = Objects.hash(channelId, mStartTime, null, autoRecordSubscriptions, continuousSubscriptions,
                favoriteSubscriptions, description ?: "")
        uniqueIdentifier = computeUniqueIdentifier()
    }

    constructor(mediaItem: ReadableRepresentation):super(mediaItem) {
        for(resource in mediaItem.resources) {
            val k = resource.key
            val v = resource.value

            when (k) {
                "xrtv:record-intent-form" -> {
                    val form = RecordIntentForm(v)
                    for(o in form.options) {
                        if(IntentForm.Option.Type.NETWORK == o.type) {
                            name
                        }
                    }
                    // The program is recordable only when the form offers at least one option.
                    isRecordable = !form.options.isEmpty()
                    recordForm = form
                }

                "xrtv:schedule-subscription-form" -> {
                    val form = RecordSubscribeForm(v)
                    for(o in form.options) {
                        if(IntentForm.Option.Type.NETWORK == o.type) {
                            name
                        }
                    }
                    // Continuous recording is possible only when the subscribe form offers at
                    // least one option.
                    isContinuousRecordable = !form.options.isEmpty()
                    subscribeForm = form
                }

                "xrtv:subscription" -> {
                    // This flag makes setLinks() skip linked subscriptions for this program.
                    hasSubscription = true
                    addSubscription(Subscription(v))
                }
            }

        }

        // As in the other constructor, this hash is fixed for the object's lifetime and reflects
        // only the state reached by this point.
        cachedHash = Objects.hash(channelId, mStartTime, null, autoRecordSubscriptions, continuousSubscriptions,
                    favoriteSubscriptions, description ?: "")
        uniqueIdentifier = computeUniqueIdentifier()
    }

    var isContinuousRecordable: Boolean = false
        private set

    var subscribeForm: RecordSubscribeForm? = null
        private set

    private var hasSubscription: Boolean = false

    var isRecordable: Boolean = false
        private set

    var recordForm: RecordIntentForm? = null
        private set

    private val mAlternativeChannels: List<Link>? = null

    override fun readMetaData(dataMap: Map<String, Any>) {
        super.readMetaData(dataMap)

        // Joda treats a null instant as the current time, so a missing start or end becomes "now".
        mStartTime = DateTime(dataMap[HAL_KEY_PROGRAM_START])
        mStopTime = DateTime(dataMap[HAL_KEY_PROGRAM_END])

        // Description, actors and director come from the "value" entry of a nested map. A missing
        // key leaves them null.
        descriptionText = (dataMap[HAL_KEY_DESCRIPTION]as? Map<*, *>)?.get("value") as String?

        actors = (dataMap[HAL_KEY_ACTORS]as? Map<*, *>)?.get("value") as String?

        director = (dataMap[HAL_KEY_DIRECTOR]as? Map<*, *>)?.get("value") as String?

        duration = (dataMap["length"] as? String)?.takeIf { it.isNotEmpty() }?.let { Period.parse(it) } ?: Period(mStopTime.millis - mStartTime.millis)
    }

    override fun toString(): String {
        return StringBuilder(TAG).append("[ epgId:").append(channelId).append(" starts:").append(mStartTime).append(" name:").append(name).append(" ]").toString()
    }

    fun computeUniqueIdentifier(): Long {
        // Without an href there is no program id, so -1 marks the identifier as unknown.
        if (resourceHref.length == 0)
            return -1L

        // The program id fills the upper 32 bits and the start time in seconds, masked to 25 bits,
        // the lower part. For example, id 7 starting at 1,000,000,000 s gives 7·2^32 + 26,921,472
        // = 30,091,692,544. Start times about 388 days apart give the same low bits.
        return ((parseId() shl 32) + (mStartTime.millis/1000 and 0x01FFFFFF))
    }

    override operator fun compareTo(other: ProgramMedia): Int {
            return mStartTime.compareTo(other.mStartTime)
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // The exact class must match, so a subclass instance never equals a plain ProgramMedia.
        if (javaClass != other.javaClass) return false

        val p = other as ProgramMedia
        // The hash is taken before init() sets the channel link, so the channel is compared here.
        return (channelId == p.channelId && hashCode() == p.hashCode())
    }

    override fun hashCode(): Int {
        return cachedHash
    }

    val channelId: String
        get() = channelLink?.href ?: ""

    fun getDuration(context: Context): String {
        return DateFormatHelper.getPeriodString(context, duration)
    }

    val channelName: String
        get() = channelLink?.title ?: ""

    /**
     * isOnAir checks whether the program's broadcast has not yet ended.
     *
     * @return a boolean value indicating whether the program's ending time is still ahead.
     */
    fun isOnAir(): Boolean {
        // This is also true for programs that have not started yet.
        return mStopTime.isAfterNow()
    }

    /**
     * Returns the program's progress in percents, measured from the beginning of the program.
     *
     * @return progress in percents
     */
    val progressPercent: Int
        get() {
            val now = DateTime()
            // Progress is clamped to 0 before the start and to 100 after the end.
            if (now.isBefore(mStartTime)) return 0
            if (now.isAfter(mStopTime)) return 100
            val diff = now.millis - mStartTime.millis
            val period = mStopTime.millis - mStartTime.millis
            // For example, a 20:00–21:00 program at 20:15 gives 15/60·100 = 25. With equal start
            // and end at that exact instant, 0/0 is NaN, and toInt() turns it into 0.
            return (diff * 1.0 / period * 100.0).toInt()
        }

    /**
     * Indicates whether the program has already been recorded.
     *
     * @return true if the program has been recorded; false otherwise
     */
    fun hasRecordingLink(): Boolean {
        return recordingLink != null
    }

    /**
     * Indicates whether the program has been recorded or is scheduled to be recorded.
     *
     * @return true if the program has been or is scheduled to be recorded; false otherwise
     */
    open fun isRecording(): Boolean {
        // The && binds first, so a recording link alone suffices. Otherwise it needs any
        // subscription and a start time already passed.
        return hasRecordingLink() || hasFavoriteSubscription() && mStartTime.isBeforeNow()
    }

    /**
     * Indicates whether the program has been recorded automatically by a subscription.
     *
     * @return true if the program has been recorded automatically by a subscription; false otherwise
     */
    open val isFavoriteRecording: Boolean get() {
        // Favourite subscriptions count only once the program has started.
        return hasFavoriteSubscriptions() && mStartTime.isBeforeNow()
    }

    /**
     * Indicates whether there is subscriptions associated with this program.
     *
     * @return true if there is subscriptions; false otherwise
     */
    fun hasContinuousSubscriptions(): Boolean {
        return continuousSubscriptions.isNotEmpty()
    }

    /**
     * Indicates whether the program has cast actors defined.
     *
     * @return true if the cast actors are defined; false otherwise
     */
    fun hasActors(): Boolean {
        return actors != null
    }

    /**
     * Indicates whether the program has director defined.
     *
     * @return true if the program's director is defined; false otherwise
     */
    fun hasDirector(): Boolean {
        return director != null
    }

    /**
     * Indicates whether there is any subscriptions associated with this program.

     * @return true if there is any subscriptions; false otherwise
     */
    fun hasFavoriteSubscription(): Boolean {
        return hasFavoriteSubscriptions() || hasContinuousSubscriptions()
    }

    /**
     * Returns the id of the program.
     *
     * @return id
     */
    open fun parseId(): Long {
        return Media.parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, resourceHref)
    }

    override val typeString: String get() {
        return PROGRAM_TYPE
    }

    override fun setLinks(links: List<Link>) {
        super.setLinks(links.takeKeys(listOf("xrtv:subscription", "xrtv:media-recording", "xrtv:media-channel")) { i ->
            for (link in i) {
                when (link.rel) {
                    "xrtv:media-channel" -> {
                        channelLink = link
                    }
                    "xrtv:media-recording" -> {
                        recordingLink = link
                    }
                    // Embedded subscriptions take precedence over linked ones
                    "xrtv:subscription" -> {
                        if(! hasSubscription) {
                            addSubscription(Subscription(link))
                        }
                    }
                    "xrtv:alternate-media-channel" -> {
                        val cnt = mAlternativeChannels?.let { it.isEmpty()}
                        if (cnt == false) {
                            name
                        }
                    }
                }
            }
        })
    }
}
