/*
 * Handles Firebase Cloud Messaging pushes and token changes. If a data message's JSON "data" field
 * has action "play-media", its "content" URL goes to a playback delegate that onCreate picks for
 * TV or phone. A notification payload becomes a system notification that opens MainActivity. A new
 * token is kept in a field and a device lookup task starts. When that lookup's HAL result offers
 * the notification-token link, onAsyncHALContentTaskDone sends the token there with
 * PutDeviceTokenTask. The service acts as the callbacks for the lookup task and the PUT task.
 */
package fi.lanrovia.hbx.api.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.tv.AndroidTvPlaybackStarterDelegate
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import fi.lanrovia.naszawizja.R

import java.io.IOException
import java.util.TreeMap

import kotlinx.coroutines.runBlocking

class LanroviaFirebaseMessagingService : FirebaseMessagingService(), AsyncHALContentTaskBaseCallbacks {

    /**
     * Set by onNewToken and read when the device lookup finishes; while it is null, nothing is
     * sent.
     */
    private var token: String? = null

    /**
     * Starts playback for "play-media" data messages and shows a notification
     * when the message carries a notification payload.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.from!!
        if (remoteMessage.data.isNotEmpty() && remoteMessage.data.containsKey("data")) {
            try {
                // Parses the JSON text of the "data" entry; parse errors from Jackson are
                // IOExceptions and are logged below.
                val res = MAPPER.readValue(remoteMessage.data["data"] as String, Map::class.java)
                // Convert to strictly String typed map
                val data : Map<String, String> = res.filterKeys { it is String }.filterValues { it is String } as Map<String, String>
                // The filtering above drops entries whose key or value is not a string, so a
                // numeric or nested "content" gives the Link a null href.
                if (data["action"] != null && data["action"] == "play-media")
                    // runBlocking holds this callback's thread until the delegate's suspend call
                    // returns; with no delegate yet, playback is skipped.
                    runBlocking {
                        playbackStarter?.createPlaybackIntent(
                            Link(
                                "content",
                                data["content"]
                            )
                        )
                    }
            } catch (e: IOException) {
                Log.w(TAG, "Failed to read data", e)
            }
        }

        // Checked independently of the data part, so one message can both start playback and show
        // a notification.
        if (remoteMessage.notification != null) {
            val messageBody = remoteMessage.notification!!.body
            // Create an explicit intent for an Activity in your app
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_ONE_SHOT lets the intent be sent once; FLAG_IMMUTABLE stops other apps from
            // filling in its extras.
            val pendingIntent = PendingIntent.getActivity(
                this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )
            val channelId = "fi.lanrovia.naszawizja"
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder =
                NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.icon_device)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose ID already exists updates at most its name and
                // description, so the light and lock screen settings come from the first call.
                val channel =
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
                channel.lightColor = Color.BLUE
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(channel)
            }
            // A fixed ID makes each new notification replace the previous one instead of stacking.
            val notificationId = 0 /* ID of notification */
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }

    /**
     * Stores the new token and looks up this device on the main thread so the token can be registered.
     *
     * @param token The new token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        this.token = token

        // Starts the lookup from the main thread; the GET runs on the thread pool, and this class
        // handles its result under R.id.async_task_get_device.
        Handler(Looper.getMainLooper()).post {
            var getTask = GetDeviceTask(this)
            getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getString(R.string.service_url_devices))
        }
    }

    override val callbackContext: Context
        get() = this.applicationContext

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // A missing body returns false. Every other result returns true, including task IDs other
        // than the device lookup, such as the token PUT.
        val rra = response.body ?: return false
        when (taskID) {
            R.id.async_task_get_device -> {
                // The token is sent only when the device representation offers this link, whose
                // href becomes the PUT target.
                if (rra.getLinkByRel(getString(R.string.xrtv_notification_token)) != null) {
                    if (token != null) {
                        val putTask = PutDeviceTokenTask(this)
                        val hm = TreeMap<String, String>()
                        hm["token"] = token!!
                        var tokenString: String? = null
                        try {
                            // Serialises the map to a JSON object with one "token" field, which
                            // becomes the PUT body passed as the second task parameter.
                            tokenString = JsonHelper.objectMapper.writeValueAsString(hm)
                            putTask.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                *arrayOf(rra.getLinkByRel(getString(R.string.xrtv_notification_token)).getHref(), tokenString)
                            )
                        } catch (e: JsonProcessingException) {
                            Log.e(TAG, e.message, e)
                        }
                    }
                }
            }
        }
        return true
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
    }

    /**
     * Null until onCreate picks a delegate; until then onMessageReceived skips playback.
     */
    var playbackStarter: PlaybackStarterDelegateBase? = null

    override fun onCreate() {
        super.onCreate()
        // TV devices get the TV delegate; both delegates are built on the application context.
        playbackStarter = if (AndroidTvUtil.isTVDevice(applicationContext)) {
            AndroidTvPlaybackStarterDelegate(this@LanroviaFirebaseMessagingService.applicationContext)
        } else {
            PlaybackStarterDelegate(this@LanroviaFirebaseMessagingService.applicationContext)
        }
    }

    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
    }

    companion object {

        val TAG: String = LanroviaFirebaseMessagingService::class.java.name
        const val channelName = "Service message!"
        /**
         * One parser is shared by every incoming data payload.
         */
        private val MAPPER = ObjectMapper()
    }
}
