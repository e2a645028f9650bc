package s.a;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** Stand-in for the shortened {@code kotlinx.coroutines.CoroutineScopeKt}: {@code a} is {@code cancel}. */
public final class e0 {
    private e0() {
    }

    public static void a(CoroutineScope scope, CancellationException cause) {
        CoroutineScopeKt.cancel(scope, cause);
    }
}
