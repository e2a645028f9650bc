package co.valmera.app.di.module;

import dagger.Module;

/** Binds each screen's ViewModel class to its provider, for ViewModelFactory. */
@Module
public abstract class ViewModelModule {
}
