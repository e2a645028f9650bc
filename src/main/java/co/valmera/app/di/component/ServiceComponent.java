/*
 * Gives services the same per-activity scope and modules that the screens use, and injects the
 * push, upload and notice-sending services. Callers go through builder(), set both the
 * ActivityModule (built from the service) and the AppComponent, then call build(). App-wide
 * objects such as DataManager are read from the AppComponent, not made again.
 */
package co.valmera.app.di.component;

import co.valmera.app.cloudmessaging.handle.FcmMessagingService;
import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import dagger.Component;
import dagger.Module;
import dagger.Provides;

/** One per service (push handling, uploads), built on the application component like a screen's. */
@PerActivity
@Component(dependencies = AppComponent.class, modules = {ActivityModule.class, ServiceComponent.PresenterModule.class})
public interface ServiceComponent {
    void inject(FcmMessagingService service);

    void inject(AttachmentUploadService service);

    void inject(co.valmera.app.ui.tutor.batchdetails.announcements.sendservice.SendNewNoticeService service);

    // Each call starts a separate builder, so every service gets its own component and its own
    // per-activity objects.
    static ComponentBuilder builder() {
        return new ComponentBuilder();
    }

    /** Builds the Dagger-generated DaggerServiceComponent. */
    final class ComponentBuilder {
        private final DaggerServiceComponent.Builder builder = DaggerServiceComponent.builder();

        public ComponentBuilder module(ActivityModule module) {
            builder.activityModule(module);
            return this;
        }

        /**
         * Required, because the component depends on AppComponent; Dagger's build() throws when a
         * required dependency was never set.
         */
        public ComponentBuilder appComponent(AppComponent appComponent) {
            builder.appComponent(appComponent);
            return this;
        }

        public ServiceComponent build() {
            return builder.build();
        }
    }

    /** The push service's plain presenter (it takes the base calls only). */
    @Module
    final class PresenterModule {
        /**
         * Reuses the BasePresenter<BaseView> binding, so a service that injects the raw
         * BasePresenter type receives that presenter.
         */
        @Provides
        @SuppressWarnings("rawtypes")
        static BasePresenter provideBasePresenter(BasePresenter<BaseView> presenter) {
            return presenter;
        }
    }
}
