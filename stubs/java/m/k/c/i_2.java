package m.k.c;

import com.google.gson.JsonArray;

/** Stand-in for Gson's shortened {@code JsonArray} (a final class): {@code a(number)} is add; hands on to a real one. */
public final class i_2 {
    private final JsonArray array = new JsonArray();

    public void a(Number value) {
        array.add(value);
    }

    public int size() {
        return array.size();
    }

    public JsonArray array() {
        return array;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
