package co.valmera.app.data.model.videostore.categories;

/** A sub-category of the store that a course list can be narrowed to. */
public class CategoryResponseModel {

    public static class CategoryResponse {
        private int id;
        private String name;

        public CategoryResponse(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
