/*
 * Builds a media item from a HAL representation and keeps the fields a player and detail view
 * read. While the object is built, embedded resources become ratings, images, products, providers,
 * sessions, categories and a promo form and playable. readMetaData fills the text and date fields
 * from a metadata map. setLinks pulls out the category and purchase-form links before handing the
 * returned list to the superclass. Durations, access periods and description text are derived on
 * each read.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.forms.SessionCreateForm
import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.Period
import org.joda.time.PeriodType

class VodMedia(vodItemRR: ReadableRepresentation) : Media(vodItemRR), CastableMedia, UniquelyIdentifiable {
    var tagline: String? = null
        private set
    var availableFrom: DateTime? = null
        private set
    var availableUntil: DateTime? = null
        private set
    var audioLanguages: String? = null
        private set
    var subtitleLanguages: String? = null
        private set
    private var durationValue: Period? = null
    private var mediaCategories: List<MediaCategory> = emptyList()
    private var links2: List<Link> = emptyList()

    /**
     * Resources whose instantiation throws IllegalStateException are dropped, and only StarRating
     * instances are kept. A missing rel gives an empty list here.
     */
    val starRatings: List<StarRating> = (vodItemRR.getResourcesByRel("xrtv:rating") ?: emptyList())
            .mapNotNull {
                try {
                    HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it)
                } catch (e: IllegalStateException) {
                    null
                }
            }
            .filterIsInstance(StarRating::class.java)

    /**
     * Unlike starRatings, any embedded resource that is not an ImageMedia throws
     * ClassCastException and stops construction.
     */
    override val images: List<ImageMedia> = vodItemRR
            .getResourcesByRel("xrtv:image")
            .map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ImageMedia }

    val products: List<Product> = vodItemRR
            .getResourcesByRel("xrtv:product")
            .map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Product }

    /**
     * Uses the first access entry of type VOD and is null when there is none.
     */
    val accessEnd: DateTime?
        get() = access.firstOrNull { it.type == Access.Type.VOD }?.end

    /**
     * Built from now on every read, in hours and minutes, so the value shrinks over time and turns
     * negative once the end has passed.
     */
    val accessEndPeriod: Period?
        get() = accessEnd?.let { Period(DateTime.now(), it, PeriodType.time()) }

    val accessStart: DateTime?
        get() = access.firstOrNull { it.type == Access.Type.VOD }?.start

    /**
     * Uses the default period type, so it can carry years, months and days, whereas
     * accessEndPeriod is limited to time fields.
     */
    val accessStartPeriod: Period?
        get() = accessStart?.let { Period(DateTime.now(), it) }

    /**
     * Measured from now, so an availableUntil already in the past gives a negative period.
     */
    val availableUntilPeriod: Period?
        get() = availableUntil?.let {
            Period(DateTime.now(), it)
        }

    override val castHref: String
        get() = resourceHref

    /**
     * With description "A" and plot "B", passing true returns "A" and passing false returns
     * "A\n\nB". If only one is non-empty, that one is returned. If both are null or empty, the
     * result is "" rather than null.
     */
    fun getDescriptionAndPlot(onlyUseDescriptionIfBoth: Boolean): String? {
        if (onlyUseDescriptionIfBoth) {
            val t = description
            val v = plot
            if (!t.isNullOrEmpty() && !v.isNullOrEmpty()) {
                return t
            }
        }
        return listOfNotNull(description, plot)
                .filter { it.isNotEmpty() }
                .joinToString(separator = "\n\n")
    }

    /**
     * A zero-length period stands in when no "length" was read.
     */
    val duration: Period
        get() = durationValue ?: Period(0L)

    /**
     * Only level-1 categories are joined, e.g. "Drama / Comedy". This gives "" when there are
     * none.
     */
    val mediaCategoriesString: String
        get() = mediaCategories
                .filter { it.level == 1 }
                .joinToString(separator = " / ", transform = { it.toString() })

    /**
     * Computed once from resourceHref with RE_UNIQUE_IDENTIFIER, whose group captures the trailing
     * digits, e.g. 123 from ".../vd-123".
     */
    private val uniqueIdentifierValue: Long = parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, resourceHref)

    override val uniqueIdentifier: Long
        get() = uniqueIdentifierValue

    val promoPlaybackLink: Link?
        get() = promoPlayable?.playbackLink

    val providerString: String
        get() = providers.joinToString(separator = ", ") { it.name }

    /**
     * Returns the same link as promoPlaybackLink.
     */
    val trailerLink: Link?
        get() = promoPlayable?.playbackLink

    override val typeString: String
        get() = VOD_TYPE

    fun hasPurchaseFormLink(): Boolean {
        return purchaseFormLink != null
    }

    fun hasTrailer(): Boolean {
        return promoPlayable != null
    }

    fun hasVideo(): Boolean {
        return playable != null
    }

    override val shortDescription: String get() = getShortDescription(true)

    /**
     * Falls back to the superclass text when the combined text is blank. That includes the ""
     * returned when both description and plot are absent.
     */
    fun getShortDescription(onlyUseDescriptionIfBoth: Boolean): String =
            getDescriptionAndPlot(onlyUseDescriptionIfBoth).let { if (!it.isNullOrBlank()) it else super.shortDescription }

    // Reads the "value" entry of a metadata map, keeping only string keys with string or null values
    private fun metaValue(o: Any?): String? = o?.let {
        (it as? Map<*, *>)
                ?.entries
                ?.filter { it.key is String && (it.value == null || it.value is String) }
                ?.associate { (k, v) -> k to (v as String?) }
    }
            ?.get("value")

    /**
     * The superclass reads its part first. Each text field is the "value" entry of a nested map.
     * Availability timestamps are taken only when stored as Long, read as epoch milliseconds.
     * "length" is parsed as an ISO-8601 period such as "PT1H30M", and a malformed string throws.
     */
    override fun readMetaData(dataMap: Map<String, Any>) {
        super.readMetaData(dataMap)
        description = metaValue(dataMap["description"])
        actors = metaValue(dataMap["actors"])
        availableFrom = (dataMap["available_from"] as? Long)?.let { DateTime(it) }
        availableUntil = (dataMap["available_until"] as? Long)?.let { DateTime(it) }
        director = metaValue(dataMap["director"])
        plot = metaValue(dataMap["plot"])
        genre = metaValue(dataMap["genre"])
        country = metaValue(dataMap["country"])
        audioLanguages = metaValue(dataMap["language"])
        tagline = metaValue(dataMap["tagline"])
        durationValue = (dataMap["length"] as? String)?.let(Period::parse)
        subtitleLanguages = metaValue(dataMap["subtitle_languages"])
    }

    /**
     * Category links replace mediaCategories only when at least one is present, so an empty set
     * keeps the categories found in init.
     */
    override fun setLinks(links: List<Link>) {
        super.setLinks(
            links
                    .takeKey(HAL_RESOURCE_MEDIA_CATEGORIES) {
                        if (it.isNotEmpty()) this.mediaCategories = it.map { MediaCategory(it) } }
                    .takeKeys(listOf("xrtv:product", "xrtv:express-purchase-form")) {
                        it.forEach { link ->
                            when (link.rel) {
                                // product links are consumed without being stored
                                "xrtv:product" -> Unit
                                "xrtv:express-purchase-form" -> purchaseFormLink = link
                            }
                        }
                    }
        )
    }

    /**
     * A session is required for the trailer exactly when a promo session-create form was embedded.
     */
    fun trailerRequireSession(): Boolean {
        return promoSessionCreateForm != null
    }

    val providers: List<MediaProvider> = vodItemRR
            .getResourcesByRel("xrtv:media-provider")
            .map { MediaProvider(it) }

    val sessions: List<Session> = vodItemRR
            .getResourcesByRel("xrtv:session")
            .map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Session }

    /**
     * Seeds mediaCategories from the embedded category resources, which may be an empty list.
     */
    init {
        vodItemRR.getResourcesByRel(HAL_RESOURCE_MEDIA_CATEGORIES)
                .map { MediaCategory(it) }
                .let { mediaCategories = it }
    }

    /**
     * Only the first embedded form is used.
     */
    val promoSessionCreateForm: SessionCreateForm? = vodItemRR
            .getResourcesByRel("xrtv:promo-session-create-form")
            .map { SessionCreateForm(it) }
            .firstOrNull()

    /**
     * Only the first embedded promo playable is used. trailerLink and hasTrailer depend on it.
     */
    val promoPlayable: Playable? = vodItemRR
            .getResourcesByRel("xrtv:promo-playable")
            .map { Playable(it) }
            .firstOrNull()

    var purchaseFormLink: Link? = null
        private set
    var description: String? = null
        private set
    private var plot: String? = null
    var director: String? = null
        private set
    var actors: String? = null
        private set
    var genre: String? = null
        private set
    var country: String? = null
        private set

    companion object {
        const val HAL_RESOURCE_MEDIA_CATEGORIES = "xrtv:media-category"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/vod/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/vod/"
        const val VOD_TYPE = "vod"

        /**
         * Anchored at the end of the href, so the digits must close the path.
         */
        val RE_UNIQUE_IDENTIFIER = "/vd-(\\d+)$".toRegex()

        private val LOG_TAG = VodMedia::class.java.simpleName
    }
}
