package fi.lanrovia.hbx.api.client.datasource;

import com.theoryinpractise.halbuilder.api.Link;

import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter;

/**
 * A listing fragment whose current query can be narrowed by a search: the activity copies the
 * filter, adds the search terms and posts it to the query link.
 */
public interface SearchableRRFragment {
    MediaQueryFilter getFilter();

    Link getQueryLink();
}
