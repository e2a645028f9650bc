/*
 * Reads "data" as T, which Gson can fill only when given the full ItemResponse<T> type.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;

/** A one-record reply of the server: the record in "data". */
public class ItemResponse<T> {
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
