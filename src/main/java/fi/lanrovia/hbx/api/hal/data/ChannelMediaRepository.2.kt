package fi.lanrovia.hbx.api.hal.data

import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

/**
 * Keeps only categories that have at least one channel; the order of the rest is unchanged.
 */
fun List<ChannelCategory>.filterEmptyCategories() = this.filter { category ->
    category.channelMediaList.isNotEmpty()
}

/**
 * Keeps only channels whose access status is PLAYABLE; every other status is dropped.
 */
fun List<ChannelMedia>.playableOnDevice() = this.filter { channel ->
    channel.playbackAccessStatus == ChannelMedia.PlaybackAccessStatus.PLAYABLE
}
