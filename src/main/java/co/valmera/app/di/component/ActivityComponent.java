package co.valmera.app.di.component;

import co.valmera.app.di.PerActivity;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.di.module.ViewModelModule;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.checkUser.CheckUserActivity;
import co.valmera.app.ui.common.deeplink.DeepLinkActivity;
import co.valmera.app.ui.common.otp.OtpActivity;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import dagger.Component;

/** One per screen, built in BaseActivity on the application component. */
@PerActivity
@Component(dependencies = AppComponent.class, modules = {ActivityModule.class, ViewModelModule.class})
public interface ActivityComponent {
    void inject(BaseActivity activity);

    void inject(co.valmera.app.ui.common.settings.SettingsActivity activity);

    void inject(co.valmera.app.ui.common.splash.KSplashActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.OtpFragment fragment);

    void inject(CheckUserActivity activity);

    void inject(OtpActivity activity);

    void inject(SignUpActivityV2 activity);

    void inject(AfterTutorSignupActivity activity);

    void inject(DeepLinkActivity activity);
}
