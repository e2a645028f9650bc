/*
 * Gson models for the categories call: the outer object maps the JSON "data" array to the category
 * list, and the nested CategoryResponse pairs such a list with a title and has no serialized-name
 * mapping of its own.
 */
package co.valmera.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** GET categories: the interests a user may pick, with the sheet's title. */
public class CategoryResponseModel {
    /**
     * Gson reads the JSON key "data" into this field; without the annotation it would look for the
     * key "categories".
     */
    @SerializedName("data")
    private ArrayList<Category> categories;

    /**
     * Null when the response carries no "data" key, since Gson leaves absent fields unset.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public static class CategoryResponse {
        private String title;
        private ArrayList<Category> categories;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<Category> getCategories() {
            return categories;
        }

        public void setCategories(ArrayList<Category> categories) {
            this.categories = categories;
        }
    }
}
