/*
 * Each entry adds one key to the map of ViewModel providers, keyed by the class named in
 * @ViewModelKey. Dagger fails the build when two entries share a key, so each view model class
 * appears once. A view model left out of this module has no entry in the map at all.
 */
package co.valmera.app.di.module;

import androidx.lifecycle.ViewModel;

import co.valmera.app.di.ViewModelKey;
import co.valmera.app.ui.base.BottomSheetViewModel;
import co.valmera.app.ui.base.test.TestViewModel;
import co.valmera.app.ui.common.signup.SignUpViewModel;
import co.valmera.app.ui.common.login.LoginBottomSheetActivityViewModel;
import co.valmera.app.ui.common.login.LoginViewModel;
import co.valmera.app.ui.shared.login.LoginViewModel2;
import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

/** Binds each screen's ViewModel class to its provider, for ViewModelFactory. */
@Module
public abstract class ViewModelModule {
    /**
     * The value comes from how SignUpViewModel itself is injectable; this method only presents it
     * as a ViewModel.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SignUpViewModel.class)
    abstract ViewModel bindSignUpViewModel(SignUpViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(BottomSheetViewModel.class)
    abstract ViewModel bindBottomSheetViewModel(BottomSheetViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TestViewModel.class)
    abstract ViewModel bindTestViewModel(TestViewModel viewModel);

    /**
     * LoginViewModel and LoginViewModel2 are distinct classes in different packages, so they take
     * separate keys and do not clash.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel.class)
    abstract ViewModel loginViewModel(LoginViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel2.class)
    abstract ViewModel loginViewModel2(LoginViewModel2 viewModel);

    /**
     * The entries after this one name their classes fully qualified; the keys are still the
     * classes themselves.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LoginBottomSheetActivityViewModel.class)
    abstract ViewModel loginBottomSheetActivityViewModel(LoginBottomSheetActivityViewModel viewModel);

    // Profiles and account billing (A07): the marketing posters.
    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.tutor.grow.PostersViewModel.class)
    abstract ViewModel postersViewModel(co.valmera.app.ui.tutor.grow.PostersViewModel viewModel);

    // The tutor's batch screen (A05).
    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.tutor.batch.BatchDetailsViewModel.class)
    abstract ViewModel batchDetailsViewModel(co.valmera.app.ui.tutor.batch.BatchDetailsViewModel viewModel);

    // The course store's faculties (A21).
    @Binds
    @IntoMap
    @ViewModelKey(co.valmera.app.ui.modules.videostore.viewmodels.FacultiesViewModel.class)
    abstract ViewModel facultiesViewModel(co.valmera.app.ui.modules.videostore.viewmodels.FacultiesViewModel viewModel);
}
