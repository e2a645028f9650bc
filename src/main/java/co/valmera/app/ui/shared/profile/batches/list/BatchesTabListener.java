/*
 * Lets a batches tab hear each change of its search text.
 */
package co.valmera.app.ui.shared.profile.batches.list;

/** The host of a profile's batches section: a search text typed for it. */
public interface BatchesTabListener {
    void onQueryUpdated(String query);
}
