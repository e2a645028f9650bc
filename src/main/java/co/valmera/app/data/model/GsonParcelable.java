/*
 * Parcels any subclass as one JSON string: writeToParcel serializes the object's runtime class
 * with one Gson shared by every subclass. The CREATOR a subclass builds with creator reads that
 * string back into the class it was given. Every non-transient field travels, selection flags
 * included.
 */
package co.valmera.app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/** Models that travel in intents: parcelled as their JSON, the same form the server sends. */
public abstract class GsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }

    public static <T> Creator<T> creator(Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                // Array.newInstance makes an array whose runtime type really is T[], which the
                // unchecked cast relies on.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
