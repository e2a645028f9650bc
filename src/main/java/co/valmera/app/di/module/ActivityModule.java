/*
 * Supplies the objects of one screen or service: its context, its activity, a fresh
 * CompositeDisposable, the view-model factory, and the base presenter exposed under the
 * BasePresenter2 type.
 */
package co.valmera.app.di.module;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import co.valmera.app.di.ViewModelFactory;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;
import dagger.Module;
import dagger.Provides;
import io.reactivex.disposables.CompositeDisposable;

@Module
public class ActivityModule {
    private final AppCompatActivity activity;
    private final Context context;

    public ActivityModule(AppCompatActivity activity) {
        this.activity = activity;
        // An activity is its own context, so both fields point at the same object.
        this.context = activity;
    }

    /** A service's (push handling, uploads): it has a context and no activity. */
    public ActivityModule(android.app.Service service) {
        this.activity = null;
        this.context = service;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    AppCompatActivity provideActivity() {
        return activity;
    }

    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }

    @Provides
    ViewModelProvider.Factory provideViewModelFactory(ViewModelFactory factory) {
        return factory;
    }

    /** The plain presenter of the screens that need only the base calls (the survey screen). */
    @Provides
    BasePresenter2<BaseView> provideBasePresenter(BasePresenter<BaseView> presenter) {
        return presenter;
    }
}
