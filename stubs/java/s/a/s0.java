package s.a;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/** Stand-in for the shortened {@code kotlinx.coroutines.Dispatchers}: {@code b()} is {@code Dispatchers.Main}. */
public final class s0 {
    private s0() {
    }

    public static MainCoroutineDispatcher b() {
        return Dispatchers.getMain();
    }
}
