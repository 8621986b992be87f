/*
 * Builds a media search query as a list of term maps, each holding a type and a term and sometimes
 * a logic value, plus ordered request parameters such as page, limit and view. toString serializes
 * the query with Jackson: the terms go under query.terms and the parameters sit at the top level
 * of the JSON object. Constructors can seed the terms from another filter, a raw map, a term list
 * or a HAL representation's query value. The callbacks constructor also reads the representation's
 * options. Category and provider choices are parsed inline when they are embedded; otherwise an
 * AsyncHALContentTask fetches them and fills categories or providers when it finishes. The
 * name-based category setters add terms only once categories is filled, and setTitleTerm acts only
 * when optionNames lists a title option.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.theoryinpractise.halbuilder.api.Link;
import com.theoryinpractise.halbuilder.api.ReadableRepresentation;

import fi.lanrovia.hbx.api.hal.JsonHelper;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory;
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask;
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase;
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment;
import fi.lanrovia.naszawizja.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import collections.ListSorter;

import org.joda.time.DateTime;

import comparators.TermOrderComparator;

/**
 * Builds a media query out of terms and request parameters; {@link #toString()} serializes it as JSON.
 */
@SuppressWarnings( "unused" )
public class MediaQueryFilter
{

	/**
	 * String constants for term types, the term-map keys (TYPE, TERM, LOGIC), the accepted logic
	 * values and the parameter names that appear in the serialized query.
	 */
	public static final String PLAYER  = "player";
	public static final String CATEGORY = "category";
	public static final String CHANNEL = "channel";
	public static final String CHANNEL_TYPE = "channel-type";
	public static final String RADIO = "radio";
	public static final String TV = "tv";
	public static final String VIEW = "view";
	public static final String ORDER = "order";
	public static final String TYPE = "type";
	public static final String TERM = "term";
	public static final String TERMS = "terms";
	public static final String QUERY = "query";
	public static final String LOGIC = "logic";
	public static final String LOGIC_MUST = "must";
	public static final String LOGIC_MUST_NOT= "must-not";
	public static final String LOGIC_SHOULD = "should";
	public static final String START_INTERVAL = "start-interval";
	public static final String PROFILE = "profile";
	public static final String ACCESS = "access";
	public static final String ACCESS_TERM_SERVICE = "service";
	public static final String ACCESS_TERM_VOD = "vod";
	public static final String ACCESS_TERM_OPEN = "open";
	public static final String PROVIDER = "provider";
	public static final String PAGE = "page";
	public static final String LIMIT = "limit";

	/**
	 * View levels; setView stores each one as its lowercase name in the view parameter.
	 */
	public enum MediaView {
		EXTENDED, FULL, PARTIAL, LINK;
	}


	/**
	 * Terms keep the order they were added in, except that setOrderByTerm can reorder them and
	 * puts its term first. The field is final, but every builder changes the list itself, and
	 * getTerms hands out this same list.
	 */
	public final ArrayList<Map<String, String>> terms;
	public Link queryLink;
	/**
	 * Top-level request parameters, kept in insertion order so the JSON lists them in the order
	 * they were set; setting a key again replaces its value.
	 */
	public LinkedHashMap<String, String> parameters;

	/**
	 * At most one pending load of each kind is tracked; starting a new load cancels the earlier
	 * task of the same kind.
	 */
	public AsyncHALContentTask categoryTask = null;
	public AsyncHALContentTask providerTask = null;

	/**
	 * Null until options are parsed inline or an async load completes; hasCategories and
	 * hasProviders test exactly this null state.
	 */
	public LinkedList<MediaCategory> categories;
	public LinkedList<MediaProvider> providers;
	/**
	 * Names of every option the representation offered, in listed order, filled by
	 * getOptionsFromRR.
	 */
	public LinkedList<String> optionNames;

	public AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks;
	public FragmentActivity activity;

	//
	//======| Parsing |=================================================================================
	//

	public MediaQueryFilter of( String json ) {

		try {

			new ObjectMapper()
					.readValue(json, HashMap.class)
					.toString();

		} catch ( IOException e ) {
			Log.w("MediaQueryFilter", e.getMessage(), e.getCause());
		}

		return new MediaQueryFilter();
	}



	public MediaQueryFilter() {
		terms = new ArrayList<>();
		parameters = new LinkedHashMap<>();
	}

	public MediaQueryFilter( Link queryLink ) {
		terms = new ArrayList<>();
		parameters = new LinkedHashMap<>();
		this.queryLink = queryLink;
	}

	/**
	 * The activity is taken from callbacks only when it is a DataAccessFragment, and it is used to
	 * resolve the query link's relation name.
	 */
	public MediaQueryFilter( @NonNull AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks callbacks,
							 ReadableRepresentation readableRepresentation ) {
		terms = new ArrayList<>();

		if(callbacks instanceof DataAccessFragment){
			activity = ((DataAccessFragment)callbacks).getActivity();
		}

		this.callbacks = callbacks;

		queryLink = readableRepresentation.getLinkByRel(activity.getString(R.string.xrtv_query));

		// getOptionsFromRR also creates parameters and optionNames, which this constructor does
		// not set itself, and it may start async loads that report to callbacks.
		getOptionsFromRR(readableRepresentation);
	}

	/**
	 * The list is copied, so later adds do not change the caller's list, but the term maps
	 * themselves are shared with it.
	 */
	public MediaQueryFilter( List<Map<String, String>> list ) {
		if(list != null) {
			this.terms = new ArrayList<>(list);
		}
		else {
			this.terms = new ArrayList<>();
		}

		this.parameters = new LinkedHashMap<>();
	}

	/**
	 * Reads query.terms from a raw map, such as one parsed from JSON, and copies each term into a
	 * new HashMap so later edits leave the source alone; a null map or one without terms gives an
	 * empty filter.
	 */
	public MediaQueryFilter( Map query ) {
		terms = new ArrayList<>();

		if(query != null && query.containsKey("terms")) {
			List tmpTerms = (List) query.get("terms");
			int i;
			int j = tmpTerms.size();
			for (i = 0; i < j; ++i ) {
				Map term = (Map)tmpTerms.get(i);
				HashMap newTerm = new HashMap<>();
				newTerm.putAll(term);

				terms.add(newTerm);
			}
		}

		this.parameters = new LinkedHashMap<>();
	}

	/**
	 * Reads the representation's query value; when it is absent, the filter starts with no terms.
	 */
	public MediaQueryFilter( @NonNull ReadableRepresentation readableRepresentation ) {
		terms = new ArrayList<>();

		Map query = (Map)readableRepresentation.getValue("query");

		if(query == null){
			this.parameters = new LinkedHashMap<>();
			return;
		}

		List tmpTerms = (List)query.get("terms");

		int i;
		int j = tmpTerms.size();

		for (i = 0; i < j; i++) {
			Map term = (Map)tmpTerms.get(i);
			HashMap newTerm = new HashMap<>();
			newTerm.putAll(term);

			terms.add(newTerm);
		}

		this.parameters = new LinkedHashMap<>();
	}

	/**
	 * The term list is copied, while the term maps and the query link are shared; parameters start
	 * empty, so page, limit and view are not carried over.
	 */
	public MediaQueryFilter( MediaQueryFilter query ) {

		if(query != null) {
			terms = new ArrayList<>(query.getTerms());
			queryLink = query.getQueryLink();
		}

		else {
			terms = new ArrayList<>();
		}

		this.parameters = new LinkedHashMap<>();
	}

	//
	//======| catching result from HTTP request |=============================================================
	//

	public void getOptionsFromRR(ReadableRepresentation readableRepresentation){
		// Resets parameters and optionNames before reading, so any parameters set earlier are
		// dropped; a null representation leaves both empty.
		parameters = new LinkedHashMap<>();
		optionNames = new LinkedList<>();

		if(readableRepresentation == null) return;

		// Each option is a map with a name and either embedded options or a list link relation to
		// fetch them from.
		List<Object> readableOptions = (List)readableRepresentation.getValue("options");

		readableOptions.toString();

		Map optionDataMap;

		String optionName ;
		int i , j = readableOptions.size();
		for (i = 0; i < j ; ++i ) {

			optionDataMap = (Map)readableOptions.get(i);
			optionName = (String)optionDataMap.get("name");

			optionNames.add(optionName);

			switch ( optionName ) {

				// Embedded provider choices are read from the representation's provider-option
				// resources rather than from this map; otherwise the list link is fetched in the
				// background.
				case PROVIDER:

					if( optionDataMap.containsKey("options") )
						parseProviders(readableRepresentation);
					else
						getProviderData(readableRepresentation.getLinkByRel((String)optionDataMap.get("list")));

					break;

				case CATEGORY:

					// Embedded category choices are built straight from the option maps and
					// replace categories; otherwise they are fetched and set when the task
					// finishes.
					if( optionDataMap.containsKey("options") ) {

						List tmpCategoryOptions = (List)optionDataMap.get("options");

						LinkedList<MediaCategory> categories = new LinkedList<>();

						Map categoryDataMap;
						int m, n = tmpCategoryOptions.size();

						for (m = 0; m < n; ++m ) {
							categoryDataMap = (Map)tmpCategoryOptions.get(m);
							categories.add(new MediaCategory(categoryDataMap));
						}

						this.categories = categories;
					}

					else
						getCategoriesData(readableRepresentation.getLinkByRel((String)optionDataMap.get("list")));

					break;

				case ORDER:

					// order options are parsed but not kept
					LinkedList<Pair<Object, Object>> orderOptions = new LinkedList<>();

					List tmpOrderOptions = (List)optionDataMap.get("options");

					Map orderOptionDataMap;
					int k, l = tmpOrderOptions.size();
					for ( k = 0; k < l; ++k ) {
						orderOptionDataMap = (Map)tmpOrderOptions.get(k);
						orderOptions.add(new Pair<>(orderOptionDataMap.get("label"), orderOptionDataMap.get("value")));
					}

					break;

				// Any other option is only recorded in optionNames.
				default:
					break;
			}
		}
	}


	/**
	 * Fetches up to 300 categories in the background on the thread pool; any earlier category task
	 * is cancelled first.
	 */
	public void getCategoriesData(Link options) {

		if( categoryTask != null)
			categoryTask.cancel(true);

		categoryTask = new AsyncHALContentTask(callbacks, R.id.async_task_load_category_options) {

			@Override
			public final void onPostExecute( Void aVoid ) {

				// Categories come from the media-item embedded resources and replace any earlier
				// list; when no representation is available, categories stay as they were.
				if(getTaskRR() != null) {
					List<? extends ReadableRepresentation> tmpCategories =
							getTaskRR().getResourcesByRel(getContext().getString(R.string.xrtv_media_item));
					if( tmpCategories != null) {
						MediaQueryFilter.this.setMediaCategoryOptionsRR(tmpCategories);
					}
				}

				super.onPostExecute(aVoid);
			}
		};

		// The limit is appended with an ampersand, so the href must already carry a query part for
		// it to form a valid parameter.
		categoryTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				options.getHref().concat("&limit=300"));
	}

	/**
	 * Works like getCategoriesData, but also requests the full view and passes the result to
	 * parseProviders.
	 */
	public void getProviderData(Link options) {

		if( providerTask != null)
			providerTask.cancel(true);

		providerTask = new AsyncHALContentTask(callbacks, R.id.async_task_load_provider_options) {

			@Override
			public final void onPostExecute( Void aVoid ) {

				if(getTaskRR() != null) {
					MediaQueryFilter.this.parseProviders(getTaskRR());
				}

				super.onPostExecute(aVoid);
			}
		};

		providerTask.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				options.getHref().concat("&limit=300").concat("&view=full"));
	}



	//
	//======| ui quickaccess items |===================================================================
	//

	public boolean hasCategories(){
		// True once categories have been parsed or loaded, even if the list is empty.
		return categories != null;
	}

	public boolean hasProviders(){
		return providers != null;
	}

	//
	//======| filter-in-process |================================================================================
	//

	public String getTerm(String termName) {

		int i;
		// Returns the TERM of the first entry whose TYPE equals termName, or null if there is
		// none; each entry is expected to carry a TYPE.
		int j = terms.size();

		for (i = 0; i < j; i++) {
			if(terms.get(i).get(TYPE).equals(termName)){
				return terms.get(i).get(TERM);
			}
		}

		return null;
	}

	public List<Map<String, String>> getTerms(){
		return terms;
	}

	/**
	 * Same lookup as getTerm, but it compares from the argument's side, so entries without a TYPE
	 * are skipped.
	 */
	public String getValueForTerm(String term) {

		for (Map<String, String> item : terms) {
			if(term.equals(item.get(TYPE))){
				return item.get(TERM);
			}

		}

		return null;
	}

	public boolean hasTerm(String termName) {

		int i;
		int j = terms.size();

		for (i = 0; i < j; i++) {
			if(terms.get(i).get(TYPE).equals(termName)){
				return true;
			}
		}

		return false;
	}


	public boolean hasTerms() {

		return !terms.isEmpty();
	}


	//
	//======| Query term builders |===========================================================
	//

	public MediaQueryFilter addCategoriesTerm(Collection<MediaCategory> categories) {

		return addCategoriesTerm(categories, null);
	}

	public MediaQueryFilter addCategoriesTerm(Collection<MediaCategory> categories, Logic logic) {

		if (categories == null || categories.size() == 0) return this;

		// The categories' datalist terms are joined with spaces. They are then appended to every
		// category term whose LOGIC matches; two null logic values count as a match. A new term is
		// added only when no existing term matches. Example: an existing term 'a' with no logic,
		// plus categories b and c, becomes 'a b c'.
		Map<String, String> term = null;
		String ids = "";

		for (MediaCategory category : categories) {
			if(ids.isEmpty())
			{
				ids = category.getDatalistTerm();
			}
			else {
				ids = ids.concat(" ").concat(category.getDatalistTerm());
			}

		}

		for (Map<String, String> i : terms) {
			if (i.get(TYPE).equals(CATEGORY) && com.google.common.base.Objects.equal(i.get(LOGIC), logic == null ? null : logic.toString())) {
				i.put(TERM, i.get(TERM).concat(" ").concat(ids));
				term = i;
			}
		}

		if (term == null) {
			term = new LinkedHashMap<>();
			term.put(TYPE, CATEGORY);
			term.put(TERM, ids);

			terms.add(term);
		}

		// A merged term already has this logic, so only a newly created term gains it here.
		if (logic != null) {
			term.put(LOGIC, logic.toString());
		}

		return this;
	}


	/**
	 * Appends the profile's term to the first existing profile term, separated by a space, or
	 * creates a profile term if none exists. Example: an existing 'x' plus profile term 'y'
	 * becomes 'x y'.
	 */
	public MediaQueryFilter addProfile(MediaProfileTerm profileFrag) {

		int i;
		int j = terms.size();

		String profile = "";
		Map<String, String> topProperty = null;

		for (i = 0; i < j; i++) {

			if (terms.get(i).get(TYPE).equals(PROFILE)) {

				profile = terms.get(i).get(TERM) + " ";
				topProperty = terms.get(i);

				break;

			}
		}

		if (topProperty == null) {

			topProperty = new LinkedHashMap<>();
			topProperty.put(TYPE, PROFILE);
			terms.add(topProperty);
		}

		profile = profile + profileFrag.getTerm();
		topProperty.put(TERM, profile);

		return this;
	}


	/**
	 * Sets or adds first order by filter
	 */

	public MediaQueryFilter setOrderByTerm(String orderFrag) {

		// A null orderFrag leaves the terms untouched.
		Map<String, String> topProperty = new LinkedHashMap<>();

		if (orderFrag != null) {
			topProperty.put(TYPE, ORDER);
			topProperty.put(TERM, orderFrag);

		// On API 24 and above, the existing terms are first sorted with TermOrderComparator; on
		// older versions they keep their order. In both cases the new order term goes to index 0,
		// and earlier order terms stay in the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			ListSorter.<Map<String, String>>sort(terms, new TermOrderComparator());
		}

			terms.add(0, topProperty);
		}

		return this;

	}

	/**
	 * Overwrites the TERM of every existing profile term, where addProfile would append instead; a
	 * new profile term is added only when none exists.
	 */
	public MediaQueryFilter setProfile(MediaProfileTerm profileFrag) {

		int i;
		int j = terms.size();

		String profile = "";
		Map<String, String> topProperty = null;

		for (i = 0; i < j; i++) {

			if (terms.get(i).get(TYPE).equals(PROFILE)) {
				profile = profileFrag.getTerm();
				topProperty = terms.get(i);
				topProperty.put(TERM, profile);
			}
		}

		if (topProperty == null) {

			topProperty = new LinkedHashMap<>();
			topProperty.put(TYPE, PROFILE);
			profile = profileFrag.getTerm();
			topProperty.put(TERM, profile);

			terms.add(topProperty);
		}

		return this;
	}

	public MediaQueryFilter addProvidersTerm(Collection<MediaProvider> providers) {


		if (providers == null || providers.size() == 0) return this;

		// A new provider term with must logic is added on every call; unlike addCategoriesTerm, it
		// never merges into an existing provider term.
		Map<String, String> termItem = new LinkedHashMap<>();
		String ids = "";

		for (MediaProvider provider : providers) {
			if(ids.isEmpty())
			{
				ids = provider.getDatalistTerm();
			}
			else {
				ids = ids.concat(" ").concat(provider.getDatalistTerm());
			}

		}

		termItem.put(TYPE, PROVIDER);
		termItem.put(TERM, ids);
		termItem.put(LOGIC, LOGIC_MUST);

		terms.add(termItem);


		return this;
	}


	/**
	 * An absent optional adds nothing.
	 */
	public MediaQueryFilter addTerm(Optional<? extends Term> filter) {

		if (!filter.isPresent()) {
			return this;
		}

		return addTerm(filter.get());
	}


	public MediaQueryFilter addTerm(Optional<? extends Term> filter, Logic logic) {

		if (!filter.isPresent()) {
			return this;
		}

		return addTerm(filter.get(), logic);
	}


	/**
	 * Adds an immutable entry holding only TYPE and TERM. A null term fails the precondition with
	 * a NullPointerException, and Guava's ImmutableMap also rejects a null type.
	 */
	public MediaQueryFilter addTerm(Term filter) {

		if (filter == null) {
			return this;
		}

		Preconditions.checkNotNull(filter.getTerm());

		terms.add(ImmutableMap.of(
				TYPE, filter.getType(),
				TERM, filter.getTerm()));

		return this;
	}

	/**
	 * Same as the previous overload with LOGIC added; logic must be non-null, and so must its
	 * getLogic value, because ImmutableMap rejects null values.
	 */
	public MediaQueryFilter addTerm(Term filter, Logic logic) {

		if (filter == null) {
			return this;
		}

		Preconditions.checkNotNull(filter.getTerm());

		terms.add(ImmutableMap.of(
				TYPE, filter.getType(),
				TERM, filter.getTerm(),
				LOGIC, logic.getLogic()));

		return this;

	}

	public MediaQueryFilter setPage(int pageNum) {

		// Pages start at 1; a value of zero or below throws IllegalArgumentException.
		Preconditions.checkArgument(pageNum > 0);
		parameters.put("page", String.valueOf(pageNum));

		return this;
	}

	public MediaQueryFilter setLimit(int limit) {
		parameters.put("limit", String.valueOf(limit));
		return this;
	}

	/**
	 * defaultLogic must be exactly should, or checkLogic throws IllegalStateException.
	 */
	public MediaQueryFilter setPlayerTerm(@NonNull String playername, String defaultLogic) {
		checkLogic(defaultLogic, LOGIC_SHOULD);

		Map<String, String> term = new LinkedHashMap<>();

		term.put(TYPE, PLAYER);
		term.put(TERM, playername);
		term.put(LOGIC,defaultLogic);

		terms.add(term);

		return this;
	}

	public void setAccessTerm(@NonNull String accessType, String logic) {
		// logic must be should or must-not.
		checkLogic(logic, LOGIC_SHOULD, LOGIC_MUST_NOT);

		Map<String, String> accessTerm = new LinkedHashMap<>();

		accessTerm.put(TYPE, ACCESS);
		accessTerm.put(TERM, accessType);
		accessTerm.put(LOGIC, logic);

		terms.add(accessTerm);

	}

	/**
	 * Adds a category term for the first loaded category whose name equals categoryName and
	 * reports whether one matched; it returns false while categories is null.
	 */
	public boolean setCategoryTermByName(String categoryName) {

		if(categories == null){
			return false;
		}

		for (MediaCategory c : categories) {

			if(c.getName().equals(categoryName)){
				addCategoriesTerm(Collections.<MediaCategory>singletonList(c));
				return true;
			}
		}

		return false;

	}

	public ImmutableSet<MediaCategory> setCategoryTermsByName(Collection<String> orgCategoryNames ) {

		ImmutableSet.Builder<MediaCategory> builder = ImmutableSet.builder();
		// The names are copied into a set, which drops duplicates and leaves the caller's
		// collection unchanged.
		Set<String> categoryNames = new HashSet<>(orgCategoryNames);
		Optional<MediaCategory> add;
		Optional<String> rem;

		if(categories == null){
			return builder.build();
		}


		// Each name matches at most one category. Matches are collected in the order of categories
		// and added through a single addCategoriesTerm call. Example: names {A, X} against loaded
		// categories A and B give {A}, and X is ignored.
		for (MediaCategory c : categories) {

			// Stops early once every name has been matched.
			if(categoryNames.size() == 0){
				break;
			}

			add = Optional.<MediaCategory>absent();
			rem = Optional.<String>absent();
			for ( String name : categoryNames ) {
				if (c.getName().equals(name)) {
					add = Optional.of(c);
					rem = Optional.of(name);
					break;
				}

			}

			if(add.isPresent())
				builder.add(add.get());
			if(rem.isPresent())
				categoryNames.remove(rem.get());

		}

		ImmutableSet<MediaCategory> set = builder.build();

		// When nothing matched, no term is added and an empty set is returned.
		if(set.size() > 0){
			addCategoriesTerm(set);
		}

		return set;
	}

	public ImmutableSet<MediaCategory> setCategoryTermsByName(String[] categoryNames ) {

		return setCategoryTermsByName(ImmutableSet.copyOf(categoryNames));
	}

	/**
	 * The interval runs from the start of the given day to the start of the next day, in the
	 * DateTime's own zone, as epoch milliseconds. The limit is set to 300 and the view to partial.
	 */
	public void setDayFilter( DateTime day ) {


		DateTime plusOne = day.plusDays(1);

		addTerm(IntervalTerm.of(
				day.withTimeAtStartOfDay().getMillis(),
				plusOne.withTimeAtStartOfDay().getMillis()
		));


		setLimit(300);

		setView(MediaView.PARTIAL);
	}

	public void setTwoWeekFilter() {

		DateTime today = new DateTime();
		DateTime weekFromNow = new DateTime().plusDays(14);



		// The end is the start of the day 15 days ahead, so the range covers today and the
		// following 14 days.
		addTerm(IntervalTerm.of(
				today.withTimeAtStartOfDay().getMillis(),
				weekFromNow.plusDays(1).withTimeAtStartOfDay().getMillis()
		));


		setLimit(300);

		setView(MediaView.PARTIAL);
	}

	public void setTodayFilter() {

		DateTime today = new DateTime();
		DateTime tommorow = today.plusDays(1);

		addTerm(IntervalTerm.of(
				today.withTimeAtStartOfDay().getMillis(),
				tommorow.withTimeAtStartOfDay().getMillis()
		));


		// The PROGRAM profile goes through addProfile, so an existing profile term is extended,
		// not replaced.
		addProfile(MediaProfileTerm.PROGRAM);

		setLimit(300);

		setView(MediaView.PARTIAL);
	}

	/**
	 * Joins the ids with spaces into one new channel term; an empty list adds a term whose value
	 * is an empty string.
	 */
	public void setChannelStringsTerm( @NonNull List<String> channelIds ) {

		Map<String, String> termChannel = new LinkedHashMap<>();

		String ids = "";

		for (String channel : channelIds) {

			if(ids.isEmpty())
			{
				ids = channel;
			}

			else {
				ids = ids.concat(" ").concat(channel);
			}

		}

		termChannel.put(TYPE, CHANNEL);
		termChannel.put(TERM, ids);

		terms.add(termChannel);


	}

	/**
	 * Same joining as setChannelStringsTerm, using each channel's getChannelTerm value.
	 */
	public void setChannelObjectsTerm(@NonNull List<ChannelMedia> channels ) {


		Map<String, String> termChannel = new LinkedHashMap<>();

		String ids = "";

		for (ChannelMedia channel : channels) {

			if(ids.isEmpty())
			{
				ids = channel.getChannelTerm();
			}

			else {
				ids = ids.concat(" ").concat(channel.getChannelTerm());
			}

		}

		termChannel.put(TYPE, CHANNEL);
		termChannel.put(TERM, ids);

		terms.add(termChannel);

	}


	public void setChannelObjectListFilter(List<ChannelMedia> channels ) {

		setChannelObjectsTerm(channels);

		setLimit(300);

		setView(MediaView.PARTIAL);
	}

	public void setTitleTerm( @NonNull String title, String logic ) {

		// logic is checked first, so an invalid value throws even when no term would be added.
		checkLogic(logic, LOGIC_SHOULD);

		// A title term is added only when the parsed options included one named title.
		if(optionNames == null || !optionNames.contains("title")){
			return;
		}

		Map<String, String> titleTerm = new LinkedHashMap<>();

		titleTerm.put(TYPE, "title");
		titleTerm.put(TERM, title);
		titleTerm.put(LOGIC, logic);

		terms.add(titleTerm);

	}

	public MediaQueryFilter setChannelTypeTerm( @NonNull String channelType, String defaultLogic ) {
		// logic must be must or must-not.
		checkLogic(defaultLogic, LOGIC_MUST, LOGIC_MUST_NOT);

		Map<String, String> term = new LinkedHashMap<>();

		term.put(TYPE, CHANNEL_TYPE);
		term.put(TERM, channelType);
		term.put(LOGIC,defaultLogic);

		terms.add(term);

		return this;
	}

	public MediaQueryFilter setView(MediaView viewType) {

		String title = "";

		// A null viewType makes the switch throw NullPointerException.
		switch (viewType){

			case PARTIAL:
				title = "partial";
				break;
			case EXTENDED:
				title = "extended";
				break;
			case FULL:
				title = "full";
				break;
			case LINK:
				title = "link";
				break;
		}

		parameters.put("view", title);

		return this;
	}

	public Link getQueryLink() {
		return this.queryLink;
	}

	public MediaQueryFilter setQueryLink(Link queryLink) {
		this.queryLink = queryLink;
		return this;
	}

	/**
	 * Replaces categories with one MediaCategory per resource, in the same order.
	 */
	public void setMediaCategoryOptionsRR( @NonNull List<? extends ReadableRepresentation> options ) {

		int i, j = options.size();

		LinkedList<MediaCategory> categories = new LinkedList<>();

		for (i = 0; i < j; i++) {
			categories.add(new MediaCategory(options.get(i)));
		}

		this.categories = categories;
	}

	public final void parseProviders(@NonNull ReadableRepresentation providerObject){

		int i, j;
		// Providers come from the xrtv:provider-option resources and replace any earlier list.
		List<? extends ReadableRepresentation> tmpProviders = providerObject.getResourcesByRel("xrtv:provider-option");

		LinkedList<MediaProvider> tmpProviderObjects = new LinkedList<>();

		for (i = 0, j = tmpProviders.size(); i < j; i++ ) {

			tmpProviderObjects.add(new MediaProvider(tmpProviders.get(i)));
		}

		this.providers = tmpProviderObjects;

	}

	@Override
	public String toString() {

		// Example output:
		// {"query":{"terms":[{"type":"category","term":"a"}]},"limit":"300","view":"partial"}. The
		// query key comes first because it is put first into a LinkedHashMap; the parameters
		// follow in the order they were set.
		Map<String, Object> tempMap = new LinkedHashMap<>();

		HashMap<String, Object> boxMap = new HashMap<>();

		boxMap.put("terms", terms);

		tempMap.put("query", boxMap);

		tempMap.putAll(parameters);

		com.fasterxml.jackson.databind.ObjectMapper mapper = JsonHelper.INSTANCE.getObjectMapper();

		String string = null;
		try {

			// Returns null when Jackson cannot serialize the map.
			string = mapper.writeValueAsString(tempMap);
		} catch (com.fasterxml.jackson.core.JsonProcessingException e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Throws IllegalStateException listing the allowed values unless logic equals one of them; a
	 * null logic fails unless null is among the allowed values.
	 */
	public static void checkLogic(String logic, @NonNull String... expects){

		if(!Arrays.asList(expects).contains(logic)){
			throw new IllegalStateException("Valid logic is: ".concat(
					Arrays.toString(expects)
			));
		}

	}

} // class end
