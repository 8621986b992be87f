package fi.lanrovia.hbx.api.hal.data.filter;

import org.joda.time.DateTime;

/**
 * A "start-interval" term: media starting from start (inclusive) to end (exclusive), both in epoch
 * milliseconds, joined by a single space, e.g. "0 86400000".
 */
public class IntervalTerm implements Term {

    public static final String TYPE = MediaQueryFilter.START_INTERVAL;

    public final String term;

    public IntervalTerm(long start, long end) {
        this.term = start + " " + end;
    }

    public static IntervalTerm of(long start, long end) {
        return new IntervalTerm(start, end);
    }

    public static IntervalTerm of(DateTime start, DateTime end) {
        return new IntervalTerm(start.getMillis(), end.getMillis());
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
