package m.r.a.z;

/** Stand-in for Survicate's {@code UserTrait}: one key and value about the signed-in user. */
public class a {
    private final String key;
    private final String value;

    public a(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

    /** Stand-in for Survicate's {@code UserTrait.UserId}. */
    public static class a_2 extends a {
        public a_2(String userId) {
            super("user_id", userId);
        }
    }
}
