package q.c.a0;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/** Stand-in for RxJava 2's shortened {@code CompositeDisposable} (a final class): hands on to a real one. */
public final class a implements Disposable {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** {@code add}. */
    public boolean b(Disposable disposable) {
        return disposables.add(disposable);
    }

    public void dispose() {
        disposables.dispose();
    }

    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
