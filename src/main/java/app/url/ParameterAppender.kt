package app.url

import io.ktor.http.URLBuilder

/**
 * Helper class for appending encoded parameters to URL
 */
class ParameterAppender(private val urlBuilder: URLBuilder) : (String, List<String>) -> Unit {
    /**
     * Values must already be encoded; they are added to any existing values for the key rather
     * than replacing them.
     */
    override fun invoke(key: String, values: List<String>) {
        urlBuilder.encodedParameters.appendAll(key, values)
    }
}
