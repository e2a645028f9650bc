package m.k.c;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

/**
 * Stand-in for Gson's shortened {@code JsonObject} (a final class): {@code a(key, value)} is
 * addProperty / add. It hands on to a real one and is written (toString, Gson) as that object.
 */
@JsonAdapter(n_2.Writer.class)
public final class n_2 {
    private final JsonObject object = new JsonObject();

    public void a(String key, String value) {
        object.addProperty(key, value);
    }

    public void a(String key, Boolean value) {
        object.addProperty(key, value);
    }

    public void a(String key, Number value) {
        object.addProperty(key, value);
    }

    public void a(String key, JsonElement value) {
        object.add(key, value);
    }

    public void a(String key, i_2 value) {
        object.add(key, value.array());
    }

    @Override
    public String toString() {
        return object.toString();
    }

    static final class Writer implements JsonSerializer<n_2> {
        @Override
        public JsonElement serialize(n_2 src, Type typeOfSrc, JsonSerializationContext context) {
            return src.object;
        }
    }
}
