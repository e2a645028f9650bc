/*
 * Only wraps CategoryResponse, the store category that ApiHelper's getAllStoreCategories,
 * getStoreSubCategoriesOf and createStoreCategory parse and that a picker lists as a Selectable.
 * The Selectable methods map id and name onto the item id and label the picker uses. isSelected
 * keeps the user's pick on the object itself, so one instance carries both the server's fields and
 * the screen's state.
 */
package co.valmera.app.data.model.videostore.categories;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.Selectable;

/** A category of the store ("store_categories"; a sub-category has its parentId) with the sub-categories picked in it. */
public class CategoryResponseModel {

    public static class CategoryResponse extends GsonParcelable implements Selectable {
        /**
         * The static CREATOR field that Android's Parcelable protocol reads;
         * creator(CategoryResponse.class) builds it from the class.
         */
        public static final Creator<CategoryResponse> CREATOR = creator(CategoryResponse.class);

        private int id;
        private String name;
        private ArrayList<NameId> subCat;
        private Integer parentId;
        /**
         * Neither constructor sets it, so it starts false and changes only through setIsSelected.
         */
        private boolean isSelected;

        public CategoryResponse() {
        }

        /**
         * For a category built in the app: parentId and subCat stay null, so getParentId reports
         * it as a top-level category.
         */
        public CategoryResponse(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The category a sub-category belongs to; null for a category. */
        public Integer getParentId() {
            return parentId;
        }

        public ArrayList<NameId> getSubCat() {
            return subCat;
        }

        public void setSubCat(ArrayList<NameId> subCat) {
            this.subCat = subCat;
        }

        @Override
        public String getItemId() {
            // The Selectable id is the int as text: id 12 gives "12".
            return String.valueOf(id);
        }

        @Override
        public void setItemId(String itemId) {
            // Parsed back with Integer.parseInt, so "12" sets 12 and a non-numeric id throws
            // NumberFormatException.
            id = Integer.parseInt(itemId);
        }

        @Override
        public String getItemName() {
            return name;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
