package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.telephony.TelephonyManager
import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import java.util.zip.ZipException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession
import kotlin.math.pow
import kotlin.text.Regex
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * Per-call results such as responseCode, host, redirectLocation, errorResponseRR and retryCount
 * are unsynchronized instance fields. Concurrent calls on one instance overwrite each other's
 * results, while the token cache is shared by every instance.
 */
class HalReader @JvmOverloads constructor(private val context: Context, private val realm: String? = null) : HostnameVerifier, KoinComponent {
    /**
     * The default toString gives the class name and hash code, so log lines can be told apart per
     * instance.
     */
    private val tag = toString()
    private val developerMode by inject<Boolean>(named("developerMode"))

    // Incremented on consecutive 429 responses. Reset on a successful response.
    private var retryCount = 0

    /**
     * Null when no error body has been read, or when its message property is missing or not a
     * string.
     */
    val lastErrorMessage: String?
        get() = try {
            errorResponseRR?.getValue(MESSAGE_ATTRIB) as? String
        } catch (e: RepresentationException) {
            null
        }

    /**
     * Only replaced when an error body is read, so a later successful call leaves the previous
     * error in place.
     */
    var errorResponseRR: ReadableRepresentation? = null
        private set
    /**
     * Only SSL failures set this, and nothing in this class resets it.
     */
    var lastException: Exception? = null
        private set
    var redirectLocation: String? = null
        private set
    var host: String? = null
        private set
    /**
     * -1 until the first response. Each call overwrites it, and sendForm sets 400 without a
     * request.
     */
    var responseCode: Int = -1
        private set

    /**
     * Describes the authorization status of an roottoken
     */
    enum class AuthTokenStatus {
        NO_TOKEN, LOADED, ELEVATED
    }

    /**
     * HTTP methods supported by this service.
     * @see [java.net.HttpURLConnection.setRequestMethod]
     */
    enum class RequestMethod(val value: String) {
        GET("GET"), DELETE("DELETE");

        override fun toString() = value
    }

    /**
     * Sends an intent form.
     * @param form IntentForm to send.
     * @return A ReadableRepresentation.
     */
    fun sendForm(form: IntentForm): ReadableRepresentation? {
        val formData = form.toFormString()
        // An empty form is rejected locally with 400 and no network call.
        if(formData.isNullOrEmpty()) {
            responseCode = HttpURLConnection.HTTP_BAD_REQUEST
            return null
        }
        return executeRequest(form.href, realm, form.type, form.toString(), form.method)
    }

    /**
     * Sends a HTTP GET request to a HAL service.
     *
     * @param urlString The url to send the requst to.
     * @param realm The realm that the service expects.
     * @return A ReadableRepresentation
     */
    @JvmOverloads
    fun getHal(urlString: String, realm: String? = this.realm): ReadableRepresentation? = getHal(RequestMethod.GET, urlString, realm)

    /**
     * Sends a HTTP POST to a HAL service.
     *
     * @param urlLink link to post to.
     * @param jsonData Postable data as JSON string.
     * @return A ReadableRepresentation
     */
    fun postHal(urlLink: Link, jsonData: String): ReadableRepresentation? =
            executeRequest(urlLink.href, realm, "application/json", jsonData, "POST")

    /**
     * Sends a HTTP POST to a HAL service.
     *
     * @param urlString The url to send the requst to.
     * @param jsonData Postable data as JSON string.
     * @return A ReadableRepresentation
     */
    fun postHal(urlString: String, jsonData: String): ReadableRepresentation? =
            executeRequest(urlString, realm, "application/json", jsonData, "POST")

    /**
     * Sends a HTTP PUT to a HAL service.
     *
     * @param urlString The url to send the requst to.
     * @param jsonData Postable data as JSON string.
     * @return A ReadableRepresentation
     */
    fun putHal(urlString: String, jsonData: String): ReadableRepresentation? =
            executeRequest(urlString, realm, "application/json", jsonData, "PUT")

    /**
     * Posts data to a HBX Media Filter resource and builds a readable representation of
     * the result.
     * @param urlLink The HAL Link to build the resource from.
     * @param queryFilter The filter data to send.
     * @return A readable representation of the result, filtered by the sent MediaQueryFilter.
     */
    fun postHal(urlLink: Link, queryFilter: MediaQueryFilter) =
            postHal(urlLink.href, queryFilter.toString())

    /**
     * Posts a JSON string to the generic HBX Media Filter builder.
     *
     * @param jsonData The filter data to send.
     * @return A ReadableRepresentation that points to an media filter builder.
     */
    fun postHalBuilder(jsonData: String) =
        executeRequest(
            HttpClientHelper.getMediaQueryBuilderUrl(context),
            realm, "application/vnd.hbx.xrtv.media-query+json", jsonData, "POST")

    /**
     * Sends a HTTP GET to the href of a HAL link.
     * @param link link to fetch.
     * @return A ReadableRepresentation
     */
    fun getHal(link: Link) = getHal(link.href, realm)

    /**
     * Sends a HTTP GET or DELETE to a HAL service.
     *
     * @param urlString The url to send the requst to.
     * @return A ReadableRepresentation
     */
    @JvmOverloads
    fun getHal(method: RequestMethod, urlString: String, realm: String? = this.realm): ReadableRepresentation? {
        // Returns null without a request, so responseCode keeps the value from the previous call.
        if(!isNetworkAvailable(context)) {
            return null
        }

        val factory = JsonRepresentationFactory()
        var httpConnection: HttpURLConnection? = null
        var response: ReadableRepresentation? = null

        val startTime = System.currentTimeMillis()
        try {
            // Characters in ALLOWED_URI_CHARS keep their meaning. Because '%' is among them,
            // already-escaped sequences are not escaped twice, while a space becomes %20.
            val url = URL(Uri.encode(urlString, ALLOWED_URI_CHARS))
            httpConnection = HttpClientHelper.getHttpURLConnection(url).apply {
                requestMethod = method.toString()
                doInput = true
                doOutput = false
            }

            addRequestHeaders(httpConnection)
            // The token level decides whether a 401/403 is retried without the elevated token.
            val level = applyAuthToken(httpConnection) // Customized auth token.
            val headerFields = httpConnection.requestProperties
            // Reading responseCode sends the request and blocks until the status line arrives. All
            // headers must be set before this line.
            val responseCode = httpConnection.responseCode
            this.responseCode = responseCode

            when {
                (responseCode == HttpURLConnection.HTTP_OK)
                        || (responseCode == HttpURLConnection.HTTP_MULT_CHOICE)
                        || (responseCode == HttpURLConnection.HTTP_SEE_OTHER) -> run {
                    if(responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        // On 303 the Location is recorded but not followed. The body of the 303 is
                        // still parsed and returned.
                        redirectLocation = httpConnection.getHeaderField("Location")
                    } else {
                        retryCount = 0
                    }
                    host = httpConnection.url.host
                    response = readStream(httpConnection, factory)
                }

                responseCode == HttpURLConnection.HTTP_NO_CONTENT -> {
                    // No content: nothing to parse.
                }

                responseCode == 429 -> // Too Many Requests
                    response = handleTooManyRequests(httpConnection.getHeaderField("Retry-After"), urlString, realm, null, null, method.value)

                (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) ||
                        (responseCode == HttpURLConnection.HTTP_FORBIDDEN) -> run {
                    // The elevated tokens are cleared before the retry, so the retry can only use
                    // a loaded token and a second 401/403 takes the else branch instead of
                    // recursing again, unless an elevated token is stored in between.
                    if(level == AuthTokenStatus.ELEVATED) {
                        // Response forbidden with elevated token.
                        // Assume the token expired rather than the request being otherwise malformed.
                        // Drop the elevated token and redispatch the request.
                        Log.w(tag, "Elevated token expired. Downgrading and retrying request.")
                        clearElevatedAuthTokens()
                        // Pass through new request.
                        response = getHal(method, urlString, realm)
                    } else {
                        // Unexpected 401/403 response.
                        val error = readErrorRepresentation(httpConnection, factory)
                        val errorMessage = error?.getValue(MESSAGE_ATTRIB) as? String
                        Log.w(tag, "Unauthorized ${url.toExternalForm()} ($responseCode): \n$errorMessage")
                    }
                }

                responseCode == HttpURLConnection.HTTP_NOT_FOUND -> {
                    val error = readErrorRepresentation(httpConnection, factory)
                    val errorMessage = error?.getValue(MESSAGE_ATTRIB) as? String
                    Log.e(tag, "Unreachable address: ${url.toExternalForm()} ($responseCode): \n$errorMessage")
                }

                (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) ||
                        (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) -> run {
                    val error = readErrorRepresentation(httpConnection, factory)
                    val errorMessage = error?.getValue(MESSAGE_ATTRIB) as? String
                    Log.w(tag, "Server error: ${url.toExternalForm()} ($responseCode): \n$errorMessage")
                }

                else -> {
                    Log.w(tag, "Unexpected status code ($responseCode)")
                }
            }
        } catch(e: ConnectException) {
            Log.w(tag, e.message ?: "")
        } catch(e: InterruptedIOException) {
            Log.w(tag, e.message ?: "")
        } catch(e: MalformedURLException) {
            Log.e(tag, e.message ?: "")
        } catch(e: RepresentationException) {
            Log.w(tag, "Error parsing response: \n", e)
        } catch(e: SSLException) {
            lastException = e
            Log.w(tag, e)
        } catch(e: IOException) {
            Log.w(tag, e)
        } catch(e: IllegalStateException) {
            Log.w(tag, e)
            e.printStackTrace()
        } finally {
            httpConnection?.disconnect()
        }

        logSlowResponse(startTime)
        return response
    }

    /**
     * Retrieves a realm-specific HAL link from a ReadableRepresentation and fetches the
     * ReadableRepresentation that it points to.
     *
     * @param rr The source representation to extract the link from.
     * @param aRelLink Link reference.
     * @return ReadableRepresentation corresponding to specified aRelLink link.
     */
    fun getHalFromRelLink(rr: ReadableRepresentation?, aRelLink: String?): ReadableRepresentation? {
        if (rr == null) {
            Log.w(tag, "Readable representation was null")
            return null
        }
        if (aRelLink == null) {
            Log.w(tag, "Link was null")
            return null
        }
        var relLink = aRelLink
        var realmName: String? = null

        // The regex must match the whole rel. Standard rels stay bare; any other rel gets the
        // realm prefix, e.g. realm "xrtv" and rel "movies" become "xrtv:movies". Without a realm
        // the rel is looked up as given.
        if (!Regex("index|self|next|last|first").matches(relLink) && realm != null) {
            relLink = "$realm:$relLink"
        }

        val link = rr.getLinkByRel(relLink)
        if (link != null) {
            val linkRel = link.rel
            // The realm for the follow-up request is the text before the first colon of the
            // matched rel. A rel without a colon falls back to this reader's realm.
            val seperatorIndex = linkRel.indexOf(":")
            realmName = if (seperatorIndex != -1) {
                linkRel.substring(0, seperatorIndex)
            } else {
                realm
            }
        } else {
            Log.w(tag, "No such resource: $relLink")
            return null
        }

        val jsonData = link.href
        val rpr = getHal(jsonData, realmName)

        if (rpr == null) {
            Log.w(tag, "Unable to fetch readable representation for: ${link.href}")
        }

        return rpr
    }

    /**
     * @return true if an exception occurred during the last HTTP communication.
     * @see HalReader.getLastException
     */
    fun hasException(): Boolean = lastException != null

    /**
     * Removes cached tokens from memory and SharedPreferences.
     */
    fun removeContextToken() {
        // Uses the host of the last response, or the service URI host if no request has completed
        // yet. Both levels are dropped from memory, but only the persistent key is removed from
        // SharedPreferences.
        synchronized(tokenCache) {
            if(this.host == null) {
                host = HttpClientHelper.getServiceUri(context).host
            }
            val host = this.host.orEmpty()
            val authTokenKey = authTokenKeyForHost(host, false)
            val elevatedKey = authTokenKeyForHost(host, true)
            if (tokenCache.containsKey(authTokenKey)) {
                tokenCache.remove(authTokenKey)
            }
            if (tokenCache.containsKey(elevatedKey)) {
                tokenCache.remove(elevatedKey)
            }
            if(elevatedKeys.contains(elevatedKey)) {
                elevatedKeys.remove(elevatedKey)
            }
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            if(!prefs.contains(authTokenKey)) {
                return
            }
            prefs.edit().apply {
                remove(authTokenKey)
                apply()
            }
        }
    }

    /**
     * Caches the roottoken that authenticates all future transactions with the
     * corresponding host. Elevated tokens are kept in memory only and take precedence
     * over persistent tokens.
     *
     * @param host the host that this token will be used to access.
     * @param token roottoken issued by the authentication service.
     * @param isElevated true if the roottoken is elevated.
     *
     * @note Storing a token for a host and level that already has one overrides the cached entry.
     */
    fun storeContextToken(host: String?, token: String?, isElevated: Boolean) {
        if(host == null || token == null) {
            return
        }
        val symbolicKey = authTokenKeyForHost(host, isElevated)

        // tokenCache is a plain HashMap shared by all instances. Every read and write of it takes
        // this lock.
        synchronized(tokenCache) {
            tokenCache[symbolicKey] = token
            if(isElevated) {
                elevatedKeys.add(symbolicKey)
            }
        }

        // Elevated tokens are cached in HashMap only.
        if(!isElevated) {
            // Written outside the lock. apply() commits asynchronously, and the memory cache above
            // already holds the token.
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            prefs.edit().apply {
                putString(symbolicKey, token)
                apply()
            }
        }
    }

    /* HostnameVerifier interface implementation */
    override fun verify(hostname: String, session: SSLSession): Boolean {
        Log.i("RestUtilImpl", "Approving certificate for $hostname")
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    /**
     * Replays a request with the same method: one from executeRequest (it has a content type)
     * through executeRequest, one from getHal through getHal.
     */
    private fun dispatchRequest(
        urlString: String,
        realm: String?,
        contentType: String?,
        body: String?,
        method: String?
    ): ReadableRepresentation? {
        return if (contentType != null) {
            executeRequest(urlString, realm, contentType, body, method)
        } else {
            getHal(RequestMethod.valueOf(method ?: "GET"), urlString, realm)
        }
    }

    private fun handleTooManyRequests(
        retryAfter: String?,
        urlString: String,
        realm: String?,
        contentType: String?,
        body: String?,
        method: String?
    ): ReadableRepresentation? {
        // retryCount belongs to this instance and counts consecutive 429s across nested retries.
        // Without a numeric Retry-After (seconds) the wait doubles from 500 ms: 1000, 2000, 4000,
        // 8000 ms for counts 1 to 4. A non-integer Retry-After, such as an HTTP date, also falls
        // back to this backoff.
        retryCount++
        val delayDuration = retryAfter?.toIntOrNull()?.seconds
            ?: (500.0 * 2.0.pow(retryCount)).milliseconds
        Log.w(tag, "Too many requests (Retry-After: $delayDuration): $urlString")
        // Allows at most four retries. The fifth consecutive 429 returns null without waiting.
        // runBlocking holds the calling thread for the whole delay.
        return if (retryCount < 5) {
            runBlocking { delay(delayDuration) }
            dispatchRequest(urlString, realm, contentType, body, method)
        } else {
            null
        }
    }

    private fun executeRequest(
        urlString: String,
        realm: String?,
        contentType: String?,
        body: String?,
        method: String?
    ): ReadableRepresentation? {
        val factory = JsonRepresentationFactory()
        var response: ReadableRepresentation? = null
        var httpConnection: HttpURLConnection? = null

        val startTime = System.currentTimeMillis()
        try {
            // This is a static, process-wide switch for every HttpURLConnection, including those
            // opened later by getHal. It lets 3xx codes reach the when below instead of being
            // followed silently.
            HttpURLConnection.setFollowRedirects(false)
            val url = URL(Uri.encode(urlString, ALLOWED_URI_CHARS))
            httpConnection = HttpClientHelper.getHttpURLConnection(url).apply {
                if (!method.isNullOrEmpty()) {
                    HttpClientHelper.setMethod(this, method)
                }
                doOutput = true
                useCaches = false
                // The argument is only the chunk size, so counting chars instead of UTF-8 bytes
                // does not corrupt the body. For an empty body a size of 0 makes HttpURLConnection
                // use its default chunk size.
                body?.let { setChunkedStreamingMode(it.length) }
            }

            addRequestHeaders(httpConnection)

            httpConnection.setRequestProperty("Content-Type", contentType)

            val level = applyAuthToken(httpConnection) // Customized auth token.
            val headerFields = httpConnection.requestProperties

            BufferedWriter(OutputStreamWriter(httpConnection.outputStream, "UTF-8")).apply {
                write(body)
                // An empty body is replaced by a single newline.
                if (body.isNullOrEmpty()) {
                    write("\n")
                }
                flush()
                close()
            }

            val responseCode = httpConnection.responseCode
            this.responseCode = responseCode
            host = httpConnection.url.host
            when {
                responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_CREATED ||
                        responseCode == HttpURLConnection.HTTP_ACCEPTED -> {
                    retryCount = 0
                    response = getResponseStream(httpConnection).use {
                        factory.readRepresentation(HAL_MEDIA_TYPE, InputStreamReader(it, "UTF-8"))
                    }
                }

                responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        responseCode == HttpURLConnection.HTTP_SEE_OTHER -> {
                    val location = httpConnection.getHeaderField("Location")
                    val url = location?.let { URL(httpConnection.url, it).toString() } ?: httpConnection.url.toString()
                    response = getHal(url, realm)
                }

                responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ||
                        responseCode == HttpURLConnection.HTTP_FORBIDDEN -> {
                    if (level == AuthTokenStatus.ELEVATED) {
                        val error = readErrorRepresentation(httpConnection, factory)
                        Log.w(tag, "Unauthorized ${url.toExternalForm()} ($responseCode): $lastErrorMessage")
                        // lastErrorMessage reads this field, so it is cleared once logged. That
                        // way a successful retry does not leave this error visible.
                        errorResponseRR = null
                        Log.w(tag, "Elevated token expired. Downgrading and retrying request.")
                        clearElevatedAuthTokens()
                        response = dispatchRequest(urlString, realm, contentType, body, method)
                    } else {
                        val error = readErrorRepresentation(httpConnection, factory)
                        Log.w(tag, "Unauthorized ${url.toExternalForm()} ($responseCode)")
                    }
                }

                responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                        responseCode == HttpURLConnection.HTTP_BAD_REQUEST -> {
                    val error = readErrorRepresentation(httpConnection, factory)
                    val errorMessage = error?.getValue(MESSAGE_ATTRIB) as? String
                    Log.w(tag, "Server error: ${url.toExternalForm()} ($responseCode)\n$errorMessage")
                }

                responseCode == HttpURLConnection.HTTP_NO_CONTENT -> {
                }

                responseCode == HttpURLConnection.HTTP_NOT_FOUND -> {
                    val error = readErrorRepresentation(httpConnection, factory)
                    val errorMessage = error?.getValue(MESSAGE_ATTRIB) as? String
                    Log.e(tag, "Unreachable address: ${url.toExternalForm()} ($responseCode): \n$errorMessage")
                }

                responseCode == 429 -> {
                    val retryAfter = httpConnection.getHeaderField("Retry-After")
                    response = handleTooManyRequests(retryAfter, urlString, realm, contentType, body, method)
                }

                else -> {
                    Log.w(tag, "Unexpected status code ($responseCode)")
                }
            }
        } catch(e: ConnectException) {
            Log.w(tag, e.message ?: "")
        } catch(e: InterruptedIOException) {
            e.message?.let { Log.w(tag, it) }
        } catch(e: RepresentationException) {
            Log.w(tag, "Error parsing response: \n$e")
        } catch(e: SSLException) {
            lastException = e
            Log.w(tag, e)
        } catch(e: IOException) {
            Log.w(tag, e)
        } catch(e: IllegalStateException) {
            Log.w(tag, e)
        } finally {
            httpConnection?.disconnect()
        }

        logSlowResponse(startTime)
        return response
    }

    /* Modifiers */
    private fun addRequestHeaders(connection: HttpURLConnection) {
        connection.addRequestProperty("Accept", "application/hal+json, application/json")
        // addRequestProperty appends, so both encodings are sent as values of one header rather
        // than the second replacing the first.
        connection.addRequestProperty("Accept-Encoding", "gzip")
        connection.addRequestProperty("Accept-Encoding", "deflate")
        connection.addRequestProperty("Accept-Charset", "UTF-8")

        ///////////////////////////////////////////////////////////////////////
        // DEV ONLY. Enables additional message data in servers with debug mode
        ///////////////////////////////////////////////////////////////////////
        if (developerMode) {
            connection.addRequestProperty("hbx-debug", "1")
        }

        // Only the language code is sent, e.g. "fi" for a Finnish locale.
        connection.addRequestProperty("Accept-Language", LocaleHelper.currentLocale.language)
        // Only HTTPS connections get this header.
        if (connection is HttpsURLConnection) {
            connection.addRequestProperty("X-Forwarded-Ssl", "on")
        }
    }

    private fun getResponseStream(connection: HttpURLConnection): InputStream {
        var responseStream: InputStream
        var encoding: String? = null
        try {
            // A failure here only loses the encoding, and the body is then read unpacked.
            encoding = connection.contentEncoding
        } catch (e: NullPointerException) {
            Log.e(tag, "Error reading content encoding", e)
        }

        // A Content-Encoding of gzip or deflate is unpacked, case-insensitively. If the gzip header
        // cannot be read, the raw stream is returned instead of failing.
        if (encoding?.lowercase(Locale.getDefault()) == "gzip") {
            try {
                responseStream = GZIPInputStream(connection.inputStream, 65536)
            } catch (e: ZipException) {
                Log.e(tag, "Unable to unpack data", e)
                responseStream = connection.inputStream
            } catch (e: IOException) {
                Log.e(tag, "IOException trying to unpack data", e)
                responseStream = connection.inputStream
            }
        } else if (encoding?.lowercase(Locale.getDefault()) == "deflate") {
            responseStream = InflaterInputStream(connection.inputStream)
        } else {
            responseStream = connection.inputStream
        }

        return responseStream
    }

    /**
     * Applies roottoken to authenticate with HBX.
     * @note
     * This method will prioritize elevated tokens for host, if such exists,
     * over persistent tokens.
     *
     * @param connection connection to use token on.
     * @return status of the used token.
     */
    private fun applyAuthToken(connection: HttpURLConnection): AuthTokenStatus {
        val host = connection.url.host
        if(host == null) {
            return AuthTokenStatus.NO_TOKEN // Host missing
        }
        // Until initHal sets a token name, no Authorization header is added.
        if(tokenName.isEmpty()) {
            return AuthTokenStatus.NO_TOKEN // roottoken name not set
        }
        val elevated = authTokenKeyForHost(host, true)
        val loaded = authTokenKeyForHost(host, false)
        var token: String? = null
        var level = AuthTokenStatus.NO_TOKEN

        // The elevated key is checked first, so an elevated token for the host always wins over a
        // loaded one.
        synchronized(tokenCache) {
            listOf(
                elevated to AuthTokenStatus.ELEVATED,
                loaded to AuthTokenStatus.LOADED).firstOrNull { tokenCache.containsKey(it.first) }?.let {
                    token = tokenCache[it.first]
                    level = it.second
                }
        }
        // Only the persistent key is read from SharedPreferences, since elevated tokens are never
        // written there. A hit is copied back into the memory cache. A cached empty string also
        // lands here and is reported as LOADED.
        if(token.isNullOrEmpty()) {
            val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            token = prefs.getString(loaded, null) ?: return AuthTokenStatus.NO_TOKEN
            storeContextToken(host, token, false)
            level = AuthTokenStatus.LOADED
        }
        // Header shape: <tokenName> apikey="<token>", realm="<realm>". A null realm is written as
        // the text null.
        connection.setRequestProperty("Authorization", "$tokenName apikey=\"$token\", realm=\"$realm\"")
        return level
    }

    private fun logSlowResponse(startTime: Long) {
        val duration = System.currentTimeMillis() - startTime
        // The measured time includes any retry delays and nested requests made during this call.
        if(duration >= SLOW_HTTP_LIMIT) {
            Log.w(tag, "HTTPResponse parsed @ [${duration}ms]")
        }
    }

    private fun readStream(connection: HttpURLConnection, factory: JsonRepresentationFactory): ReadableRepresentation? {
        var response: ReadableRepresentation? = null
        getResponseStream(connection).use {
            response = factory.readRepresentation(HAL_MEDIA_TYPE, InputStreamReader(it, "UTF-8"))
            // The parser may stop before the end of the stream. Trailing bytes are only logged.
            if(it.available() > 0) {
                Log.w(tag, "All data was not read")
            }
        }
        return response
    }

    /**
     * Every error body read here replaces errorResponseRR. Unparseable bodies become a
     * representation whose message is a fixed fallback text.
     */
    private fun readErrorRepresentation(connection: HttpURLConnection, factory: JsonRepresentationFactory): ReadableRepresentation? {
        var reader: ReadableRepresentation? = null
        try {
            connection.errorStream.use { stream ->
                reader = factory.readRepresentation(HAL_MEDIA_TYPE, InputStreamReader(BufferedInputStream(stream), "UTF-8"))
            }
        } catch (e: RepresentationException) {
            Log.w(tag, e)
            reader = JsonRepresentationFactory().newRepresentation().withProperty(MESSAGE_ATTRIB, "Unable to parse response properties")
        } catch (e: UnsupportedEncodingException) {
            Log.w(tag, e)
            reader = JsonRepresentationFactory().newRepresentation().withProperty(MESSAGE_ATTRIB, "Unable to parse response properties")
        }
        errorResponseRR = reader
        return reader
    }

    companion object {
        /**
         * Milliseconds.
         */
        private const val SLOW_HTTP_LIMIT = 5000

        private const val HAL_MEDIA_TYPE = "application/hal+json"

        const val HAL_DESCRIBES_LINK = "describes"
        const val XRTV_REALM = "xrtv"
        const val ALLOWED_URI_CHARS = "@#&=*+_.,:!?()/~'%"
        const val MESSAGE_ATTRIB = "message"
        const val REQUIRED_GRANT_REGEXP = "\\(GrantedApplicationAccess for HBX valid.*\\)"

        // Stores token cached in volatile memory.
        private val tokenCache = HashMap<String, String>()

        // Stores identifiers of elevated tokens stored in volatile memory.
        private val elevatedKeys = CopyOnWriteArraySet<String>() // Thread-safe

        private var tokenName = ""

        // Name of shared preference
        private const val prefsName = "HalReader"

        /**
         * Sets the token name used in the Authorization header and in the token cache keys.
         * @param tokenName The name of the token.
         */
        fun initHal(tokenName: String) {
            this.tokenName = tokenName
        }

        /**
         * @return Used to test if there is a reachable network.
         * This method does not verify that a specific service is reachable.
         */
        fun isNetworkAvailable(context: Context): Boolean {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let {
                val capabilities = it.getNetworkCapabilities(it.activeNetwork)
                capabilities?.let {
                    // Any active network that reports capabilities counts as available.
                    return (
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            true
                        )
                }
            }
            // False when there is no connectivity service or no active network, or the active
            // network reports no capabilities.
            return false
        }

        fun checkNetworkType(context: Context): Int {
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.apply {
                this.getNetworkCapabilities(this.activeNetwork)?.let {
                    return when {
                        it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkCapabilities.TRANSPORT_WIFI
                        it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            tm.networkType
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        }
                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectivityManager.TYPE_ETHERNET
                        else -> ConnectivityManager.TYPE_DUMMY
                    }
                }
            }
            // -1 when there is no connectivity service or no active network with capabilities.
            return -1
        }

        /**
         * Keys embed the current tokenName. For tokenName "T" and host "h" they are "T-h" and
         * "T-elevated-h". Calling initHal with another name makes earlier entries unreachable.
         */
        private fun authTokenKeyForHost(host: String, elevated: Boolean) =
            if(elevated) "$tokenName-elevated-$host" else "$tokenName-$host"

        /**
         * Wipes elevated auth tokens from memory cache.
         * @return The number of elevated tokens that were removed.
         */
        fun clearElevatedAuthTokens(): Int {
            // Counts the keys tracked in elevatedKeys, including keys whose token was already
            // removed from tokenCache.
            var count = 0
            synchronized(tokenCache) {
                elevatedKeys.forEach {
                    tokenCache.remove(it)
                    count++
                }
                elevatedKeys.clear()
            }
            return count
        }
    }
}
