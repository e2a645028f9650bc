package co.valmera.app.data.model.base;

import co.valmera.app.data.model.GsonParcelable;

/** A test: its id and name. */
public class TestBaseModel extends GsonParcelable {
    public static final Creator<TestBaseModel> CREATOR = creator(TestBaseModel.class);

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
