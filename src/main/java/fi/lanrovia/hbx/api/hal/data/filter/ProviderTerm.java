/*
 * Builds a provider filter term from a collection or an array of provider terms. Both constructors
 * join them through ChannelTerm's shared joiner, and the static of methods only wrap the
 * constructors.
 */
package fi.lanrovia.hbx.api.hal.data.filter;

import java.util.Collection;

/**
 * A "provider" term: provider terms (e.g. "pv-7") joined by single spaces, as addProvidersTerm
 * writes them.
 */
public class ProviderTerm implements Term {

    public static final String TYPE = MediaQueryFilter.PROVIDER;

    public final String term;

    public ProviderTerm(Collection<String> terms) {
        // The terms are joined in the collection's iteration order, so [pv-2, pv-7] gives "pv-2
        // pv-7".
        this.term = ChannelTerm.joiner.join(terms);
    }

    public ProviderTerm(String[] terms) {
        // The array form joins in array order.
        this.term = ChannelTerm.joiner.join(terms);
    }

    public static ProviderTerm of(Collection<String> providers) {
        return new ProviderTerm(providers);
    }

    public static ProviderTerm of(String[] providers) {
        return new ProviderTerm(providers);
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
