package q.c.h0;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Stand-in for RxJava 2's shortened {@code io.reactivex.schedulers.Schedulers}: {@code b()} is {@code io()}. */
public final class a {
    private a() {
    }

    public static Scheduler b() {
        return Schedulers.io();
    }
}
