/*
 * Media category made from a HAL representation or a bare name, with a channel media list that
 * starts empty.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class ChannelCategory : MediaCategory {
    constructor(channelCategoryItem: ReadableRepresentation) : super(channelCategoryItem) {

    }

    constructor(name: String) : super(name) {

    }

    var channelMediaList = emptyList<ChannelMedia>()
}
