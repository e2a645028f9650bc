/*
 * Category is read-only, with no setters: its fields come only from the store_categories reply of
 * ApiHelper.getStoreCategories and getStoreSubCategories. CategoryList wraps such a list in a
 * final field built in the app. It keeps whatever list it was given, including null.
 */
package co.valmera.app.data.model.videostore.categories;

import java.util.ArrayList;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** The store's categories of a home tab (its "tabCategoryId"), each with the link it opens. */
public class GetCategoryResponseModel {

    public static class Category {
        private int id;
        private String name;
        private DeeplinkModel deeplink;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }

    public static class CategoryList {
        private final ArrayList<Category> categoryList;

        public CategoryList(ArrayList<Category> categoryList) {
            this.categoryList = categoryList;
        }

        public ArrayList<Category> getCategoryList() {
            return categoryList;
        }
    }
}
