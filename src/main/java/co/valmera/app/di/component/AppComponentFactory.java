/*
 * Wraps the application component's builder in a small fluent API. create() returns a fresh
 * wrapper holding its own builder, module() passes the ApplicationModule through, and build()
 * returns the finished AppComponent.
 */
package co.valmera.app.di.component;

import co.valmera.app.di.module.ApplicationModule;

/** Builds the application component (the Dagger-generated DaggerAppComponent). */
public final class AppComponentFactory {
    /**
     * Only the static create() is meant to be used, so no instances are made.
     */
    private AppComponentFactory() {
    }

    public static AppComponentBuilder create() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {
        private final DaggerAppComponent.Builder builder = DaggerAppComponent.builder();

        public AppComponentBuilder module(ApplicationModule module) {
            builder.applicationModule(module);
            return this;
        }

        public AppComponent build() {
            return builder.build();
        }
    }
}
