/*
 * Keeps a process-wide map of remote translation strings, looked up by lowercased resource entry
 * name, with the bundled Android resource used when a key is missing. loadFromPreference fills the
 * map from JSON saved in shared preferences. When that JSON is absent or the HTTP cache holds no
 * entry for the translation URL, it enqueues this Worker. doWork fetches the JSON over Ktor, swaps
 * it into the map, broadcasts ACTION_STRINGS_CHANGED and saves it back to preferences, so the next
 * load can use it without waiting.
 */
package fi.lanrovia.hbx.api.hal.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.naszawizja.R
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.plugin
import io.ktor.client.request.prepareGet
import io.ktor.http.Url
import io.ktor.http.isSuccess
import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Worker and API for strings that can be replaced by remote translations fetched from the server.
 * The fetched strings are cached in the shared preferences so that a lookup does not have to wait
 * for a server response.
 */
class StringService(context: Context, workerParams: WorkerParameters) :
  Worker(context, workerParams), KoinComponent {

  /**
   * Lookups, loading and fetching all share the single strings map held here, whether they run on
   * a UI thread or a worker thread.
   */
  companion object : KoinComponent {
    const val ACTION_STRINGS_CHANGED = "strings_changed"
    private val TAG: String = StringService::class.java.simpleName

    /**
     * Volatile so that readers see a new map as soon as applyStringMap assigns it. The map is only
     * ever replaced as a whole, never mutated in place.
     */
    @Volatile
    private var strings: Map<String, String> = mapOf()
    private var developerMode = false

    @JvmStatic
    fun getText(context: Context?, stringId: Int): String {
      // A zero id or a null context yields an empty string instead of a lookup.
      if (stringId == 0 || context == null) {
        // Disable the text if there is
        //  no string - resource to
        //  lookup
        return ""
      }
      return lookupString(stringId, context)
    }

    @SuppressLint("SetTextI18n")
    fun setText(context: Context, stringId: Int, view: TextView?) {
      if (view == null) return

      // A zero id shows the bundled empty_text resource rather than calling getResourceEntryName
      // with an invalid id.
      if (stringId == 0) {
        // FIXME: better default text
        view.setText(R.string.empty_text)
        return
      }
      view.text = lookupString(stringId, context)
    }

    /**
     * Uses the key exactly as given, with no lowercasing. A missing key sets the text to null, and
     * the method returns true in every case.
     */
    fun setText(key: String, view: TextView): Boolean {
      val string = strings[key]
      view.text = string
      return true
    }

    private fun lookupString(stringId: Int, context: Context): String {
      // FIXME: Migrate this to something better so that we don't have to rely on the resource names.
      val stringKey =
        context.resources.getResourceEntryName(stringId).lowercase(Locale.getDefault())

      // Only used in the log message below.
      val localeName = LocaleHelper.currentLocale.language

      // A key missing from the remote map falls back to the bundled resource for the current
      // configuration.
      val remoteValue = strings[stringKey] ?: context.getString(stringId)
      Log.d(
        TAG,
        "using remote string (lang=%s, key=%s, value=%s)".format(
          localeName,
          stringKey,
          remoteValue
        )
      )
      return remoteValue
    }

    /**
     * Loads all strings from the translations.json file persisted in the applications shared
     * preference and looks whether the HTTP cache contains an entry for the latest version,
     * scheduling a fetch otherwise. Returns whether strings were able to be loaded.
     */
    fun loadFromPreference(context: Context, locale: String?): Boolean {
      val prefs = PreferenceManager.getDefaultSharedPreferences(context)
      developerMode = prefs.getBoolean("DEVELOPER_VALUE", false)
      val sourceUrl = prefs.getString("strings_source", null)
      val desiredSourceUrl = buildTranslationUrl(locale)
      // Saved JSON is used only when it was stored from the URL built for this locale; otherwise
      // it counts as having no cache. A null locale yields the key strings_json_null and lang=null
      // in the URL.
      val json = if (sourceUrl == desiredSourceUrl) prefs.getString("strings_json_" + locale, null) else null
      if (json != null && json.isNotEmpty()) {
        try {
          val decoded = Json.decodeFromString<Map<String, String>>(json)
          applyStringMap(context, decoded)
          Log.d(
            TAG,
            "using cached remote strings (lang=%s, url=%s)".format(
              locale,
              desiredSourceUrl
            )
          )
        } catch (e: SerializationException) {
          Log.e(
            TAG,
            "failed to use cached remote strings (lang=%s, url=%s)".format(
              locale,
              desiredSourceUrl
            ), e
          )
          // After a decode failure the map is cleared, but the cache check below still runs.
          applyStringMap(context, mapOf())
        }
        val cache = get<HttpClient>().plugin(HttpCache)
        // An HTTP cache with no entry for this URL triggers a background refetch, even though
        // saved strings were just applied.
        if (cache.privateStorage.findByUrl(Url(buildTranslationUrl(locale))).isEmpty()) {
          Log.d(TAG, "cache is stale (lang=%s, url=%s)".format(locale, desiredSourceUrl))
          scheduleFetch(context, locale)
        } else {
          Log.d(TAG, "cache is up to date (lang=%s, url=%s)".format(locale, desiredSourceUrl))
        }
      } else {
        applyStringMap(context, mapOf())
        Log.d(
          TAG,
          "no cached strings found (lang=%s, url=%s)".format(
            locale,
            desiredSourceUrl
          )
        )
        scheduleFetch(context, locale)
      }
      // The first load for a locale returns false, because the fetch it scheduled completes later.
      return !strings.isEmpty()
    }

    /**
     * Replaces the current string map and broadcasts ACTION_STRINGS_CHANGED.
     */
    private fun applyStringMap(context: Context, map: Map<String, String>) {
      synchronized(this) { strings = map }
      // The broadcast is sent after the swap, so receivers read the new map.
      context.sendBroadcast(Intent(ACTION_STRINGS_CHANGED))
    }

    /**
     * Schedules a work request to fetch the latest translations.
     */
    private fun scheduleFetch(context: Context, locale: String?) {
      // The locale travels as input data under "locale" and is read back in doWork.
      val work = OneTimeWorkRequest.Builder(StringService::class.java)
        .setInputData(Data.Builder().putString("locale", locale).build()).build()
      WorkManager.getInstance(context).enqueue(work)
    }

    internal suspend fun fetchServerStrings(worker: StringService, locale: String?): Boolean {
      val url = buildTranslationUrl(locale)
      Log.d(TAG, "fetching remote strings (lang=%s, url=%s)".format(locale, url))
      // The Koin-provided client is the same one whose HttpCache loadFromPreference inspects, so
      // this request is what fills that cache.
      val resp = worker.get<HttpClient>().prepareGet(url).execute()
      if (resp.status.isSuccess()) {
        try {
          val map = resp.body<Map<String, String>>()
          synchronized(this) {
            applyStringMap(worker.applicationContext, map)
            Log.d(TAG, "fetched remote strings (lang=%s, url=%s)".format(locale, url))
            // cacheStrings serializes the strings field, so it must run after applyStringMap.
            // Holding the lock keeps both steps together.
            cacheStrings(worker.applicationContext, locale)
          }
          return true
        } catch (e: SerializationException) {
          Log.w(TAG, e)
          return false
        }
      } else {
        Log.e(
          TAG,
          "error fetching remote strings (lang=%s, url=%s)".format(locale, url),
          Throwable(resp.status.description)
        )
        return false
      }
    }

    private fun buildTranslationUrl(locale: String?): String = "${HttpClientHelper.getServerUrl()}/hbx/translations.json?lang=$locale"

    private fun cacheStrings(context: Context, locale: String?) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("strings_json_" + locale, Json.encodeToString(strings))
        .putString("strings_source", buildTranslationUrl(locale))
        .commit()
    }
  }

  /**
   * Blocks the worker thread until the fetch finishes. A false result becomes Result.failure,
   * which WorkManager does not retry.
   */
  override fun doWork(): Result = runBlocking {
    if (fetchServerStrings(this@StringService, this@StringService.inputData.getString("locale"))) {
      Result.success()
    } else {
      Result.failure()
    }
  }
}
