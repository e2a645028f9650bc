package q.c.c0;

import io.reactivex.functions.Consumer;

/** Stand-in for RxJava 2's shortened {@code Consumer}: {@code a} is {@code accept}. */
public interface f<T> extends Consumer<T> {
    void a(T t) throws Exception;

    @Override
    default void accept(T t) throws Exception {
        a(t);
    }
}
