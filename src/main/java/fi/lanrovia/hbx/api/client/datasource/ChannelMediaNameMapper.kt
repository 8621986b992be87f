/*
 * Maps a ChannelMedia to its possibly null name.
 */
package fi.lanrovia.hbx.api.client.datasource

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

val channelMediaNameMapper: (ChannelMedia) -> String? = { it.name }
