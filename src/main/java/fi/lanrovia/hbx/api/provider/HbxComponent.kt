/*
 * Describes one home-screen widget component and turns it into the fragment that shows it. A
 * component is built in one of three ways: from a HAL menu-item representation, from a string
 * resource plus an explicit type, or from a Parcel. The lowercased name chooses the eWidget type,
 * and createWidget maps that type to a fragment, which receives this component. Settings are kept
 * as String-to-String pairs in one mutable HashMap, which is exposed both directly and as a copied
 * Bundle.
 */
package fi.lanrovia.hbx.api.provider

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import android.util.Log

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragmentBase
import fi.lanrovia.hbx.api.client.ui.widgets.ContinueWatchingListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.MovieListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.ProgramListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.PromoViewPagerComponent
import fi.lanrovia.hbx.api.client.ui.widgets.RadioListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.RecordingsListComponent
import fi.lanrovia.hbx.api.client.ui.widgets.SeriesListComponent

import java.util.Locale

class HbxComponent : HbxItem, Parcelable {

    /**
     * Must read fields in exactly the order writeToParcel writes them. Index is not parcelled, so
     * it is derived again from identifier.
     */
    private constructor(parcelIn: Parcel) {
        nameResource = parcelIn.readInt()
        name = parcelIn.readString() ?: ""
        identifier = parcelIn.readString() ?: ""
        // Keeps only the digits, so "widget-12" gives 12 and "a1b2" gives 12. An identifier with
        // no digits, or too many to fit an Int, throws NumberFormatException and falls back to 0.
        index = try {
            identifier.replace("[\\D]".toRegex(), "").toInt()
        } catch (nfe: NumberFormatException) {
            0
        }
        link = parcelIn.readString()
        type = eWidget.fromOrdinal(parcelIn.readInt())
        enabled = parcelIn.readByte().toInt() != 0

        settings = HashMap()
        val settings = parcelIn.readSerializable()
        // Entries whose key or value is not a String are dropped silently.
        if (settings is Map<*, *>) {
            settings.forEach {
                if (it.key is String && it.value is String) {
                    this.settings[(it.key as String)] = (it.value as String)
                }
            }
        }
    }

    internal constructor(menuItemRR: ReadableRepresentation) {
        nameResource = -1

        val hbxImages = menuItemRR.getResourcesByRel("xrtv:image")
        // Link is the "src" of the first xrtv:image resource, or "" when there is none.
        link = if (hbxImages == null || hbxImages.isEmpty()) ""
        else {
            val imageInfo = hbxImages[0] as ReadableRepresentation
            imageInfo.getValue("src") as String
        }

        // Lowercasing lets enumFromString match its lowercase keys, so "Movies" becomes "movies"
        // and maps to COMPONENT_MOVIES.
        name = (menuItemRR.getValue("name") as String).lowercase(Locale.getDefault())
        settings = HashMap()
        menuItemRR.getValue("settings").let { settingsMap ->
            if (settingsMap is Map<*, *>) {
                settingsMap.forEach {
                    if (it.key is String && it.value is String) {
                        settings[(it.key as String)] = (it.value as String)
                    }
                }
            }
        }
        identifier = menuItemRR.getValue("identifier") as String
        index = try {
            identifier.replace("[\\D]".toRegex(), "").toInt()
        } catch (nfe: NumberFormatException) {
            0
        }
        type = enumFromString(name)
        enabled = true
    }

    /**
     * Used where the label comes from a string resource, so name and identifier stay empty.
     */
    internal constructor(stringResource: Int, link: String?, id: eWidget, enabled: Boolean, index: Int) {
        this.nameResource = stringResource
        this.name = ""
        this.identifier = ""
        this.link = link
        this.type = id
        this.enabled = enabled
        this.settings = HashMap()
        this.index = index
    }

    /**
     * Returns null for COMPONENT_INVALID or a null type, so callers must handle a missing widget.
     */
    fun createWidget(): ComponentFragmentBase? {
        val widget =
            when (type) {
                eWidget.COMPONENT_PROMO -> PromoViewPagerComponent()
                eWidget.COMPONENT_TV_CHANNELS -> ChannelListComponent()
                eWidget.COMPONENT_MOVIES -> MovieListComponent()
                eWidget.COMPONENT_RECORDINGS -> RecordingsListComponent()
                eWidget.COMPONENT_CONTINUE_WATCHING -> ContinueWatchingListComponent()
                eWidget.COMPONENT_PROGRAMS -> ProgramListComponent()
                eWidget.COMPONENT_SERIES -> SeriesListComponent()
                eWidget.COMPONENT_RADIO_CHANNELS -> RadioListComponent()
                else -> return null
            }

        widget.setComponent(this)
        return widget
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A nameResource of -1 marks a server-named component, whose name is used as is.
     */
    fun getName(context: Context) = if (nameResource == -1) name else context.getString(this.nameResource)

    /**
     * Builds a new Bundle on each access, so changing it does not touch settings.
     */
    val settingsBundle: Bundle get() {
        val settingsBundle = Bundle()
        settings.forEach { (key, value) -> settingsBundle.putString(key, value) }
        return settingsBundle
    }

    /**
     * Returns the same HashMap that setSetting changes, only typed as read-only.
     */
    val settingsMap: Map<String, String> get() = settings

    fun setSetting(key: String, value: String) {
        settings[key] = value
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(nameResource)
        dest.writeString(name)
        dest.writeString(identifier)
        dest.writeString(link)
        if (type != null)
            dest.writeInt(type!!.ordinal)
        dest.writeByte((if (enabled) 1 else 0).toByte())
        dest.writeSerializable(settings)
    }

    val nameResource: Int
    val name: String
    val identifier: String
    val link: String?
    var type: eWidget?
    val enabled: Boolean
    val settings: HashMap<String, String>
    var index: Int

    enum class eWidget {
        COMPONENT_PROMO,
        COMPONENT_MOVIES,
        COMPONENT_SERIES,
        COMPONENT_RECORDINGS,
        COMPONENT_TV_CHANNELS,
        COMPONENT_RADIO_CHANNELS,
        COMPONENT_PROGRAMS,
        COMPONENT_CONTINUE_WATCHING,
        COMPONENT_INVALID;

        companion object {
            /**
             * Ordinals are written to parcels, so reordering these constants changes what stored
             * parcels decode to. An ordinal outside 0..8 throws ArrayIndexOutOfBoundsException.
             */
            private val ALL_VALUES = values()
            fun fromOrdinal(ordinal: Int) = ALL_VALUES[ordinal]
        }
    }

    companion object {
        private val TAG = HbxComponent::class.java.simpleName

        const val PROFILE_STRING = "http://api.media-service.example/a/xrtv/profiles/component/widget/"
        private fun enumFromString(type: String) = when (type) {
            "promo" -> eWidget.COMPONENT_PROMO
            "movies" -> eWidget.COMPONENT_MOVIES
            "recordings" -> eWidget.COMPONENT_RECORDINGS
            "channels" -> eWidget.COMPONENT_TV_CHANNELS
            "continue-watching" -> eWidget.COMPONENT_CONTINUE_WATCHING
            "programs" -> eWidget.COMPONENT_PROGRAMS
            "series" -> eWidget.COMPONENT_SERIES
            "radio" -> eWidget.COMPONENT_RADIO_CHANNELS
            else -> {
                // Unknown names are logged and kept as COMPONENT_INVALID rather than rejected.
                Log.w(TAG, "Invalid menu item: $type")
                eWidget.COMPONENT_INVALID
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<HbxComponent> {
            override fun createFromParcel(parcelIn: Parcel) = HbxComponent(parcelIn)
            override fun newArray(size: Int): Array<HbxComponent?> = arrayOfNulls(size)
        }
    }
}
