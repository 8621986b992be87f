package fi.lanrovia.hbx.api.hal.data

import android.content.Context
import android.content.Intent
import android.util.Log
import app.cast.KoinScopeResolver

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

/**
 * Gateway to run EPG schedule updates. Each call builds a command intent and
 * forwards it to the [ProgramLoader].
 */
class EPGService : KoinComponent {

    companion object : KoinComponent {

        val TAG = "EPGService"

        /**
         * The loader is called directly, not through startService, so the intent's target
         * component only labels the request. The loader comes from the root scope.
         */
        fun forwardToLoader(intent: Intent) {
            KoinScopeResolver.scopeFor(this)
                .get<ProgramLoader>(ProgramLoader::class)
                    .onStartCommand(intent)
        }

        /*
         * Clears all EPG data.
         */
        fun runClearAllData(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            // The command travels as the enum ordinal, so ServiceCommand entries must keep their
            // order.
            intent.putExtra("command", ProgramLoader.ServiceCommand.CLEAR.ordinal)
            forwardToLoader(intent)
        }

        /*
         * Clears all program data.
         */
        fun runClearAllProgramData(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.CLEAR_PROGRAMS.ordinal)
            forwardToLoader(intent)
        }

        /*
         * Cancels all running tasks.
         */
        fun runCancelAllTasks(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.CANCEL.ordinal)
            forwardToLoader(intent)
        }

        /*
         * Fetches channel and program data for two weeks.
         */
        fun runFetchChannelAndProgramData(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra(
                "command",
                ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_TWO_WEEKS.ordinal
            )
            forwardToLoader(intent)
        }

        /*
         * Updates the programs identified by the given resource links.
         */
        fun runFetchProgramData(context: Context, resourceList: ArrayList<String>) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.UPDATE_PROGRAMS.ordinal)
            intent.putExtra("self", resourceList)
            forwardToLoader(intent)
        }

        /*
         * Updates the program identified by the given resource link.
         */
        fun runFetchProgramData(context: Context, self: String) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.UPDATE_PROGRAMS.ordinal)
            // A one-element list under "self" lets the loader read this request the same way as
            // the list overload.
            val list = ArrayList<String>(1)
            list.add(self)
            intent.putStringArrayListExtra("self", list)
            forwardToLoader(intent)
        }

        /*
         * Fetches the programs which are on now.
         */
        fun runFetchProgramsNowData(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
            forwardToLoader(intent)
        }

        /*
         * Fetches today's EPG schedule.
         */
        fun runFetchProgramsTodayData(context: Context) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra(
                "command",
                ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_TODAY.ordinal
            )
            forwardToLoader(intent)
        }

        /*
         * Fetches the programs which are on now for the given channel ids.
         */
        fun runFetchProgramsNowByChannelIdStringListData(
            context: Context,
            channelList: List<String>
        ) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
            // Copies into a fresh ArrayList; later changes to the caller's list do not reach the
            // intent.
            intent.putExtra("channel_list", ArrayList(channelList))
            forwardToLoader(intent)
        }

        /*
         * Fetches the programs which are on now for the given channels.
         */
        fun runFetchProgramsNowByChannelListData(
            context: Context,
            channelList: List<ChannelMedia>
        ) {
            // Goes through the validating path with no reference time, offset 0 and limit 2. An
            // empty channel list is therefore only logged and never sent, unlike the DateTime
            // overload below.
            runFetchOngoingPrograms(context, channelList, null , 0, 2)
        }

        /*
         * Fetches the programs which are on at the reference time for the given channels.
         */
        fun runFetchProgramsNowByChannelListData(
            context: Context,
            channelList: List<ChannelMedia>,
            time: DateTime
        ) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
            intent.putExtra("channel_list", ArrayList(channelList.map { it.channelId }))
            // Epoch milliseconds; the loader receives a Long, not a DateTime.
            intent.putExtra("date", time.millis)
            forwardToLoader(intent)
        }

        /*
         * Fetches EPG schedule for the given channels starting from the reference date.
         */
        fun runFetchByChannelListAndTime(
            context: Context,
            channelList: List<ChannelMedia>,
            date: DateTime
        ) {
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra(
                "command",
                ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST.ordinal
            )
            intent.putExtra("date", date.millis)
            intent.putExtra("channel_list", ArrayList(channelList.map { it.channelId }))
            forwardToLoader(intent)
        }

        /*
         * Fetches ongoing programs for the given channels; the time is optional and
         * offset and limit select the programs around it.
         */
        fun runFetchOngoingPrograms(context: Context, channels: List<ChannelMedia>, time: DateTime?, offset: Int, limit: Int) {
            // Rejects an empty channel list, a negative offset or a limit below 1 with a warning,
            // and forwards nothing.
            if (channels.isEmpty() || (offset < 0) || (limit < 1)) {
                Log.w(TAG, "runFetchOngoingPrograms called with invalid arguments")
                return
            }
            val intent = Intent(context, EPGService::class.java)
            intent.putExtra("command", ProgramLoader.ServiceCommand.FETCH_PROGRAMS_FOR_NOW.ordinal)
            intent.putExtra("channel_list", ArrayList(channels.map { it.channelId }))

            // With no time the "date" key is left out entirely rather than given a placeholder
            // value.
            if (null != time) {
                intent.putExtra("date", time.millis)
            }

            // Offset and limit are always sent, even though only the date is optional.
            intent.putExtra("offset", offset)
            intent.putExtra("limit", limit)

            forwardToLoader(intent)
        }
    }
}
