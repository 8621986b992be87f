/*
 * Token credentials read from a map whose keys are the snake_case names of the fields.
 */
package fi.lanrovia.hbx.api.hal.datastructures

data class CastCredentials(
    val access_token: String,
    val tokenType: String,
    val scope: String,
    val tokenMediaType: String,
    val expiresIn: Long
) {
    companion object {
        /**
         * Each missing key becomes an empty string, or 0 for expires_in. A non-numeric expires_in
         * throws NumberFormatException.
         */
        fun fromPropertiesMap(properties: Map<String, String>): CastCredentials {
            return CastCredentials(
                access_token = properties["access_token"] ?: "",
                tokenType = properties["token_type"] ?: "",
                scope = properties["scope"] ?: "",
                tokenMediaType = properties["token_media_type"] ?: "",
                expiresIn = properties["expires_in"]?.toLong() ?: 0
            )
        }
    }
}
