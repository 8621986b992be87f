/*
 * Builds the tabbed pages for one search: a video-on-demand page, shown only when a resource flag
 * is on, then pages for TV recordings and for upcoming TV programs, each with its own media query
 * filter. The fragments are all made once in init and served by index. Every page must implement
 * SearchResultLoader, because its hit count is read from there to label the tab and to feed the
 * merged count flow.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListFragment
import fi.lanrovia.hbx.api.client.ui.search.SearchResultLoader
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTypeTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import java.util.LinkedList

class SearchPagerAdapter(
	fm : FragmentManager,
	val mContext: Context,
	mQueryUrl: String,
	mSearchString: String,
) : FragmentStatePagerAdapter( fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT ), KoinComponent {
	
	companion object {
		const val LOG_TAG = "SearchPagerAdapter"
	}
	
	val scope = CoroutineScope( Dispatchers.Default )
	val pageEntries = LinkedList<Pair<Int, Fragment>>()
	
	init {
		// When this flag is false the VOD page is left out and the later pages shift down:
		// recordings move from index 1 to 0, and programs from 2 to 1.
		if ( mContext.resources.getBoolean( R.bool.enable_vod_search ) ) {
			// Only this page queries the caller's mQueryUrl and groups by series. The other pages
			// use HttpClientHelper.getMediaQueryUrl and group by title.
			val vodQueryFilter = MediaQueryFilter().setQueryLink(
				Link( null, mQueryUrl )
			).addTerm( MediaProfileTerm.VIDEO_ON_DEMAND )
				.addTerm( SearchTerm.of( mSearchString ) )
				.addTerm( GroupingTerm.SERIES )
				.setView( MediaQueryFilter.MediaView.PARTIAL )

			pageEntries.add(
				Pair(
					R.string.general_movies,
					MediaGridFragment.newInstance(
						R.layout.fragment_movie_search_grid,
						mQueryUrl,
						vodQueryFilter,
						MediaCategoryLevelTerm.GENERAL.getTerm()
					)
				)
			)
		}

		// Recordings page: TV recordings that match the search, grouped by title, newest first.
		val recorderQueryBuilder = MediaQueryFilter()
			.addTerm(MediaProfileTerm.RECORDING)
			.addTerm(SearchTerm.of(mSearchString))
			.addTerm(GroupingTerm.TITLE)
			.addTerm(OrderTerm.LATEST)
			.addTerm(ChannelTypeTerm.TV)
			.setView(MediaQueryFilter.MediaView.PARTIAL)
		pageEntries.add(
			Pair(
				R.string.general_recordings,
				RecordingsListFragment.newInstance(
					HttpClientHelper.getMediaQueryUrl(mContext),
					recorderQueryBuilder,
					R.layout.recordings_fragment_list,
					true,
					false
				)
			)
		)

		// Programs page: TV programs that match the search, oldest first, within a window from the
		// start of today to the same midnight 30 days later. For example, a search made
		// mid-afternoon still covers programs from that day's midnight onward.
		val programQueryBuilder = MediaQueryFilter()
			.addTerm( MediaProfileTerm.PROGRAM )
			.addTerm( GroupingTerm.TITLE )
			.addTerm( OrderTerm.OLDEST )
			.addTerm( SearchTerm.of( mSearchString ) )
			.addTerm( ChannelTypeTerm.TV )
			.addTerm(
				IntervalTerm.of(
					DateTime.now().withTimeAtStartOfDay(),
					DateTime.now().withTimeAtStartOfDay().plusDays( 30 )
				)
			)
			.setView( MediaQueryFilter.MediaView.PARTIAL )
		pageEntries.add(
			Pair(
				R.string.general_programs,
				RecordingsListFragment.newInstance(
					HttpClientHelper.getMediaQueryUrl(mContext),
					programQueryBuilder,
					R.layout.recordings_fragment_list,
					true,
					false
				)
			)
		)

		Log.i(LOG_TAG, "setupFragments: $mSearchString")
	}
	
	override fun destroyItem( container : View, position: Int, obj: Any) {
		super.destroyItem( container, position, obj )
	}
	
	/**
	 * The page list is only filled in init, so the count stays fixed for the adapter's life.
	 */
	override fun getCount() = pageEntries.size
	
	override fun getItem( position: Int ): Fragment {
		// Returns the same fragment instance that was built in init, not a new one.
		return pageEntries[ position ].second
	}
	
	override fun getItemPosition( obj: Any ): Int {
		// A fragment from this adapter reports its list index. Any other object falls back to the
		// superclass answer.
		pageEntries.forEachIndexed { i, it ->
			if ( it.second == obj ) return i
		}
		return super.getItemPosition( obj )
	}

	// Emits (page index, total hit count) pairs from all pages merged together
	val pageHitCountFlow: Flow<Pair<Int, Int>>
		get() = flowOf( *pageEntries.mapIndexed { i, pair -> ( pair.second as SearchResultLoader ).totalHitCountFlow.map { Pair( i, it ) } }
			.toTypedArray() )
			.flattenMerge()
	
	override fun getPageTitle( position: Int ): CharSequence {
		// This cast fails if a page fragment does not implement SearchResultLoader.
		val page = pageEntries[ position ].second as SearchResultLoader
		val hitCount = page.totalHitCountFlow.value
		// The label gets the current hit count when it is above zero. A count of 12 gives "Title
		// (12)", and a count of 0 gives the plain title.
		return StringService.getText( mContext, pageEntries[ position ].first ) + ( if ( hitCount > 0 ) " ($hitCount)" else "" )
	}
	
	override fun instantiateItem( container: ViewGroup, position: Int ): Any {
		// Tags the container with the position being instantiated, so the last tag set is the most
		// recent page.
		container.tag = position
		return super.instantiateItem( container, position )
	}
}
