/*
 * Builds the service's endpoint URLs, opens HTTP connections, manages the platform HTTP response
 * cache and sets up process-wide TLS defaults. Every URL starts from serverPreference, which is
 * read from Koin on each access and then joined with path string resources. getHttpURLConnection
 * gives connections fixed timeouts and leaves redirects to the caller. setMethod relies on
 * methodField, which the init block resolves by reflection when the object is first used.
 * initCustomKeyStore replaces the default HTTPS socket factory and hostname verifier, so it
 * affects only connections created after it runs.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.net.Uri
import android.net.http.HttpResponseCache
import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.NullHostNameVerifier
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

object HttpClientHelper: KoinComponent {
	val TAG = HttpClientHelper::class.java.simpleName

	private val httpsPattern = "https".toRegex()
	var methodField: Field? = null

	var hasDeviceRegisterForm = true

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. It stops at the
	 * first child that can't be deleted, returns false and leaves the rest in place. A directory
	 * whose list() returns null also gives false, without any attempt to delete it.
	 */
	fun deleteRecursive(fileOrDirectory: File): Boolean {
		if (fileOrDirectory.isDirectory) {
			val files = fileOrDirectory.list()
			if (files != null) {
				for (child in files) {
					if (!deleteRecursive(File(fileOrDirectory, child))) {
						return false
					}
				}
			} else {
				Log.w(TAG, "Failed to delete directory")
				return false
			}
		}
		return fileOrDirectory.delete()
	}

	/**
	 * Does nothing when no cache is installed; an IOException is printed rather than thrown.
	 */
	@JvmStatic
	fun deleteCache() {
		val cache = HttpResponseCache.getInstalled()
		if (cache != null) {
			try {
				cache.delete()
			} catch (e: IOException) {
				e.printStackTrace()
			}

		}
	}

	/**
	 * Writes buffered cache entries to disk, or does nothing if no cache is installed.
	 */
	@JvmStatic
	fun flushCache() {
		val cache = HttpResponseCache.getInstalled()
		cache?.flush()
	}

	/**
	 * Gives the same address as getServiceUrl, parsed into a Uri; the builder adds nothing.
	 */
	@JvmStatic
	fun getServiceUri(context: Context): Uri {
		val builder = Uri.parse(serverPreference +
				context.getString(R.string.hbx_api_path)).buildUpon()
		return builder.build()
	}

	@JvmStatic
	fun getServiceUrl(context: Context): String {
		return serverPreference +
				context.getString(R.string.hbx_api_path)
	}

	/**
	 * The install runs on the IO dispatcher, so this returns before the cache exists and
	 * getInstalled may return null until it does. The size limit is 50 * 1024 * 1024 = 52,428,800
	 * bytes, which fits in an Int before conversion to Long.
	 */
	@JvmStatic
	fun initHttpCache(context: Context) {
		GlobalScope.launch(Dispatchers.IO) {
			try {
				val cacheDir = File(context.cacheDir, "http")
				HttpResponseCache.install(cacheDir, (50 * 1024 * 1024).toLong())
			} catch (e: IOException) {
				Log.i(TAG, "HTTP response cache installation failed:$e")
			}
		}
	}

	/**
	 * Removes the whole app cache directory, the directory itself included, and with it the "http"
	 * cache folder created by initHttpCache. Failures are only logged.
	 */
	@JvmStatic
	fun trimCache(context: Context) {
		try {
			val dir = context.cacheDir
			if (dir != null && dir.isDirectory) {
				HttpClientHelper.deleteRecursive(dir)
			}
		} catch (e: Exception) {
			Log.e(TAG, "Unable to trim cache", e)
		}
	}

	private val serverPreference: String
		get() = get(named("serverPreference"))

	/**
	 * The regex must match the whole protocol, so only exactly "https" takes the first branch.
	 * Both branches return the same object; the HttpsURLConnection cast only checks its type.
	 * Timeouts are in milliseconds: 180 s to read and 10 s to connect. Redirects aren't followed,
	 * so a 3xx reaches the caller as is.
	 */
	fun getHttpURLConnection(url: URL): HttpURLConnection {
		val protocol = url.protocol
		val isHttps = httpsPattern.matches(protocol)

		val urlConnection: HttpURLConnection = if (isHttps) {
			url.openConnection() as HttpsURLConnection
		} else {
			url.openConnection() as HttpURLConnection
		}

		urlConnection.readTimeout = 180000
		urlConnection.connectTimeout = 10000
		urlConnection.instanceFollowRedirects = false

		return urlConnection
	}

	fun getMediaQueryBuilderUrl(context: Context): String {
		return serverPreference +
				context.getString(R.string.hbx_api_path) +
				context.getString(R.string.hbx_api_query_builder_path);
	}

	/**
	 * Same address as getMediaQueryUrl, wrapped in a Link whose first argument is empty.
	 */
	fun getMediaQueryLink(context: Context): Link {
		return Link("", serverPreference +
				context.getString(R.string.hbx_api_path) +
				context.getString(R.string.hbx_api_query_path))
	}

	fun getMediaQueryUrl(context: Context): String {
		return serverPreference +
				context.getString(R.string.hbx_api_path) +
				context.getString(R.string.hbx_api_query_path)
	}

	/**
	 * Identical to getServiceUrl: server plus API path.
	 */
	fun getMenuUrl(context: Context): String {
		return serverPreference +
				context.getString(R.string.hbx_api_path)
	}

	/**
	 * Uses the public path in place of the API path, e.g. server + pub path + query path.
	 */
	fun getPublicMediaQueryUrl(context: Context): String {
		return serverPreference +
				context.getString(R.string.hbx_api_pub_path) +
				context.getString(R.string.hbx_api_query_path)
	}

	fun getServerUrl(): String {
		return serverPreference
	}

	fun getSslFactory(): SSLSocketFactory {
		val context = SSLContext.getDefault()
		return Tls12SocketFactory(context.socketFactory)
	}

	/**
	 * Loads a BKS trust store from a raw resource and installs an SSLContext built from it as the
	 * default HTTPS socket factory. If loading fails, the second block still runs with whatever
	 * trustStore holds; any error there is printed, and the previous default factory stays. The
	 * key manager gets no key store.
	 */
	fun initCustomKeyStore(context: Context) {
		var instream: InputStream? = context.getResources().openRawResource(R.raw.hiboxtruststore)
		var trustStore: KeyStore? = null

		try {
			trustStore = KeyStore.getInstance("BKS")
			trustStore!!.load(instream, "secret".toCharArray())
		} catch (e: KeyStoreException) {
			e.printStackTrace()
		} catch (e: CertificateException) {
			e.printStackTrace()
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
		} catch (e: IOException) {
			e.printStackTrace()
		} finally {
			try {
				instream!!.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}

		}

		try {
			val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
			trustManagerFactory.init(trustStore)

			val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
			keyManagerFactory.init(null, "".toCharArray())

			val custom_Context = SSLContext.getInstance("TLS")
			custom_Context.init(keyManagerFactory.keyManagers, trustManagerFactory.trustManagers, null)

			HttpsURLConnection.setDefaultSSLSocketFactory(custom_Context.socketFactory)
		} catch (e: NoSuchAlgorithmException) {
			e.printStackTrace()
		} catch (e: KeyStoreException) {
			e.printStackTrace()
		} catch (e: KeyManagementException) {
			e.printStackTrace()
		} catch (e: UnrecoverableKeyException) {
			e.printStackTrace()
		}

		HttpsURLConnection.setDefaultHostnameVerifier(NullHostNameVerifier())
	}

	/**
	 * HttpURLConnection throws ProtocolException for methods it doesn't accept. In that case the
	 * value is written straight into the reflected "method" field. When that also fails, the
	 * exception is printed and the connection keeps its earlier method.
	 */
	fun setMethod(urlConnection: HttpURLConnection, method: String ) {
		try {
			urlConnection.requestMethod = method
		} catch (e: ProtocolException) {
			try {
				if (methodField != null) methodField?.set(urlConnection, method)
			} catch (e2: ProtocolException) {
				e2.printStackTrace()
			} catch (e2: IllegalAccessException) {
				e2.printStackTrace()
			}

		}

	}

	/**
	 * A missing field becomes IllegalStateException, so the first access to HttpClientHelper fails
	 * instead of setMethod failing later.
	 */
	init {
		try {
			methodField = HttpURLConnection::class.java.getDeclaredField("method")
			methodField?.setAccessible(true)
		} catch (nsfe: NoSuchFieldException) {
			throw IllegalStateException(nsfe)
		}

	}
}
