/*
 * Shows the settings layout with a logout button. When launched with the PARAM_LOG_OUT extra, it
 * logs out straight away. The presenter is injected and given this activity as its view before any
 * click can reach it, and it is detached on destroy.
 */
package co.valmera.app.ui.common.settings;

import android.os.Bundle;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;
import co.valmera.gca.R;

/**
 * The account settings: logging out. Opened with PARAM_LOG_OUT when the session ended elsewhere,
 * it logs out at once and returns to login.
 */
public class SettingsActivity extends BaseActivity {
    @Inject
    BasePresenter<BaseView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        activityComponent.inject(this);
        presenter.setView(this);
        findViewById(R.id.btn_logout).setOnClickListener(v -> presenter.logoutWithRedirect(false));
        // Only the presence of the extra is checked; its value is ignored.
        if (getIntent().hasExtra("PARAM_LOG_OUT")) presenter.logoutWithRedirect(true);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
