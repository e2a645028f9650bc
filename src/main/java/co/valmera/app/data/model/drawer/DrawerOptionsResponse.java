package co.valmera.app.data.model.drawer;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** GET drawer_options: the entries for the user's type, in stored order. */
public class DrawerOptionsResponse {
    @SerializedName("data")
    private ArrayList<DrawerOptionsModel> options;

    public ArrayList<DrawerOptionsModel> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<DrawerOptionsModel> options) {
        this.options = options;
    }
}
