/*
 * Usage filter terms: each constant carries a short code, returned as its term under the fixed
 * type usage, so addTerm turns it into a usage entry. toString gives the type:code form, and
 * fromString maps a code back to its constant.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

public enum MediaUsageTerm implements Term {

	PROGRAM("pr"),
	CHANNEL("ch"),
	RECORDING("rc"),

	CATEGORY("ct"),
	VOD("vd");

	public final String term;

	MediaUsageTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public String getType() {
		return "usage";
	}

	public String toString() {
		return getType() + ":" + getTerm();
	}

	/**
	 * Accepts only the bare code, not the type:code form; null or an unknown code gives an absent
	 * result.
	 */
	public static Optional<MediaUsageTerm> fromString( String str ) {
		if (str == null) return Optional.absent();
		MediaUsageTerm result;
		switch (str) {
			case "pr":
				result = MediaUsageTerm.PROGRAM;
				break;
			case "ch":
				result = MediaUsageTerm.CHANNEL;
				break;
			case "rc":
				result = MediaUsageTerm.RECORDING;
				break;
			case "ct":
				result = MediaUsageTerm.CATEGORY;
				break;
			case "vd":
				result = MediaUsageTerm.VOD;
				break;
			default:
				return Optional.absent();
		}
		return Optional.of(result);
	}

} // enum end
