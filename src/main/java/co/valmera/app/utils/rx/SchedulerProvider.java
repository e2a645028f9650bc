/*
 * Hands out RxJava schedulers from one injectable object: ui is the Android main thread, io a pool
 * for blocking work, and computation a pool bounded by the CPU cores.
 */
package co.valmera.app.utils.rx;

import javax.inject.Inject;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {
    @Inject
    public SchedulerProvider() {
    }

    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    public Scheduler io() {
        return Schedulers.io();
    }

    public Scheduler computation() {
        return Schedulers.computation();
    }
}
