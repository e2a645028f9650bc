/*
 * Immutable filter group of a title and its options, reusing UserType as the id-and-name pair for
 * each option.
 */
package co.valmera.app.data.model.chatV2.filters;

import java.util.ArrayList;

/** The app-downloads filter: its title and its choices (downloaded the app or not). */
public class AppDownloads {
    private final String title;
    private final ArrayList<UserType> appDownloadsList;

    /**
     * Keeps the given list itself, so a caller's later changes to it show through the getter.
     */
    public AppDownloads(String title, ArrayList<UserType> appDownloadsList) {
        this.title = title;
        this.appDownloadsList = appDownloadsList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<UserType> getAppDownloadsList() {
        return appDownloadsList;
    }
}
