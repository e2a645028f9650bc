/*
 * Builds ViewModels for ViewModelProvider from a Dagger map holding one provider per class. Each
 * create call asks the provider, so a new instance comes back unless its binding is scoped, and
 * ViewModelProvider calls create only when its store has no instance yet.
 */
package co.valmera.app.di;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/** Creates the screens' ViewModels from their Dagger providers. */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> providers;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> providers) {
        this.providers = providers;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        Provider<ViewModel> provider = providers.get(modelClass);
        // The lookup is by exact class, so a subclass of a bound ViewModel, or an unbound one,
        // ends here.
        if (provider == null) throw new IllegalArgumentException("No ViewModel bound for " + modelClass);
        return (T) provider.get();
    }
}
