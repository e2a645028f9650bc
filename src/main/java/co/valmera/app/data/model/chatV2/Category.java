/*
 * Holds one category read from the server; equals and hashCode use only the id, so two instances
 * with the same id count as one even when their names differ.
 */
package co.valmera.app.data.model.chatV2;

/** An interest a user may pick on the category sheet; two are the same when their ids are. */
public class Category {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares ids only.
        return id;
    }
}
