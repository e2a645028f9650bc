/*
 * Wraps RxJava2CallAdapterFactory so every reactive call Retrofit builds reports its failures as
 * RetrofitException. get lets the inner factory pick and build the adapter, then adapt appends
 * onErrorResumeNext to the stream it returns, routing each error through convert, while items and
 * completion pass through untouched. Return types the inner factory declines are declined here
 * too, so Retrofit moves on to its next factory.
 */
package co.valmera.app.data.network.retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/** RxJava 2 call adapters whose errors are all {@link RetrofitException}. */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
    /**
     * Built with create(), the inner factory runs each call synchronously on the subscribing
     * thread, so callers choose threads with subscribeOn.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        CallAdapter<Object, Object> wrapped = (CallAdapter<Object, Object>) original.get(returnType, annotations, retrofit);
        if (wrapped == null) return null;
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object result = wrapped.adapt(call);
                // The five checks cover the stream types the inner factory produces; anything else
                // is returned without error mapping.
                if (result instanceof Observable) return ((Observable<?>) result).onErrorResumeNext((Throwable e) -> Observable.error(convert(e)));
                if (result instanceof Single) return ((Single<?>) result).onErrorResumeNext((Throwable e) -> Single.error(convert(e)));
                if (result instanceof Maybe) return ((Maybe<?>) result).onErrorResumeNext((Throwable e) -> Maybe.error(convert(e)));
                if (result instanceof Flowable) return ((Flowable<?>) result).onErrorResumeNext((Throwable e) -> Flowable.error(convert(e)));
                if (result instanceof Completable) return ((Completable) result).onErrorResumeNext(e -> Completable.error(convert(e)));
                return result;
            }
        };
    }

    /**
     * RetrofitException is checked first so an error already converted is not wrapped again as
     * UNEXPECTED. A SocketTimeoutException is an IOException and becomes NETWORK, an HttpException
     * such as a 500 becomes HTTP, and anything else, such as a NullPointerException, becomes
     * UNEXPECTED.
     */
    static RetrofitException convert(Throwable throwable) {
        if (throwable instanceof RetrofitException) return (RetrofitException) throwable;
        if (throwable instanceof HttpException) return RetrofitException.httpError(((HttpException) throwable).response());
        if (throwable instanceof IOException) return RetrofitException.networkError((IOException) throwable);
        return RetrofitException.unexpectedError(throwable);
    }
}
