/*
 * Declares the singleton application graph built from ApplicationModule. It injects the
 * application object and exposes the data layer, the Rx schedulers, the Application and the
 * session tracker, so that components depending on it can draw on them.
 */
package co.valmera.app.di.component;

import android.app.Application;

import javax.inject.Singleton;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.data.analytics.uxcam.UxCamTracker;
import co.valmera.app.di.module.ApplicationModule;
import co.valmera.app.utils.rx.SchedulerProvider;
import dagger.Component;

/** The application's graph; the activity components read their app-wide objects through it. */
@Singleton
@Component(modules = ApplicationModule.class)
public interface AppComponent {
    void inject(ValmeraApplication application);

    DataManager dataManager();

    SchedulerProvider schedulerProvider();

    Application application();

    UxCamTracker uxCamTracker();
}
