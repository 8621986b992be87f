/*
 * Builds a category filter term from a collection or an array of category terms. Both constructors
 * join them through ChannelTerm's shared joiner, and the static of methods only wrap the
 * constructors.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import java.util.Collection;

/**
 * A "category" term: category terms (e.g. "ct-7") joined by single spaces, as addCategoriesTerm
 * writes them.
 */
public class CategoryTerm implements Term {

    public static final String TYPE = MediaQueryFilter.CATEGORY;

    public final String term;

    public CategoryTerm(Collection<String> terms) {
        // The terms are joined in the collection's iteration order, so [ct-1, ct-7] gives "ct-1
        // ct-7".
        this.term = ChannelTerm.joiner.join(terms);
    }

    public CategoryTerm(String[] terms) {
        // The array form joins in array order.
        this.term = ChannelTerm.joiner.join(terms);
    }

    public static CategoryTerm of(Collection<String> categories) {
        return new CategoryTerm(categories);
    }

    public static CategoryTerm of(String[] categories) {
        return new CategoryTerm(categories);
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
