/*
 * Immutable id-and-name pair used for every recipient-filter option. It is Serializable for Java
 * serialization, and it has no equals, so lists compare instances by identity.
 */
package co.valmera.app.data.model.chatV2.filters;

import java.io.Serializable;

/** One choice of a recipient filter (a user type, a batch, a course, app downloads): its id and name. */
public class UserType implements Serializable {
    private int id;
    private String name;

    public UserType(int id, String name) {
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
