/*
 * Boolean operators for combining filter terms, each tied to its wire string; fromString maps a
 * string back to its constant.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

public enum Logic {

    SHOULD("should"),
    MUST("must"),
    MUST_NOT("must-not");

    public final String value;

    Logic(final String value) {
        this.value = value;
    }

    public static Optional<Logic> fromString(final String value) {
        // A null value throws NullPointerException because a string switch dereferences it;
        // unknown strings give absent.
        switch (value) {
            case "should":
                return Optional.of(SHOULD);
            case "must":
                return Optional.of(MUST);
            case "must-not":
                return Optional.of(MUST_NOT);
            default:
                return Optional.absent();
        }
    }

    public String getLogic() {
        return this.value;
    }

    @Override
    public String toString()
    {
        return getLogic();
    }

}
