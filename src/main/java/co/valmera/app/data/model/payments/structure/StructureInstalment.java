package co.valmera.app.data.model.payments.structure;

import co.valmera.app.data.model.GsonParcelable;

/** One instalment of a fee structure. */
public class StructureInstalment extends GsonParcelable {
    public static final Creator<StructureInstalment> CREATOR = creator(StructureInstalment.class);

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
