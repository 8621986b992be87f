/*
 * Category levels keyed by the digit strings "0" to "4", reported under type "category-level".
 * fromString turns a digit string back into its level, and toString renders type and term, so
 * GENRE prints "category-level:1".
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import com.google.common.base.Optional;

public enum MediaCategoryLevelTerm implements Term {

    CONTENT_PROVIDER("0"),
    GENRE("1"),
    GENERAL("2"),
    COLLECTION("3"),
    SUB_COLLECTION("4");

    public final String value;

    MediaCategoryLevelTerm(String value) {
        this.value = value;
    }

    public static Optional<MediaCategoryLevelTerm> fromString(final String number) {
        // Null yields absent instead of the NullPointerException a string switch would throw.
        if (number == null)
            return Optional.absent();

        switch (number) {
            case "0":
                return Optional.of(CONTENT_PROVIDER);
            case "1":
                return Optional.of(GENRE);
            case "2":
                return Optional.of(GENERAL);
            case "3":
                return Optional.of(COLLECTION);
            case "4":
                return Optional.of(SUB_COLLECTION);
            // Only exact matches succeed; "5", "01" or " 1" all give absent.
            default:
                return Optional.absent();
        }
    }

    @Override
    public String getTerm() {
        return this.value;
    }

    @Override
    public String getType() {
        return "category-level";
    }

    @Override
    public String toString() {
        return "" + getType() + ':' + getTerm();
    }

}
