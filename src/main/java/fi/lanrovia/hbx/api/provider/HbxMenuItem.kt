/*
 * Describes one main-menu entry, built either from fixed values (a string resource, image link,
 * type and activity class name) or by parsing a HAL menu node. The HAL constructor reads the
 * node's name, menu text and first image. It then walks its xrtv:component resources: those whose
 * profile link resolves to a class become HbxComponent widgets, and the rest set the entry's type,
 * identifier, settings and target activity. settingsBundle later packs the settings, name,
 * identifier and widgets for the opened activity, and getName picks between the string resource
 * and the parsed menu text.
 */
package fi.lanrovia.hbx.api.provider

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.ComponentActivity
import fi.lanrovia.hbx.api.client.ui.HomeActivity
import fi.lanrovia.hbx.api.client.ui.RadioActivity
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.SettingsPreferenceActivity
import fi.lanrovia.hbx.api.client.ui.SubscriptionActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.VoiceControlActivity
import fi.lanrovia.hbx.api.client.ui.epg.CatchupActivity
import fi.lanrovia.hbx.api.client.ui.epg.OnNowActivity
import fi.lanrovia.hbx.api.client.ui.epg.ReTVActivity
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.hal.ClassTypeSelector
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.ui.LoginActivity

/**
 * Which fields are filled depends on the constructor used: hard-coded items have a positive
 * nameResource and empty HAL texts, while HAL items have nameResource -1 and texts read from the
 * representation.
 */
class HbxMenuItem : HbxItem {

    /**
     * Application name string resource, or -1 when the name comes from a HAL object.
     */
    private val nameResource: Int

    /**
     * Text of the HAL "menu" value, empty for hard-coded items; returned by getName and put in the
     * settings bundle only when not empty.
     */
    private val fallbackName: String
    /**
     * Image link of the menu item; empty when a HAL object has no image.
     */
    val imageLink: String
    /**
     * Menu name from a HAL object; empty otherwise.
     */
    private val menuName: String

    /**
     * Empty for hard-coded items; for HAL items it comes from a non-class component's "identifier"
     * (defaulting to menuName), or equals menuName when the node has no components.
     */
    var identifier: String? = null
        private set
    /**
     * Stays null for a HAL item whose components all resolve to classes, because only the
     * non-class branch assigns it.
     */
    var type: MainMenuType? = null
        private set
    /**
     * False for menu items which do not implement an activity class.
     */
    val isEnabled: Boolean
    /**
     * Fully qualified activity class name, or an empty string when the type has no activity or no
     * non-class component was found.
     */
    val linkActivity: String?
    private var settings: Map<String, String>?
    private val components: ArrayList<HbxComponent>

    enum class MainMenuType {
        MENU_CUSTOMER,
        MENU_FAVORITE,
        MENU_MOVIES,
        MENU_MOVIES_BY_CATEGORY,
        MENU_RECORDINGS,
        MENU_RADIO,
        MENU_SERVICES,
        MENU_TV,
        MENU_HOME,
        MENU_COMPONENT,
        MENU_EPG,
        MENU_CATCHUP,
        MENU_INFO ,
        MENU_PROGRAM,
        MENU_RETV,
        MENU_CONTINUE_WATCHING,
        MENU_SETTINGS,
        SIGN_IN,
        MENU_SERIES,
        MENU_VOICE_COMMAND,
        MENU_CURRENT_NEXT,
        USER,
        SIGN_OUT,
        SUBSCRIPTIONS,
        MENU_INVALID,
        MENU_PROGRAMS
    }

    /**
     * Constructor with hard coded values.
     *
     * @param stringResource String resource id for the application name.
     * @param link Image link of the menu item.
     * @param id Menu type of the item.
     * @param enabled  Is the menu item enabled e.g. has it activity class implemented.
     * @param targetActivityString Class name of the activity opened by the menu item.
     */
    constructor(stringResource: Int, link: String, id: MainMenuType,
                enabled: Boolean, targetActivityString: String) : super() {

        // Preconditions: the resource id must be positive (0 or -1 throws), and an enabled item
        // must name an activity class; a disabled item may pass an empty one.
        if (stringResource <= 0) throw IllegalStateException("Menu item must have a valid string resource")
        if (enabled && Strings.isNullOrEmpty(targetActivityString)) {
            throw IllegalStateException("Target activity string must point to an existing activity class")
        }
        this.nameResource = stringResource
        fallbackName = ""
        menuName = ""
        this.identifier = ""
        this.imageLink = link
        this.type = id
        this.isEnabled = enabled
        this.linkActivity = targetActivityString
        this.settings = HashMap()
        components = ArrayList()
    }

    /**
     * Constructor which parses the individual values from Hypermedia Resource.
     * Throws IllegalStateException if a component has no profile link.
     *
     * @param menuItemRR ReadableRepresentation as Hypermedia (HAL) response.
     */
    constructor(menuItemRR: ReadableRepresentation) : super() {
        // -1 marks a HAL item, which makes getName return fallbackName instead of resolving a
        // resource.
        nameResource = -1
        // Casting a missing value to String throws, so the node must carry "menu" and "name"
        // values.
        fallbackName = menuItemRR.getValue("menu") as String
        val linkImage = menuItemRR.getResourcesByRel("xrtv:image")
        // Only the first image resource is used; with none, imageLink is empty instead of null.
        this.imageLink = if (linkImage == null || linkImage.size == 0)  "" else linkImage[0].getValue("src") as String
        this.menuName = menuItemRR.getValue("name") as String

        // Remains empty unless a non-class component sets it below; the final value is copied into
        // linkActivity.
        var activityTarget = ""
        components = ArrayList()
        settings = HashMap()
        // This local list shadows the field, so widgets are added through this.components.
        val components = menuItemRR.getResourcesByRel("xrtv:component")
        if (components.size > 0) {
            for (compRR in components) {
                // The resource's own link is preferred; the "profile" rel link is only the
                // fallback, and having neither aborts the whole constructor.
                var profileL = compRR.resourceLink
                if (profileL == null) {
                    profileL = compRR.getLinkByRel("profile")
                }
                if (profileL == null) {
                    throw IllegalStateException("Profile link was null: $compRR")
                }

                // A component whose profile maps to a class is instantiated, and only HbxComponent
                // results are kept; other HalResource types are dropped silently.
                val klazz = classTypeSelector.getClassType(profileL)
                if (klazz != null) {
                    val hObj = HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(compRR)
                    if (hObj is HbxComponent) {
                        this.components.add(hObj)
                    }
                } else {
                    // A component with no class type describes the menu node itself; if several
                    // exist, the last one wins for type, identifier, target activity and settings.
                    type = enumFromString(compRR.getValue("name") as String)
                    identifier = compRR.getValue("identifier", menuName) as String
                    if (identifier != null) {
                        // A home node whose identifier is "movies", "series" or "sarjat" opens
                        // ComponentActivity instead of HomeActivity, while type stays MENU_HOME.
                        // Example: name "home", identifier "series" gives MENU_COMPONENT and the
                        // ComponentActivity class name.
                        activityTarget = activityNameFor(if (type == MainMenuType.MENU_HOME
                                        && listOf("movies", "series", "sarjat").contains(identifier)) MainMenuType.MENU_COMPONENT else type)
                    }
                    val tempSettings = compRR.getValue("settings")
                    if (tempSettings is Map<*, *>) {
                        // Generic types are erased, so this cast cannot check entries; mismatched
                        // entries are only caught by the test below.
                        settings = tempSettings as Map<String, String>
                        // Keep only String to String entries when the map holds other types
                        if (settings!!.isNotEmpty() && settings!!.entries.any { !(it.key is String && it.value is String) }) {
                            // Builds a new map with only String pairs, e.g. {"a": "b", "n": 5}
                            // becomes {"a": "b"}.
                            settings = settings!!.filter { it.key is String && it.value is String }
                        }
                    } else {
                        // Any settings value that is not a map, including a missing one, yields an
                        // empty map.
                        settings = emptyMap()
                    }
                }
            }
        } else {
            // A node without components becomes MENU_INVALID with an empty linkActivity and
            // identifier set to menuName.
            type = MainMenuType.MENU_INVALID
            settings = HashMap()
            identifier = menuName
        }
        this.linkActivity = activityTarget
        // HAL items are always enabled, even when linkActivity is empty.
        this.isEnabled = true
    }

    /**
     * Hard-coded items need a Context to resolve their string resource; HAL items ignore it.
     */
    fun getName(context: Context): String {
        return if (nameResource == -1) fallbackName else context.getString(nameResource)
    }

    /**
     * Returns settings in bundle.
     */
    val settingsBundle: Bundle
        get() {
            // A fresh Bundle is built on each read, so later changes to it do not affect the item.
            val bundle = Bundle()
            settings?.forEach {
                bundle.putString(it.key, it.value)
            }
            // Only HAL items get a name entry, since hard-coded items keep an empty fallbackName.
            if (!Strings.isNullOrEmpty(fallbackName)) {
                bundle.putString(ARG_ACTIVITY_NAME, fallbackName)
            }
            // Written last, so it overrides a settings entry with the same key; the same holds for
            // the name and widget keys.
            bundle.putString(ARG_ACTIVITY_IDENTIFIER, identifier)
            // The same widget list instance is handed to the bundle, so HbxComponent must be
            // Parcelable for this call to compile.
            bundle.putParcelableArrayList(ARG_ACTIVITY_COMPONENTS, components)

            return bundle
        }

    companion object {
        val TAG: String = HbxMenuItem::class.java.simpleName
        const val PROFILE_STRING = "http://api.tvservice.example/a/xrtv/profiles/menu/node/"
        /* Settings param for component activity */
        const val ARG_SETTINGS_BUNDLE_KEY = "activity_settings_array"
        /* Settings param for component activity name, used only if app name string res. is not set */
        const val ARG_ACTIVITY_NAME = "activity_name"
        /* Settings param for component activity id */
        const val ARG_ACTIVITY_IDENTIFIER = "activity_identifier"
        /* Settings param for component activity's widgets */
        const val ARG_ACTIVITY_COMPONENTS = "activity_widgets"
        /* Used to parse the HAL hypermedia object's profile link id to Hbx object class type */
        private val classTypeSelector = ClassTypeSelector()

        /**
         * Returns enum for string value.
         */
        private fun enumFromString(type: String): MainMenuType {
            // Matching is exact and case-sensitive; any unknown name such as "Home" or "epg" logs
            // a warning and yields MENU_INVALID.
            return when (type) {
                "home" -> MainMenuType.MENU_HOME
                "retv" -> MainMenuType.MENU_RETV
                "program" -> MainMenuType.MENU_PROGRAM
                "programs" -> MainMenuType.MENU_PROGRAMS
                "info" -> MainMenuType.MENU_INFO
                "currentNextEpg" -> MainMenuType.MENU_CURRENT_NEXT
                "livetv" -> MainMenuType.MENU_TV
                "catchup" -> MainMenuType.MENU_CATCHUP
                "tabloidepg" -> MainMenuType.MENU_EPG
                "movies_by_category" -> MainMenuType.MENU_MOVIES_BY_CATEGORY
                "movies" -> MainMenuType.MENU_MOVIES
                "series" -> MainMenuType.MENU_SERIES
                "radio" -> MainMenuType.MENU_RADIO
                "recordings" -> MainMenuType.MENU_RECORDINGS
                "settings" -> MainMenuType.MENU_SETTINGS
                "recurring_recordings" -> MainMenuType.SUBSCRIPTIONS
                "user" -> MainMenuType.USER
                "customer" -> MainMenuType.MENU_CUSTOMER
                "services" -> MainMenuType.MENU_SERVICES
                "favorite" -> MainMenuType.MENU_FAVORITE
                "sign_in" -> MainMenuType.SIGN_IN
                "sign_out" -> MainMenuType.SIGN_OUT
                "component" -> MainMenuType.MENU_COMPONENT
                "continue-watching" -> MainMenuType.MENU_CONTINUE_WATCHING
                "voice_command" -> MainMenuType.MENU_VOICE_COMMAND
                else -> {
                    Log.w(TAG, "Invalid menu item: $type")
                    MainMenuType.MENU_INVALID
                }
            }
        }

        /**
         * Maps a menu type to the activity class name that the item launches. Null, MENU_INVALID
         * and SIGN_OUT fall to the else branch and give an empty string without a warning.
         */
        fun activityNameFor(activityType: MainMenuType?): String {
            return when (activityType) {
                MainMenuType.MENU_HOME -> HomeActivity::class.java.name
                MainMenuType.MENU_TV -> VideoActivity::class.java.getName()
                MainMenuType.MENU_RADIO -> RadioActivity::class.java.name
                // MENU_EPG and MENU_PROGRAM share the same activity class.
                MainMenuType.MENU_EPG -> TabloidEpgActivity::class.java.name
                MainMenuType.MENU_PROGRAM -> TabloidEpgActivity::class.java.name
                MainMenuType.MENU_CURRENT_NEXT -> OnNowActivity::class.java.name
                MainMenuType.MENU_CATCHUP -> CatchupActivity::class.java.name
                // Four menu types share MovieActivity, so they are told apart only by the
                // identifier and settings passed in the bundle.
                MainMenuType.MENU_MOVIES_BY_CATEGORY,
                MainMenuType.MENU_FAVORITE,
                MainMenuType.MENU_CUSTOMER,
                MainMenuType.MENU_MOVIES -> MovieActivity::class.java.name
                MainMenuType.MENU_SERIES -> SeriesActivity::class.java.name
                MainMenuType.MENU_RECORDINGS -> RecordingsListActivity::class.java.name
                MainMenuType.MENU_RETV -> ReTVActivity::class.java.name
                MainMenuType.SUBSCRIPTIONS -> SubscriptionActivity::class.java.name
                MainMenuType.MENU_COMPONENT -> ComponentActivity::class.java.name
                MainMenuType.MENU_VOICE_COMMAND -> VoiceControlActivity::class.java.name
                MainMenuType.SIGN_IN -> LoginActivity::class.java.name
                MainMenuType.MENU_SETTINGS -> SettingsPreferenceActivity::class.java.name
                // These five types are known but have no activity; they log a warning and return
                // an empty string, which leaves the item's linkActivity empty.
                MainMenuType.MENU_INFO,
                MainMenuType.USER,
                MainMenuType.MENU_PROGRAMS,
                MainMenuType.MENU_CONTINUE_WATCHING,
                MainMenuType.MENU_SERVICES -> {
                    Log.w(TAG, "No activity implemented for: $activityType")
                    ""
                }
                else -> ""
            }
        }
    }
}
