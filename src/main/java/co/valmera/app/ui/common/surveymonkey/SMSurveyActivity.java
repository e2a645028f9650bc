/*
 * Shows the feedback fragment held by the application and ends once the fragment reports a result
 * or an error. onCreate sets the layout, injects and attaches the presenter, then adds the
 * fragment. The success callback sends the intent's hash extra and the chosen screen name to the
 * presenter before finishing.
 */
package co.valmera.app.ui.common.surveymonkey;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;

import m.q.a.e;
import m.q.a.f;

import org.json.JSONObject;

/**
 * Hosts the feedback fragment held by ValmeraApplication and closes itself after either callback
 * below.
 */
public class SMSurveyActivity extends BaseActivity implements BaseView, e {

    @Inject
    public BasePresenter2<BaseView> surveyPresenter;

    /**
     * Defaults to HOME when the launching intent has no screen extra. It is sent with the
     * completion report.
     */
    public String screenName = "HOME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsurvey);

        // The presenter is injected before the fragment is added, so it is in place when the
        // success callback calls it.
        attachPresenter();

        showSurveyFragment();
    }

    public void showSurveyFragment() {
        if (getIntent().hasExtra("PARAM_SURVEY_MONKEY_SCREEN")) {
            this.screenName = getIntent().getStringExtra("PARAM_SURVEY_MONKEY_SCREEN");
        }

        new f();

        try {
            FragmentTransaction lvFragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Adds the one fragment instance that the application holds statically. If the
            // transaction throws, the stack trace is printed and the screen closes.
            lvFragmentTransaction.add(R.id.fragment_container, ValmeraApplication.feedbackFragment, SMFeedbackFragment.r);
            lvFragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void a(JSONObject jsonObject) {
        // getStringExtra gives null when the intent lacks the hash extra, and that null is passed
        // on as it is.
        surveyPresenter.markSurveyCompleted(getIntent().getStringExtra("PARAM_SURVEY_MONKEY_HASH"), screenName);
        finish();
    }

    @Override
    public void a(m.q.a.h.a surveyError) {
        // An error closes the screen without telling the presenter.
        finish();
    }

    public final void attachPresenter() {
        // activityComponent comes from BaseActivity. Injection fills surveyPresenter before
        // setView is called on it.
        activityComponent.inject(this);
        surveyPresenter.setView(this);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
