/*
 * Serializable track description that encodes itself to JSON through one shared Json instance,
 * built lazily from JsonConfigurer the first time it is used.
 */
package fi.lanrovia.hbx.mediaplayer

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class LanroviaTrackInfo (
    val type: Int,
    val id: Int,
    val language: String,
    val code: String,
) {
    companion object {
        /**
         * A placeholder with id -1 and empty strings.
         */
        val UNKNOWN = LanroviaTrackInfo(0, -1, "", "")

        private object JsonFactory : () -> Json {
            override fun invoke(): Json = Json( builderAction = JsonConfigurer)
        }

        /**
         * SYNCHRONIZED mode means only one thread runs JsonFactory.
         */
        private val lazyJson: Lazy<Json> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED, initializer = JsonFactory)

        val json: Json by lazyJson
    }

    override fun toString(): String {
        return "LanroviaTrackInfo( type=$type, id=$id,language=$language"
    }


    fun toJSON() : String {
            return json.encodeToString(this)
    }
}
