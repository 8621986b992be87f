/*
 * Sort orders used as query terms of type order, each carrying the exact string sent as its term.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

public enum OrderTerm implements Term {

	LATEST("latest"),
	POPULARITY("popularity"),
	TITLE("title"),
	OLDEST("oldest"),
	SERIES("series"),
	MOST_RECORDED("most-recorded");

	public static final String TYPE = "order";

	public final String term;

	OrderTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public String getType() {
		return TYPE;
	}

	/**
	 * Case-insensitive lookup by term string; null or an unknown value returns null instead of
	 * throwing.
	 */
	public static OrderTerm of(String str) {
		if(str == null) return null;

		switch (str.toLowerCase()) {
			case "popularity":
				return OrderTerm.POPULARITY;
			case "latest":
				return OrderTerm.LATEST;
			case "oldest":
				return OrderTerm.OLDEST;
			case "series":
				return OrderTerm.SERIES;
			case "title":
				return OrderTerm.TITLE;
			case "most-recorded":
				return OrderTerm.MOST_RECORDED;
			default:
				return null;
		}

	}

} // enum end
