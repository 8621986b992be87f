package fi.lanrovia.hbx.api.hal.data.filter;

/**
 * An "ongoing-limit" term for an ongoing query: per channel, limit programs starting offset
 * programs from the ongoing one, joined by a single space, e.g. "2 0".
 */
public class OngoingLimitTerm implements Term {

    public static final String TYPE = "ongoing-limit";

    public final String term;

    public OngoingLimitTerm(int limit, int offset) {
        this.term = limit + " " + offset;
    }

    public static OngoingLimitTerm of(int limit, int offset) {
        return new OngoingLimitTerm(limit, offset);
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
