/*
 * Models a media item that can be built from a HAL representation, from a single link, or from
 * just a name. The representation constructor reads the name and optional title, caches the raw
 * links, and reads data from the first "xrtv:meta" resource. It also collects access entries and
 * devices, and keeps the first embedded playable and session create form. The cached links only
 * reach the typed link fields when init() later passes them to setLinks and clears the cache. view
 * records how much was loaded: LINK with no metadata, PARTIAL after metadata, or whatever an
 * "xrtv:view" link names once init runs.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.forms.SessionCreateForm
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

open class Media : HalResource {

    companion object {

        private val logTag = Media::class.java.simpleName

        const val DATA_KEY_AGE_RATING = "age_rating"
        const val DATA_KEY_MEDIA_LINK = "media_link"
        const val DATA_KEY_MEDIA_TYPE = "media_type"
        const val DATA_KEY_SESSION = "session"
        const val DATA_KEY_TOKEN = "token"

        const val META_KEY_DATA = "data"

        const val HAL_KEY_NAME = "name"

        const val HAL_RESOURCE_VIEW = "xrtv:view"
        const val HAL_RESOURCE_SIMILAR = "xrtv:similar"
        const val HAL_RESOURCE_CAST_INTENT_FORM = "xrtv:cast-intent-form"
        const val HAL_RESOURCE_PLAYABLE = "xrtv:playable"
        const val HAL_RESOURCE_CAST_CREDENTIALS_FORM = "xrtv:cast-credentials-form"
        const val HAL_RESOURCE_PUSH_INTENT = "xrtv:push-intent"
        const val HAL_RESOURCE_POSTER = "xrtv:poster"
        const val HAL_RESOURCE_IMAGE = "xrtv:image"
        const val HAL_RESOURCE_META = "xrtv:meta"
        const val HAL_RESOURCE_SESSION_CREATE_FORM = "xrtv:session-create-form"


        /**
         * Reads entries shaped like {"value": ...}; returns null when the key is missing, the
         * entry is not a map, or its "value" cannot be cast to T.
         */
        inline fun <reified T> getMetaValue(dataMap: Map<*, *>, key: String): T? {
            val meta = dataMap[key]
            if (meta is Map<*,*>) {
                // meta is a map: extract the "value" member and cast
                // this to the generic return type
                return meta["value"] as? T
            }
            // the value could not be extracted
            return null
        }

        /**
         * Returns the number captured by the regex's one group, or -1 on any failure. For example,
         * the regex "item-(\d+)" on "item-42" gives 42, on "item-x" gives -1 because the whole
         * input must match, and on a 25-digit id gives -1 because the Long overflows.
         */
        fun parseUniqueIdentifier(regex: Regex, input: String) : Long {
            // check the found string that it matches the regex
            if (!regex.matches(input))
                return -1
            // extract the matched group from match result
            val pattern = regex.toPattern()
            val matcher = pattern.matcher(input)
            if (!matcher.matches())
                return -1
            val result = matcher.toMatchResult()
            // groupCount counts the groups in the pattern, not the matched ones, so a pattern with
            // two groups returns -1 even when group 1 matched.
            if (result.groupCount() != 1)
                return -1
            val ids = result.group(1)?: return -1
            // parse the long from string
            return try {
                ids.toLong()
            } catch (e: NumberFormatException) {
                Log.w(logTag, "Exception while parsing identifier in string: $input", e)
                -1
            }
        }


    }

    val name: String
    /**
     * Set from "title" or later from the metadata; the title getter falls back to name while it is
     * null.
     */
    private var titleRaw: String?
    private var year: String? = null
    private var shortDescriptionRaw: String? = null
    var ageRating: String? = null
        private set

    /**
     * Filled only by the representation constructor. init hands it to setLinks and then empties
     * it, so calling init a second time applies nothing.
     */
    private var links: List<Link> = emptyList()

    /**
     * These typed links stay null until setLinks runs, normally through init.
     */
    var castCredentialsFormLink: Link? = null
        private set
    var castIntentFormLink: Link? = null
    var playableLink: Link? = null
        private set
    /**
     * The first embedded "xrtv:playable" resource. It is separate from playableLink, which comes
     * from a plain link with the same rel.
     */
    val playable: Playable?

    var posterLink: Link? = null
    private var similarLink: Link? = null

    var playbackSession: Link? = null

    var view: View? = null
        private set

    // Loaded from HAL representation
    val access: List<Access>
    val deviceList: List<DeviceResource>
    val sessionCreateForm: SessionCreateForm?

    constructor(mediaRR: ReadableRepresentation) : super(mediaRR) {
        // This is the only value that is required to be found
        name = try {
            // A missing name is logged and becomes an empty string. Only RepresentationException
            // is caught, so a name that is not a String makes the cast throw.
            mediaRR.getValue(HAL_KEY_NAME) as String
        } catch (rE: RepresentationException) {
            Log.w(logTag, "Parameter \"$HAL_KEY_NAME\" was not found: $mediaRR ${rE.message}")
            ""
        }
        // this is initially a partial object
        view = View.PARTIAL
        // The title is optional; when it is absent, title shows name instead.
        titleRaw = try {
            mediaRR.getValue("title") as String
        } catch (rE: RepresentationException) {
            null
        }
        // cache the list of links locally to be possibly converted to playable, similar, poster location etc links later on
        links = mediaRR.links.toList()
        // no metadata read yet, treat as a link view
        view = View.LINK
        // try to get a resource "xrtv:meta" and list size is at least one
        val metaResources = mediaRR.getResourcesByRel(HAL_RESOURCE_META)?.toList()
        // Only the first meta resource is read and extra ones are just logged. view becomes
        // PARTIAL only when metadata exists, otherwise it stays LINK.
        if (metaResources?.isNotEmpty() == true) {
            // read the metadata
            readMetaData(metaResources[0])
            if (metaResources.size > 1)
                Log.w(logTag, "Media contains more than one map in the metadata array: $name")
            // something was read from the meta data so set the view to partial
            view = View.PARTIAL
        }
        val accessList = mutableListOf<Access>()
        // Access entries that the instantiator rejects with IllegalStateException are logged and
        // dropped. The safe calls cover a null result from getResourcesByRel.
        mediaRR.getResourcesByRel("xrtv:access")?.map {
            try {
                // try to get a new access instance from representation
                HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Access
            } catch (e: IllegalStateException) {
                Log.w(logTag, e.message?: "Empty message")
                null
            }
        }?.filterNotNull()?.toCollection(accessList)
        this.access = accessList
        // Every device resource is kept, but only the first playable and the first session create
        // form are.
        this.deviceList = mediaRR.getResourcesByRel("xrtv:devices").map { DeviceResource(it) }
        val playableList = mediaRR.getResourcesByRel(HAL_RESOURCE_PLAYABLE).map { Playable(it) }
        this.playable = playableList.firstOrNull()
        this.sessionCreateForm = mediaRR.getResourcesByRel("xrtv:session-create-form").map { SessionCreateForm(it) }.firstOrNull()
    }


    // Minimal constructor, only the name is known
    constructor(link : Link) : super(link) {
        // The link title becomes the name; every other field is empty and view is LINK.
        this.name = link.title
        this.view = View.LINK
        this.titleRaw = null
        this.year = null
        this.shortDescriptionRaw = null
        this.ageRating = null
        this.castCredentialsFormLink = null
        this.castIntentFormLink = null
        this.playableLink = null
        this.posterLink = null
        this.similarLink = null
        this.playable = null
        this.access = emptyList()
        this.deviceList = emptyList()
        this.sessionCreateForm = null
    }

    /**
     * Used when only a name is known; the base is built without a representation or link.
     */
    constructor(name: String) : super() {
        this.name = name
        this.view = View.LINK
        this.titleRaw = null
        this.year = null
        this.shortDescriptionRaw = null
        this.ageRating = null
        this.castCredentialsFormLink = null
        this.castIntentFormLink = null
        this.playableLink = null
        this.posterLink = null
        this.similarLink = null
        this.playable = null
        this.access = emptyList()
        this.deviceList = emptyList()
        this.sessionCreateForm = null
    }


    val devices: List<DeviceResource>
        get() = deviceList

    val hasPlaybackLink: Boolean
        get() = playbackLink != null

    /**
     * Needs a pause-live-TV access and, separately, a catch-up or auto-record access. For example,
     * [PAUSE_LIVE_TV, CATCHUP] gives true, while [PAUSE_LIVE_TV] alone gives false.
     */
    val hasTimeShift: Boolean
        get() = access.any { it.type == Access.Type.PAUSE_LIVE_TV } && access.any { it.type == Access.Type.CATCHUP || it.type == Access.Type.RECORD_AUTO }

    /**
     * Holds at most the poster, and only after posterLink has been set, either by init or by a
     * direct assignment.
     */
    open val images: List<ImageMedia>
        get() {
            return if (posterLink != null) {
                listOf(ImageMedia(posterLink!!))
            } else {
                emptyList()
            }
        }

    val title: String
        get() = titleRaw ?: name

    open val typeString: String
        get() = "none"

    val yearString: String
        get() = year?: ""

    open val shortDescription: String
        get() = shortDescriptionRaw?: ""

    fun hasPlayable(): Boolean {
        return this.playable != null
    }

    fun hasSimilar(): Boolean {
        return this.similarLink != null
    }

    /**
     * Taken from the embedded playable, not from playableLink, so hasPlaybackLink is false for
     * link-only media.
     */
    val playbackLink: Link? get() {
        return this.playable?.playbackLink
    }

    /**
     * Builds Cast custom data holding the session flag, the credentials token, this resource's
     * href, and "playable" or "playable-promo" for a trailer. A JSONException is printed and the
     * object is returned as it was filled so far.
     */
    fun getCCCustomData(castCredentials: CastCredentials?, playTrailer: Boolean = false): JSONObject {
        val customData = JSONObject()
        try {
            customData.put(DATA_KEY_SESSION, true)
            // With org.json, putting a null value removes the key, so "token" is left out when
            // there are no credentials or no token.
            customData.put(DATA_KEY_TOKEN, castCredentials?.access_token)
            customData.put(DATA_KEY_MEDIA_LINK, this.resourceHref)
            customData.put(DATA_KEY_MEDIA_TYPE, if (!playTrailer) "playable" else "playable-promo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return customData
    }

    val posterHref: String? get() {
        return posterLink?.href
    }

    /**
     * Must run after the representation constructor; until then the similar, poster, cast form and
     * playable links, and any view link, are not applied.
     */
    fun init() {
        // propagate value of links to the member field
        this.setLinks(this.links)
        // the cache can be released
        this.links = emptyList()
    }


    /**
     * Copies only entries with String keys and non-null values. If "data" is not a map, no field
     * changes.
     */
    open fun readMetaData(metaDataRR: ReadableRepresentation) {
        val data = metaDataRR.getValue(META_KEY_DATA)
        if (data is Map<*,*>) {
            val dataMap = mutableMapOf<String, Any>()
            for ((key, value) in data) {
                if (key is String && value != null)
                    dataMap[key] = value
            }
            this.readMetaData(dataMap)
        }
    }

    open fun readMetaData(dataMap: Map<String, Any>) {
        // year and age_rating are plain strings, while title and short description are wrapped as
        // {"value": ...}. year uses a plain cast, so any non-string value throws, whereas
        // age_rating becomes null instead.
        year = dataMap["year"] as String?
        titleRaw = getMetaStringValue(dataMap["title"])
        shortDescriptionRaw = getMetaStringValue(dataMap["short_description"])
        ageRating = dataMap["age_rating"] as? String
    }

    private fun getMetaStringValue(meta: Any?): String? {
        return if (meta is Map<*, *>) meta["value"] as? String else null
    }


    /**
     * A later link with the same rel overwrites an earlier one, and unknown rels are ignored. A
     * view link with no name sets view to null through View.of.
     */
    open fun setLinks(links: List<Link>) {
        for (link in links) {
            when (link.rel) {
                HAL_RESOURCE_VIEW -> this.view = View.of(link.name)
                HAL_RESOURCE_SIMILAR -> similarLink = link
                HAL_RESOURCE_CAST_INTENT_FORM -> castIntentFormLink = link
                HAL_RESOURCE_PLAYABLE -> playableLink = link
                HAL_RESOURCE_CAST_CREDENTIALS_FORM -> castCredentialsFormLink = link
                HAL_RESOURCE_PUSH_INTENT -> {
                    // ignored
                }
                HAL_RESOURCE_POSTER -> posterLink = link
            }
        }
    }

    enum class View {
        EXTENDED,
        FULL,
        PARTIAL,
        LINK;

        companion object {
            /**
             * Matches regardless of case using the default locale: "FULL" gives FULL, "title"
             * gives PARTIAL, any other text gives LINK, and null gives null.
             */
            fun of(term: String?): View? {
                if (term == null)
                    return null
                return when (term.lowercase(Locale.getDefault())) {
                    "extended" -> EXTENDED
                    "full" -> FULL
                    "title" -> PARTIAL
                    else -> LINK
                }
            }
        }
    }

}
