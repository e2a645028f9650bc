package co.valmera.app.data.model.tabs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** GET home_tabs: the tabs of the user's home, in stored order. */
public class BottomTabsResponse {
    @SerializedName("data")
    private ArrayList<BottomTabs> tabs;

    public ArrayList<BottomTabs> getTabs() {
        return tabs;
    }
}
