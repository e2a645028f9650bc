/*
 * The tab title is passed so that one listener can tell which tab's list to filter.
 */
package co.valmera.app.ui.home.search;

/** A home tab that filters its list by the toolbar search: the tab's title and the text typed. */
public interface HomeSearchListener {
    void onSearchQueryChanged(String tabTitle, String query);
}
