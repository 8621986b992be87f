/*
 * A filter term with the single value TV; both its term and its type come from MediaQueryFilter
 * constants (TV and CHANNEL_TYPE).
 */
package fi.lanrovia.hbx.api.hal.data.filter;

public enum ChannelTypeTerm implements Term {

	TV(MediaQueryFilter.TV);

	public static final String TYPE = MediaQueryFilter.CHANNEL_TYPE;

	public final String term;

	ChannelTypeTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public String getType() {
		return TYPE;
	}

} // enum end
