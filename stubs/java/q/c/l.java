package q.c;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/** Stand-in for RxJava 2's shortened {@code io.reactivex.Observable}: its static {@code timer}, handing on to the real one. */
public final class l {
    private l() {
    }

    public static Observable<Long> timer(long delay, TimeUnit unit) {
        return Observable.timer(delay, unit);
    }
}
