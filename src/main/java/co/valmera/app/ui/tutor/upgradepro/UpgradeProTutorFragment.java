/*
 * Shows an upgrade-to-pro dialog whose image, texts and button target come from a JSON string
 * stored in DataManager. onCreate builds an ActivityComponent for the host activity and injects
 * dataManager, which onStart then reads. onStart parses the stored JSON with Gson and replaces the
 * layout's default content only where the stored value is non-empty. It also keeps the button's
 * deeplink. The contact button opens that deeplink, or the Intercom message composer when there is
 * none, and both buttons close the dialog.
 */
package co.valmera.app.ui.tutor.upgradepro;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.login_signup_otp.UpgradeToProModel;
import co.valmera.gca.R;

import com.google.gson.Gson;

import io.intercom.android.sdk.Intercom;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.di.component.DaggerActivityComponent;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.DeeplinkRouter.DeeplinkNavigator;

public class UpgradeProTutorFragment extends DialogFragment {

    public static final String TAG = UpgradeProTutorFragment.class.getSimpleName();
    @Inject
    public DataManager dataManager;

    @BindView(R.id.ll_pro)
    public LinearLayout ll_pro;
    @BindView(R.id.ll_container_pro)
    public LinearLayout ll_container_pro;
    @BindView(R.id.backView)
    public ImageView backView;
    @BindView(R.id.title)
    public TextView title;
    @BindView(R.id.desc)
    public TextView desc;
    @BindView(R.id.b_contact_sales)
    public Button b_contact_sales;
    @BindView(R.id.tv_do_later)
    public TextView tv_do_later;

    // variables for button deep link
    public DeeplinkModel deeplink;

    public Unbinder unbinder;

    /**
     * Builds a new component from the host activity and the application's AppComponent.
     * requireActivity throws if the fragment is not attached, so this can only run once it is.
     */
    public ActivityComponent buildComponent() {
        ActivityComponent activityComponent = DaggerActivityComponent.builder()
                .activityModule(new ActivityModule((androidx.appcompat.app.AppCompatActivity) requireActivity()))
                .appComponent(((ValmeraApplication) requireActivity().getApplication()).getAppComponent())
                .build();
        return activityComponent;
    }

    public void injectDependencies() {
        buildComponent().inject(this);
    }

    @OnClick(R.id.b_contact_sales)
    public void onContactSales() {
        handleContactSales(deeplink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so that dataManager is set before onStart reads it.
        injectDependencies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_tutor_upgrade_pro, container);
        // A transparent window background leaves only the inflated layout visible around the
        // dialog content.
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView bound its views.
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.tv_do_later)
    public void onDoLaterClicked() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            final int[] height = new int[1];
            // Posting defers the height read until the container has been laid out, when getHeight
            // reflects its measured size.
            ll_container_pro.post(() -> {
                height[0] = ll_container_pro.getHeight();
                android.widget.LinearLayout.LayoutParams params =
                        new android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String leadMsgModel = dataManager.getUpgradeToProJson();
        // Skips parsing both when nothing is stored and when the stored text is the literal
        // "null".
        if (leadMsgModel != null && !leadMsgModel.contentEquals("null")) {
            Gson gson = new Gson();
            UpgradeToProModel upgradeToProModel = gson.fromJson(leadMsgModel, UpgradeToProModel.class);
            // Each value overrides the layout only if it is non-empty, so missing JSON fields keep
            // the default image, title and text.
            if(!TextUtils.isEmpty(upgradeToProModel.getImageUrl())) {
                ImageLoader.loadImage(backView, upgradeToProModel.getImageUrl(),
                        ContextCompat.getDrawable(requireContext(), R.drawable.tutor_premium));
            }
            if(!TextUtils.isEmpty(upgradeToProModel.getTitle()))
                title.setText(upgradeToProModel.getTitle());
            if(!TextUtils.isEmpty(upgradeToProModel.getDescription()))
                desc.setText(upgradeToProModel.getDescription());
            // Without a CTA object, the button texts keep their defaults and deeplink keeps its
            // current value.
            if (upgradeToProModel.getCta() != null) {
                if(!TextUtils.isEmpty(upgradeToProModel.getCta().getTitle()))
                    b_contact_sales.setText(upgradeToProModel.getCta().getTitle());
                if(!TextUtils.isEmpty(upgradeToProModel.getCta().getCancel()))
                    tv_do_later.setText(upgradeToProModel.getCta().getCancel());
                deeplink = upgradeToProModel.getCta().getDeepLink();
            }
        }
    }

    /**
     * Both branches end with dismiss, so the dialog closes whether navigation or the composer
     * opened.
     */
    public final void handleContactSales(DeeplinkModel model) {
        if (model != null) {
            // open the button's deeplink
            DeeplinkNavigator.navigate(requireContext(), model, null);
        } else {
            // open the Intercom message composer
            Intercom.client().displayMessageComposer(getString(R.string.str_get_premium_text));
        }
        dismiss();
    }
}
