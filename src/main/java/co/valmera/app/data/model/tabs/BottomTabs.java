package co.valmera.app.data.model.tabs;

import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;

/** One bottom tab of a home, as the server's home_tabs records give it: the screen it shows and its icons. */
public class BottomTabs {
    private String screen;
    private String name;
    private String query;
    private String imageUrl;
    private String selectedImageUrl;
    private int isNew;
    private String isHighlighted;
    /** The home tab's fixed header; the first tab that has one gives it to the home. */
    private FixedModel fixed;

    public String getScreen() {
        return screen;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSelectedImageUrl() {
        return selectedImageUrl;
    }

    public int isNew() {
        return isNew;
    }

    public String isHighlighted() {
        return isHighlighted;
    }

    public FixedModel getFixed() {
        return fixed;
    }
}
