/*
 * Rating filter term; its single constant, when added to a query, gives type rating and term
 * explicit.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Preconditions;

public enum RatingTerm implements Term {

	EXPLICIT("explicit");
	public final String term;

	RatingTerm( String term ) {
		this.term = Preconditions.checkNotNull(term);
	}

	public String getType() {
		return "rating";
	}

	public String getTerm() {
		return term;
	}
} // enum end
