package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * A "channel-list" term: LISTED gives the channels the server lists for this device, PERSONAL the
 * user's own channel list.
 */
public enum ChannelListTerm implements Term {

	LISTED("listed"),
	PERSONAL("personal");

	public static final String TYPE = "channel-list";

	public final String term;

	ChannelListTerm( String term ) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public String getType() {
		return TYPE;
	}

} // enum end
