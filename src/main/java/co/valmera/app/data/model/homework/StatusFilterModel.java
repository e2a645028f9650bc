/*
 * A fixed filter choice: both fields are final and set only by the constructor, so one list of
 * these can be shared and reused without any entry changing.
 */
package co.valmera.app.data.model.homework;

/** One choice of the submissions' status filter: its label and the status it keeps (key; null keeps all). */
public class StatusFilterModel {
    private final String name;
    private final String key;

    public StatusFilterModel(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }
}
