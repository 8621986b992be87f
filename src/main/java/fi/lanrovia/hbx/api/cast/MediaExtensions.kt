/*
 * Builds a Cast SDK MediaInfo for a castable item, and picks the branch by the item's concrete
 * type: live channel, recorded program or video on demand. Each branch fills a MediaMetadata with
 * a title, an optional subtitle and images. It then wraps the given playback URL with a stream
 * type, a content type and the custom data from getCCCustomData. The recording branch also looks
 * up its channel through Koin, to extend the title and to fall back to the channel logo. Any other
 * type throws.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.net.Uri

import com.google.android.displaybitmaps.util.Utils
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.CastCredentials
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.naszawizja.R

import org.json.JSONObject

fun CastableMedia.mapToMediaInfo(context: Context, playbackHref: String, castCredentials: CastCredentials?): MediaInfo {
    when (this) {
        is ChannelMedia -> {
            // Every branch builds its custom data the same way, and a null castCredentials is
            // passed straight to getCCCustomData.
            var customData: JSONObject? = getCCCustomData(castCredentials)
            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, this.title)
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.channelNumber)
            // The small logo wins, and the large one is used only when the small one is null; with
            // neither, no image is added.
            val logoSource = this.channelLogoUri ?: this.channelLogoLargeUri
            if (logoSource != null) {
                val iconUrl: Uri = Uri.parse(logoSource)
                // The height=480 query parameter is appended to the logo URL, and the image is
                // declared as 720 wide by 480 high.
                movieMetadata.addImage(WebImage(iconUrl.buildUpon()
                        .appendQueryParameter("height", "480")
                        .build(), 720, 480))
            }
            // Live channels go out as HLS with STREAM_TYPE_LIVE and no stream duration.
            return MediaInfo.Builder(playbackHref)
                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                    .setContentType("application/x-mpegurl")
                    .setMetadata(movieMetadata)
                    .setCustomData(customData)
                    .build()
        }
        is RecordingProgramMedia -> {
            val resources = context.resources
            var customData: JSONObject? = getCCCustomData(castCredentials)
            val channelService: ChannelMediaRepository = getKoin().get()
            val channel = channelService.getChannelById(this.channelId)
            // A program titled "News" on a channel titled "TV1" gives "News ( TV1 )"; an unknown
            // channel id leaves the bare program title.
            val title = if (channel != null) "${this.title} ( ${channel.title} )" else this.title
            val mMediaMetadata = MediaMetadata()
            mMediaMetadata.putString(MediaMetadata.KEY_TITLE, title)
            if (this.description != null) {
                mMediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, this.description!!)
            }
            // On the hasN() path the first of the configuration's locales is used; otherwise the
            // single locale field is used.
            mMediaMetadata.putDate(MediaMetadata.KEY_BROADCAST_DATE, if (Utils.hasN()) this.mStartTime.toCalendar(resources.configuration.locales.get(0)) else this.mStartTime.toCalendar(resources.configuration.locale))
            // A poster takes priority. The channel logo is used only when there is no poster and
            // the channel was found with a non-null logo URI.
            if (this.posterHref != null) {
                val url = Uri.parse(this.posterHref)
                mMediaMetadata.addImage(WebImage(url))
            } else if (channel?.channelLogoUri != null) {
                val url = Uri.parse(channel.channelLogoUri)
                mMediaMetadata.addImage(WebImage(url.buildUpon()
                        .appendQueryParameter("height", "480")
                        .build(), 720, 480))
            }
            // Recordings are buffered HLS, so the program duration is converted to milliseconds
            // and sent along.
            return MediaInfo.Builder(playbackHref)
                    .setContentType("application/x-mpegurl")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setStreamDuration(this.duration.toStandardDuration().millis)
                    .setMetadata(mMediaMetadata)
                    .setCustomData(customData)
                    .build()
        }
        is VodMedia -> {
            var customData: JSONObject? = getCCCustomData(castCredentials)
            val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
            movieMetadata.putString(MediaMetadata.KEY_TITLE, this.title)
            // The resource boolean is handed to getDescriptionAndPlot, which decides the text; a
            // null result leaves the subtitle unset.
            val description: String? = this.getDescriptionAndPlot(context.resources.getBoolean(R.bool.vod_show_only_description))
            if (description != null) {
                movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, description)
            }
            this.images.forEachIndexed crop@{ idx, m ->
                val image: WebImage
                // Only the first image gets the height=720 parameter and a declared size of 480
                // wide by 720 high. Every later image is added in list order with no size.
                if (idx == 0) {
                    var iconUri = Uri.parse(m.imageLinkHref)
                    iconUri = iconUri.buildUpon().appendQueryParameter("height", "720").build()
                    image = WebImage(iconUri, 480, 720)
                } else {
                    var iconUri = Uri.parse(m.imageLinkHref)
                    image = WebImage(iconUri)
                }
                movieMetadata.addImage(image)
            }
            return MediaInfo.Builder(playbackHref)
                    .setContentType("video/mp4")
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setStreamDuration(this.duration.toStandardDuration().millis)
                    .setMetadata(movieMetadata)
                    .setCustomData(customData)
                    .build()
        }
        else -> throw java.lang.IllegalArgumentException()

    }
}
