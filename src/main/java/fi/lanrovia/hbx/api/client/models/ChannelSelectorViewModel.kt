/*
 * Holds the channel list for a channel picker and exposes it filtered by a search query or a
 * chosen category. At construction, a coroutine collects the repository's channel list for the
 * given mode into channelMediaListFlow and resets the selection to that list's first entry.
 * channelFlow recombines the list with the query and category state flows whenever any of them
 * changes. The setters only write those state flows.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.getChannelListFlow
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale

class ChannelSelectorViewModel(val app: Application, mode: ChannelMode) : AndroidViewModel(app), KoinComponent {
    private val channelRepository: Lazy<ChannelMediaRepository> = inject<ChannelMediaRepository>()
    private val selectedChannelFlow: MutableStateFlow<ChannelMedia?> = MutableStateFlow(null)

    companion object {
        val TAG: String = ChannelSelectorViewModel::class.java.simpleName
    }

    private val queryFilterFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    private val channelMediaListFlow: MutableStateFlow<List<ChannelMedia>> = MutableStateFlow(listOf())
    /**
     * Created once on first use with localized text, and added only in RECORDINGS mode.
     */
    private val allChannel = lazy {ChannelMedia(StringService.getText(app, R.string.general_channel_all))
    }
    /**
     * Fetched from the repository on the first read and cached, so later reads return the same
     * list.
     */
    private val channelCategoriesLazy = lazy { channelRepository.value.getChannelCategoryList() }
    private val categoryFilterFlow: MutableStateFlow<ChannelCategory?> = MutableStateFlow(null)

    /**
     * Example: with category "News" selected and query "News", the category's own list is emitted.
     * Typing "new" makes the title differ, so the full list is filtered by spreadCharSearch
     * instead. distinctUntilChanged drops results equal to the previous one.
     */
    val channelFlow = combineTransform(channelMediaListFlow.asStateFlow(), queryFilterFlow.asStateFlow(), categoryFilterFlow.asStateFlow()) { list, queryFilter, categoryFilter ->
        val catListFilter = categoryFilter?.channelMediaList

        // The category list is used only while the category title equals the query; otherwise the list is searched
        emit(
            (if (categoryFilterFlow.value?.title != queryFilterFlow.value) {
                null
            } else {
                // If the category has no channel list, the elvis falls back to searching the full
                // list.
                catListFilter
            }) ?: list.filter{ ch -> queryFilter == null || spreadCharSearch(ch.name.lowercase(Locale.ROOT), queryFilter.lowercase(
                Locale.ROOT)) })
    }.distinctUntilChanged().flowOn(Dispatchers.Main)

    // Looks for the characters of q in s in order, each after the position of the previous match
    private fun spreadCharSearch(s: String, q: String): Boolean {
        // An empty query matches every string, which also ends the recursion once every query
        // character has been matched.
        if(q.isEmpty())
            return true

        val ch:Char = q.first()
        var idx:Int = -1

        // Taking the earliest occurrence leaves the longest remainder for the rest of the query,
        // so no possible match is missed.
        for(i in s.indices) {
            if(s[i]==ch) {
                idx = i
                break
            }
        }

        return if(idx!=-1) {
            // The substring starts after the match, so the next character is searched from
            // the following position. For example, "ac" in "abc" finds a at 0, then c within "bc".
            spreadCharSearch(s.substring(idx + 1), q.drop(1))
        } else {
            // Example: "ca" in "abc" finds c at 2, but the remainder "" has no a.
            false
        }
    }

    val channelCategories: List<ChannelCategory> get() = channelCategoriesLazy.value

    val currentChannelFlow: StateFlow<ChannelMedia?> = selectedChannelFlow.asStateFlow()
    val categoryFilter: ChannelCategory? get() = categoryFilterFlow.value
    val queryFilter: String? get() = queryFilterFlow.value

    init {
        // collectLatest abandons handling of an older list when a newer one arrives, and
        // viewModelScope stops collection when the ViewModel is cleared.
        viewModelScope.launch {
            channelRepository.value.getChannelListFlow(mode).collectLatest { x ->
                val allChannelList = when(mode) {
                    ChannelMode.RECORDINGS -> listOf(allChannel.value) + x
                    else -> x
                }
                channelMediaListFlow.value = allChannelList
                // Every new list resets the selection to its first entry, which is the "all" entry
                // in RECORDINGS mode, or null for an empty list.
                selectedChannelFlow.value = allChannelList.firstOrNull()
            }
        }
    }

    /**
     * Clearing both filters makes channelFlow emit the whole unfiltered list.
     */
    fun resetQueryFilter() {
        queryFilterFlow.value = null
        categoryFilterFlow.value = null
    }
    /**
     * The category's list is only used while the query equals its title, so setting a category
     * alone does not change the result.
     */
    fun setCategoryFilter(catFilter: ChannelCategory) {
        categoryFilterFlow.value = catFilter
    }

    fun setQueryFilter(query: String) {
        queryFilterFlow.value = query
    }

    fun setSelectedChannel(channel: ChannelMedia?) {
        selectedChannelFlow.value = channel
    }
}
