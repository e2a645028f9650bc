package m.k.c;

import com.google.gson.Gson;

/** Stand-in for Gson's shortened name {@code com.google.gson.Gson} (a final class): {@code a(obj)} is {@code toJson}. */
public final class f {
    private final Gson gson = new Gson();

    public String a(Object src) {
        return gson.toJson(src);
    }

    /** {@code fromJson(json, typeOfT)}. */
    public <T> T a(String json, java.lang.reflect.Type type) {
        return gson.fromJson(json, type);
    }
}
