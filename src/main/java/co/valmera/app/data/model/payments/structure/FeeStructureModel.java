/*
 * Response envelope for the structures list, read from the JSON key data. The list is null when
 * that key is missing.
 */
package co.valmera.app.data.model.payments.structure;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A tutor's fee structures, as the server lists them. */
public class FeeStructureModel {
    @SerializedName("data")
    private ArrayList<FeeStructure> structures;

    public ArrayList<FeeStructure> getStructures() {
        return structures;
    }
}
