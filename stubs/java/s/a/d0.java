package s.a;

import kotlinx.coroutines.CoroutineScope;

/** Stand-in for the shortened {@code kotlinx.coroutines.CoroutineScope}: the real interface under this name. */
public interface d0 extends CoroutineScope {
}
