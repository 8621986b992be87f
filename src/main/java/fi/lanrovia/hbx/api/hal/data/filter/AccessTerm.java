/*
 * A filter term with the single value VOD; both its term and its type come from MediaQueryFilter
 * constants (ACCESS_TERM_VOD and ACCESS).
 */
package fi.lanrovia.hbx.api.hal.data.filter;

public enum AccessTerm implements Term {

	VOD(MediaQueryFilter.ACCESS_TERM_VOD);

	public static final String TYPE = MediaQueryFilter.ACCESS;

	public final String term;

	AccessTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public String getType() {
		return TYPE;
	}

} // enum end
