/*
 * Record-subscription filter term with one constant, which gives type record-subscription and term
 * favorite when added to a query.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

public enum  RecordSubscriptionTerm implements Term {

	FAVORITE("favorite");
	public static final String TYPE = "record-subscription";
	public final String term;

	RecordSubscriptionTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	@Override
	public String getType() {
		return TYPE;
	}

} // enum end
