/*
 * Describes one selectable track by kind, optional name, optional language code and id. Equality
 * and hashing use the id, type and language code and ignore the name.
 */
package fi.lanrovia.hbx.mediaplayer

import java.util.Locale

class LocalizedAsset( val type: Int, private val name: String?, val languageCode: String?, val id: Int) {

    companion object {
        const val TYPE_AUDIO = 1
        const val TYPE_VIDEO = 2
        const val TYPE_TEXT = 3
        const val TYPE_METADATA = 4
    }

    /**
     * This is null when no language code is given, so title then falls back to the name.
     */
    private val locale: Locale? = languageCode?.let { Locale(it) };

    override fun equals(other: Any?): Boolean {
        return if (other is LocalizedAsset)
            other.id == this.id && other.type == this.type && other.languageCode == this.languageCode
        else super.equals(other)
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, so equal assets hash alike; a null
        // code adds 0.
        return 31 * (31 * id + type) + (languageCode?.hashCode() ?: 0)
    }

    public val description: String
         get() = "LocalizedAsset(languageCode: " + (if( languageCode != null && languageCode.isNotEmpty()) languageCode else "undefined") + ", " + name

    // Capitalized display language of the locale, falling back to the name and then the id.
    val title: String
        get() {
            return locale?.displayLanguage?.takeIf { it.isNotEmpty() }?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
                ?: name ?: id.toString()
        }
}
