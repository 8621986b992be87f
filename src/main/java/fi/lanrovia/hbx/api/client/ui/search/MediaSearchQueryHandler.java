package fi.lanrovia.hbx.api.client.ui.search;

/**
 * A screen that runs a media search for a submitted query.
 */
public interface MediaSearchQueryHandler {
    void doSearchQuery(String query);
}
