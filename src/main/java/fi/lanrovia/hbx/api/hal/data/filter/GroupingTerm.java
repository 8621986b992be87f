/*
 * Fixed grouping terms reported under type "group"; toString joins type and term with a colon, so
 * SEASON prints "group:season".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

public enum GroupingTerm implements Term {
    SERIES("series"),
    SEASON("season"),
    TITLE("title");

    public static final String TYPE = "group";

    public final String term;

    GroupingTerm(String term) {
        this.term = term;
    }

    @Override
    public String getTerm() {
        return this.term;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public String toString() {
        return "" + getType() + ':' + getTerm();
    }

}
