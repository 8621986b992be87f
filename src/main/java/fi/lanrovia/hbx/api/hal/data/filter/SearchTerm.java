package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * A "search" term: free text as the user typed it.
 */
public class SearchTerm implements Term {

    public static final String TYPE = "search";

    public final String term;

    public SearchTerm(String term) {
        this.term = term;
    }

    public static SearchTerm of(String query) {
        return new SearchTerm(query);
    }

    @Override
    public String getTerm() {
        return this.term;
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
