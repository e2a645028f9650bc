/*
 * Base activity for screens with a navigation drawer. It reads the signed-in user's type and
 * details from the presenter that subclasses supply, fills the drawer header and an options list
 * to match that type, and sends header clicks, option picks and shortcut actions on to other
 * screens or to analytics. A subclass must call setupDrawer with its drawer layout, toolbar and
 * drawer view before the drawer can be used; after that, onResume repeats the load, header and
 * options steps through refreshDrawer. The userType field and the four details fields are shared
 * state: loadUserType writes them, and updateHeader and loadUserImage read whichever details field
 * matches the current type.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.data.model.login_signup_otp.GuestLoginDetails;
import co.valmera.app.data.model.login_signup_otp.ParentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.StudentLoginDetails;
import co.valmera.app.data.model.login_signup_otp.TutorLoginDetails;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.parent.linkstudent.SearchStudentActivity;
import co.valmera.app.ui.tutor.feemanagement.PaymentsActivity;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;
import co.valmera.app.utils.RevolveTextView;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.HashMap;

import app.analytics.AnalyticsHelper;
import app.analytics.EventLogger;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.ActivityPresenter;
import co.valmera.app.ui.tutor.home.DrawerView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.Analytics.UserType;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

public abstract class DrawerBaseActivity extends BaseActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Toolbar toolbar;
    /**
     * Set by setupDrawer. Every handler that closes the drawer dereferences this field, so those
     * handlers expect setupDrawer to have run first.
     */
    public DrawerLayout drawerLayout;
    public View drawerView;

    /**
     * loadUserType fills only the field that matches userType. The other details fields are not
     * cleared, so they keep whatever they last held, or null if they were never loaded.
     */
    public TutorLoginDetails tutorDetails;
    public StudentLoginDetails studentDetails;

    public ParentLoginDetails parentDetails;

    public GuestLoginDetails guestDetails;

    /**
     * Replaced by a new adapter on each setupOptions call.
     */
    public DrawerOptionsAdapter optionsAdapter;

    /**
     * These header views are assigned from the drawer layout by DrawerBaseActivity_ViewBinding and
     * set back to null when it unbinds.
     */
    @BindView(R.id.civ_dp)
    public CircularImageView civ_dp;
    @BindView(R.id.ll_change_student)
    public LinearLayout ll_change_student;
    // Used for Parent to show the selected Child
    @BindView(R.id.civ_student_dp)
    public CircularImageView civ_student_dp;
    @BindView(R.id.tv_name)
    public TextView tv_name;
    @BindView(R.id.tv_about_user)
    public TextView tv_about_user;
    @BindView(R.id.rv_drawer_options)
    public RecyclerView rv_drawer_options;
    @BindView(R.id.ll_tutor_pro_info)
    public LinearLayout ll_tutor_pro_info;
    @BindView(R.id.tv_renew_date)
    public TextView tv_renew_date;
    @BindView(R.id.rl_purchase_premium)
    public RelativeLayout rl_purchase_premium;

    @BindView(R.id.rl_share_on_fb)
    public RelativeLayout rl_share_on_fb;

    @BindView(R.id.ll_share_on_fb_hyperlink)
    public LinearLayout ll_share_on_fb_hyperlink;


    /**
     * Derived from the presenter's numeric user type in loadUserType. It is left unchanged when
     * that number matches none of the four types, and while it is null updateHeader and
     * loadUserImage change nothing.
     */
    public UserType userType;
    @BindView(R.id.ll_guest_login)
    public LinearLayout ll_guest_login;
    /**
     * Its click listener is set in updateHeader, and only in the guest branch.
     */
    @BindView(R.id.bt_signUp)
    public Button btSignUp;


    /**
     * Every drawer step reads user, selection and organization data through this call instead of
     * caching it.
     */
    public abstract ActivityPresenter<DrawerView> getPresenter();

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user and rebuilds the header and options each time the activity returns to
        // the foreground, so changes made on other screens show up here.
        refreshDrawer();
    }

    /**
     * When the presenter's revolving-text flag is 1, builds a label from the user's name, cut to
     * its first 9 characters if it is longer than 10, then a colon, then the mobile number, or the
     * email when the mobile is empty. It passes this label to RevolveTextView with animation on;
     * any other flag value only turns the animation off. Example: the 11-character name
     * "Alexandrina" with mobile "98765" gives "Alexandri:98765", while a 10-character name is kept
     * whole.
     */
    public final void updateRevolveUser() {
        String name = "";
        if (getPresenter().getRevolvingTextFlag() == 1) {
            UserBaseModel user = getPresenter().getCurrentUser();
            if (user.getName().length() > 10)
                name = user.getName().substring(0, 9);
            else
                name = user.getName();

            if (getPresenter().getCurrentUser().getMobile().length() > 0)
                name = name + ":" + getPresenter().getCurrentUser().getMobile();
            else
                name = name + ":" + getPresenter().getCurrentUser().getEmail();


            RevolveTextView.Companion.setText(name);
            RevolveTextView.Companion.setAnimationEnabled(true);
        } else {
            RevolveTextView.Companion.setAnimationEnabled(false);
        }
    }


    /**
     * Compares the presenter's stored user-type number with each UserType value in turn and copies
     * the matching details object into its field. The checks exclude each other, so each call
     * refreshes at most one details field, and none if no value matches.
     */
    public final void loadUserType() {
        if (getPresenter().getUserType() == UserType.TUTOR.getValue()) {
            userType = UserType.TUTOR;
            tutorDetails = getPresenter().getTutorDetails();
        } else if (getPresenter().getUserType() == UserType.STUDENT.getValue()) {
            userType = UserType.STUDENT;
            studentDetails = getPresenter().getStudentDetails();
        } else if (getPresenter().getUserType() == UserType.PARENT.getValue()) {
            userType = UserType.PARENT;
            parentDetails = getPresenter().getParentDetails();
        } else if (getPresenter().getUserType() == UserType.GUEST.getValue()) {
            userType = UserType.GUEST;
            guestDetails = getPresenter().getGuestDetails();
        }
    }

    /**
     * Order matters here: updateHeader and setupOptions read userType, so loadUserType has to run
     * first. Unlike setupDrawer, this method does not attach the drawer toggle again, so calling
     * it repeatedly adds no extra drawer listeners.
     */
    public void refreshDrawer() {
        loadUserType();
        updateHeader();
        setupOptions();
        updateRevolveUser();
    }

    @OnClick(R.id.ll_change_student)
    @SuppressWarnings("unused")
    public void onChangeChildClicked() {
        final ArrayList<StudentBaseModel> studentModels = getPresenter().getParentDetails().getChildren();
        // Sets the signed-up flag to 1 on each object in the list the presenter returned, before
        // the list is passed on.
        for (StudentBaseModel studentBaseModel : studentModels) {
            studentBaseModel.setSignedUp(1);
        }

        final DrawerChildrenFragment fragment = new DrawerChildrenFragment();
        Bundle args = new Bundle();
        // The list is handed over as a Parcelable list under the "param_list" key, so the fragment
        // has to read it with that same key.
        args.putParcelableArrayList("param_list", studentModels);
        fragment.setArguments(args);
        fragment.setCallbacks(student -> {
            // When a different child is chosen, this branch starts the login landing screen and
            // does not dismiss the fragment itself.
            if (getPresenter().getSelectedStudentId() != student.getStudentId()) {
                getPresenter().setSelectedStudentId(student.getStudentId());
                startActivity(LoginLandingActivity.Companion.loginIntent(DrawerBaseActivity.this));
            } else {
                fragment.dismiss();
            }

        }, () -> {
            fragment.dismiss();
            openSearchStudent();
        });
        fragment.show(getSupportFragmentManager(), DrawerChildrenFragment.TAG);
    }

    @OnClick({R.id.rl_share_on_fb, R.id.ll_share_on_fb_hyperlink})
    @SuppressWarnings("unused")
    public void onShareToFbClicked() {
        logShareFbClick();
        Analytics.trackEvent(this, "Share On Facebook");
        String storeUrl = getPresenter().getOrganizationDetails().getAppUrl();
        if (TextUtils.isEmpty(storeUrl)) {
            ErrorLogger.openLink(DrawerBaseActivity.this, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        } else {
            ErrorLogger.openLink(DrawerBaseActivity.this, storeUrl);
        }
    }

    @OnClick(R.id.rl_purchase_premium)
    @SuppressWarnings("unused")
    public void onUpgradeProClicked() {
        // Opens the Intercom message composer prefilled with the premium request text, then closes
        // the drawer.
        Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text_new));
        drawerLayout.closeDrawers();
    }

    /**
     * Links the toolbar's drawer icon to drawerLayout, so both fields must be set before this
     * runs. Each call adds one more drawer listener, and setupDrawer is its caller here. On both
     * open and close the options menu is rebuilt and the icon state is synced again; opening also
     * logs an analytics event.
     */
    public final void setupDrawerToggle() {
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);
                invalidateOptionsMenu();
                syncState();
                EventLogger.AnalyticsTracker.trackDrawerOpened(DrawerBaseActivity.this, new HashMap<>());
            }

            @Override
            public void onDrawerClosed(View v) {
                super.onDrawerClosed(v);
                invalidateOptionsMenu();
                syncState();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Turns off nested scrolling for the options list, so the list does not take part in
        // nested scrolling with its parent inside the drawer.
        ViewCompat.setNestedScrollingEnabled(rv_drawer_options, false);


    }

    /**
     * Splits the share event by audience: tutors log one event name, and every other type,
     * including guests and an unset type, logs the other. The analytics manager is initialized
     * with this activity before each log.
     */
    public final void logShareFbClick() {
        if (userType == UserType.TUTOR) {
            AnalyticsManager.getInstance().initialize(this);
            Analytics.logEvent("Share FB Tutor Click");
        } else {
            AnalyticsManager.getInstance().initialize(this);
            Analytics.logEvent("Share FB Student/Parent Click");
        }
    }

    /**
     * Linear search for the child whose id equals the presenter's selected id. A selected id of -1
     * returns null without scanning, and null is also returned when no child matches, so callers
     * have to check for null.
     */
    public final StudentBaseModel findSelectedStudent(ArrayList<StudentBaseModel> studentModels) {
        if (getPresenter().getSelectedStudentId() == -1) {
            return null;
        } else {
            for (StudentBaseModel studentModel : studentModels) {
                if (studentModel.getStudentId() == getPresenter().getSelectedStudentId()) {
                    return studentModel;
                }
            }
            return null;
        }
    }

    public final void openSearchStudent() {
        Intent intent = new Intent(DrawerBaseActivity.this, SearchStudentActivity.class);
        intent.putExtra("param_can_go_back", true);
        startActivity(intent);
    }

    /**
     * A parent opens payments only after linking at least one student; otherwise the parent gets a
     * toast. Every other user type opens payments directly, and tutors also log a click event
     * first.
     */
    public void openPayments() {
        if (getPresenter().isParent()) {
            if (getPresenter().hasLinkedStudents()) {
                Intent intent = new Intent(DrawerBaseActivity.this, PaymentsActivity.class);
                startActivity(intent);
            } else {
                showToast("Please link a student first!!");

            }
        } else {
            if (getPresenter().isTutor()) {
                Analytics.logUserEvent(this,"Payments click tutor");
            }
            Intent intent = new Intent(DrawerBaseActivity.this, PaymentsActivity.class);
            startActivity(intent);
        }
    }

    public void openSignUps() {
        // The click is logged both as a screen event and as a plain event before the sign-ups list
        // opens.
        Analytics.logScreenEvent(DrawerBaseActivity.this,"App downloads Click");
        Analytics.logEvent("App downloads Click");
        startActivity(new Intent(DrawerBaseActivity.this, SignUpsActivity.class).putExtra("PARAM_VIEW_TYPE", 69));
    }

    public void openSmsRecharge() {
        // Only tutors open SMS recharge; for any other user type this method does nothing.
        if (getPresenter().isTutor()) {
            Intent intent = new Intent(DrawerBaseActivity.this, SmsRechargeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Picks the user model for tutor, student or parent. Guests and an unset type leave user null,
     * so nothing is loaded for them. Unlike updateHeader, which uses the image URL stored on the
     * user model, this method reads the URL from the presenter and passes an empty URL when that
     * is empty. The user's name is passed in both cases.
     */
    public void loadUserImage() {
        UserBaseModel user = null;
        if (userType == UserType.TUTOR) {
            user = tutorDetails.getUser();
        } else if (userType == UserType.STUDENT) {
            user = studentDetails.getUser();
        } else if (userType == UserType.PARENT) {
            user = parentDetails.getUser();
        }
        if (user != null) {
            if (!TextUtils.isEmpty(getPresenter().getUserImageUrl())) {
                ImageLoader.loadImage(civ_dp, getPresenter().getUserImageUrl(), user.getName());
            } else {
                ImageLoader.loadImage(civ_dp, "", user.getName());
            }
        }
    }


    /**
     * Fills the header views for the current userType, with one branch per type. The same views
     * are reused across calls, so each branch sets the visibility of the rows it depends on. A
     * view that a branch does not touch keeps the state an earlier call gave it.
     */
    public void updateHeader() {
        // Guests get the hyperlink-style share entry in place of the regular share row. Other
        // types leave both views as they are.
        if (userType == UserType.GUEST) {
            ll_share_on_fb_hyperlink.setVisibility(View.VISIBLE);
            rl_share_on_fb.setVisibility(View.GONE);
        }


        if (userType == UserType.TUTOR) {
            UserBaseModel user = tutorDetails.getUser();
            tv_name.setText(user.getName());
            ImageLoader.loadImage(civ_dp, user.getImageUrl(), user.getName());
            ll_change_student.setVisibility(View.GONE);
            if (TextUtils.isEmpty(user.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(user.getBio());
            }
            // A premium type of "faculty" hides both the pro info and the purchase row. For any
            // other premium type, a premium status of 1 shows the renewal date in the full-month
            // format and hides the purchase row, and any other status shows the purchase row
            // instead.
            if (!tutorDetails.getPremiumType().contentEquals("faculty")) {
                if (tutorDetails.getPremiumStatus() == 1) {
                    ll_tutor_pro_info.setVisibility(View.VISIBLE);
                    tv_renew_date.setText(DateUtils2.formatDate(tutorDetails.getPremiumExpiry(), getString(R.string.date_format_month_full)));
                    rl_purchase_premium.setVisibility(View.GONE);
                } else {
                    ll_tutor_pro_info.setVisibility(View.GONE);
                    rl_purchase_premium.setVisibility(View.VISIBLE);
                }
            } else {
                rl_purchase_premium.setVisibility(View.GONE);
                ll_tutor_pro_info.setVisibility(View.GONE);
            }
        } else if (userType == UserType.STUDENT) {
            UserBaseModel user = studentDetails.getUser();
            tv_name.setText(user.getName());
            ImageLoader.loadImage(civ_dp, user.getImageUrl(), user.getName());
            ll_change_student.setVisibility(View.GONE);
            if (TextUtils.isEmpty(user.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(user.getBio());
            }
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);
        } else if (userType == UserType.PARENT) {
            UserBaseModel user = parentDetails.getUser();
            tv_name.setText(user.getName());
            ImageLoader.loadImage(civ_dp, user.getImageUrl(), user.getName());
            // Parents get the change-student row. The child's photo and the "Currently viewing"
            // text are set only when the selected id matches one of the children; otherwise
            // civ_student_dp and tv_about_user are left unchanged.
            ll_change_student.setVisibility(View.VISIBLE);
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);
            UserBaseModel childUserModel = findSelectedStudent(getPresenter().getParentDetails().getChildren());
            if (childUserModel != null) {
                ImageLoader.loadImage(civ_student_dp, childUserModel.getImageUrl(), childUserModel.getName());
                tv_about_user.setText("Currently viewing " + childUserModel.getName());
            }
        } else if (userType == UserType.GUEST) {
            UserBaseModel user = guestDetails.getUser();
            tv_name.setText(user.getName());
            ImageLoader.loadImage(civ_dp, user.getImageUrl(), user.getName());
            ll_change_student.setVisibility(View.GONE);
            ll_guest_login.setVisibility(View.VISIBLE);
            // The sign-up listener is replaced on every header update. It closes the drawer, then
            // routes a deeplink to the login and registration screen with the parameter level_0
            // under the guest user type.
            btSignUp.setOnClickListener(v -> {
                Analytics.trackEvent(this, "Sign up Click");
                drawerLayout.closeDrawers();
                DeeplinkModel deeplinkModel = new DeeplinkModel();
                deeplinkModel.setScreen("UTIL_LOGIN_REGISTRATION");
                deeplinkModel.setParamOne("level_0");
                DeeplinkRouter.DeeplinkNavigator.navigate(this, deeplinkModel, UserType.GUEST.getValue());
            });

            if (TextUtils.isEmpty(user.getBio())) {
                tv_about_user.setVisibility(View.GONE);
            } else {
                tv_about_user.setVisibility(View.VISIBLE);
                tv_about_user.setText(user.getBio());
            }
            ll_tutor_pro_info.setVisibility(View.GONE);
            rl_purchase_premium.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter from the presenter's current user type on every call, so a later call
     * from refreshDrawer picks up a changed type. Options without a deeplink only close the
     * drawer. Options with one log their display name to two analytics trackers and then navigate
     * through DeeplinkRouter.
     */
    public final void setupOptions() {
        // Tells RecyclerView that the list's own size does not change with its contents, so it can
        // skip a full relayout when items change.
        rv_drawer_options.setHasFixedSize(true);
        rv_drawer_options.setLayoutManager(new LinearLayoutManager(this));
        optionsAdapter = new DrawerOptionsAdapter(this, getPresenter().getUserType(), getPresenter());
        optionsAdapter.setListener(new DrawerOptionsAdapter.OptionSelectListener() {
            @Override
            public void onOptionSelected(DrawerOptionsModel drawerOptionsModel) {
                if (drawerOptionsModel.getDeeplinkModel() != null) {
                    AnalyticsHelper.INSTANCE.logEvent(drawerOptionsModel.getDisplayName());
                    Analytics.trackEvent(DrawerBaseActivity.this, drawerOptionsModel.getDisplayName());
                    DeeplinkRouter.DeeplinkNavigator.navigate(DrawerBaseActivity.this, drawerOptionsModel.getDeeplinkModel(), getPresenter().getUserType());
                }
                drawerLayout.closeDrawers();
            }
        });
        rv_drawer_options.setAdapter(optionsAdapter);
    }

    public final void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public final void setDrawerView(View drawerView) {
        this.drawerView = drawerView;
    }

    /**
     * Not final, unlike the other two setters, so subclasses can override it.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * The entry point subclasses call once their layout exists. A null drawer view stops setup
     * with a toast; drawerLayout and toolbar are not checked. The fields are stored before the
     * toggle, which needs two of them, and the user type is loaded before the header and options,
     * which read it. The presenter is notified only after everything is built.
     */
    public void setupDrawer(DrawerLayout drawerLayout, Toolbar toolbar, View drawerView) {
        if (drawerView == null) {
            showToast("Error setting drawer !!");
        } else {
            setDrawerLayout(drawerLayout);
            setToolbar(toolbar);
            setDrawerView(drawerView);
            loadUserType();
            setupDrawerToggle();
            updateHeader();
            setupOptions();
            getPresenter().onDrawerInitialized();
        }
    }


}
