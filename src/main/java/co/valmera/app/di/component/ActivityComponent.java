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

    void inject(CheckUserActivity activity);

    void inject(OtpActivity activity);

    void inject(SignUpActivityV2 activity);

    void inject(AfterTutorSignupActivity activity);

    void inject(DeepLinkActivity activity);

    // The homes, their tabs and the screens they open (A03).
    void inject(co.valmera.app.ui.tutor.home.HomeActivity activity);

    void inject(co.valmera.app.ui.student.home.StudentHomeActivity activity);

    void inject(co.valmera.app.ui.common.dynamicscreen.DynamicScreenActivity activity);

    void inject(co.valmera.app.ui.common.chatV2.options.CategoryActivity activity);

    void inject(co.valmera.app.ui.common.surveymonkey.SMSurveyActivity activity);

    void inject(co.valmera.app.ui.tutor.signups.SignUpsActivity activity);

    void inject(co.valmera.app.ui.parent.linkstudent.SearchStudentActivity activity);

    void inject(co.valmera.app.ui.common.freeresources.FreeResourcesActivity activity);

    void inject(co.valmera.app.ui.common.home.HomeFragment fragment);

    void inject(co.valmera.app.ui.student.home.batcheslist.BatchesFragment fragment);

    void inject(co.valmera.app.ui.common.store.StoreFragment fragment);

    void inject(co.valmera.app.ui.common.profile.ProfileFragment fragment);

    void inject(co.valmera.app.ui.common.profile.details.DetailsFragment fragment);

    void inject(co.valmera.app.ui.common.profile.settings.SettingsFragment fragment);

    void inject(co.valmera.app.ui.common.settings.SettingsActivity activity);

    void inject(co.valmera.app.ui.common.splash.KSplashActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity activity);

    void inject(co.valmera.app.ui.common.loginV2.OtpFragment fragment);

    // Batches, timetable, tutor reports and batch details (A04, A05).
    void inject(co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.CreateBatchActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.batchinfo.BatchInfoFragment fragment);

    void inject(co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.selectitem.SelectActivity activity);

    void inject(co.valmera.app.ui.tutor.createbatch.selectstudents.SelectStudentsFragment fragment);

    void inject(co.valmera.app.ui.tutor.createclass.CreateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.createclass.UpdateClassActivity activity);

    void inject(co.valmera.app.ui.tutor.batchTimings.BatchTimingActivity activity);

    void inject(co.valmera.app.ui.tutor.home.timetable.list.TimeTableFragment fragment);

    void inject(co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity activity);

    void inject(co.valmera.app.ui.tutor.home.dashboard.DashboardFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity activity);

    void inject(co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.overview.OverviewFragment fragment);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.BatchSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.batchTabsSettings.BatchTabsSettingsActivity activity);

    void inject(co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity activity);
}
