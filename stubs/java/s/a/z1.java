package s.a;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

/** Stand-in for the shortened {@code kotlinx.coroutines.SupervisorKt}: {@code a(parent)} is {@code SupervisorJob(parent)}. */
public final class z1 {
    private z1() {
    }

    public static CompletableJob a(Job parent) {
        return SupervisorKt.SupervisorJob(parent);
    }
}
