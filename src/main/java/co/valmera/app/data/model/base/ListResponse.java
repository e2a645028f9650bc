/*
 * Each call without data builds a fresh empty list, so adding to it changes nothing stored. count
 * is read from the reply, not from the list's size.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** A list reply of the server: the records in "data" and how many there are. */
public class ListResponse<T> {
    @SerializedName("data")
    private ArrayList<T> data;
    private int count;

    /** The records; an absent list reads as empty. */
    public ArrayList<T> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public int getCount() {
        return count;
    }
}
