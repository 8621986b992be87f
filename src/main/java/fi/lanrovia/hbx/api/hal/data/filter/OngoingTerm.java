/*
 * Builds an ongoing filter term that holds one instant as decimal epoch milliseconds. The DateTime
 * factory and now both convert through getMillis.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import org.joda.time.DateTime;

/**
 * An "ongoing" term: media running at the given time, in epoch milliseconds.
 */
public class OngoingTerm implements Term {

    public static final String TYPE = "ongoing";

    public final String term;

    public OngoingTerm(long time) {
        this.term = String.valueOf(time);
    }

    public static OngoingTerm of(DateTime time) {
        return new OngoingTerm(time.getMillis());
    }

    public static OngoingTerm now() {
        // The clock is read when this is called, so the term keeps the instant it was built, not
        // the instant the query runs.
        return of(new DateTime());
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
