/*
 * The contract that a drawer-based home activity fulfils for its presenter. The presenter drives
 * the bottom tabs, toolbar icons, surveys, the declaration prompt, force updates and the drawer's
 * contents through it.
 */
package co.valmera.app.ui.tutor.home;

import android.content.Context;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ForceUpdateModel;
import co.valmera.app.data.model.base.ToolbarItem;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.data.model.login_signup_otp.UserLoginDetails;
import co.valmera.app.data.model.tabs.BottomTabs;
import co.valmera.app.ui.base.BaseView;

/** A home with the drawer (tutor, student, parent, guest): what ActivityPresenter asks of it. */
public interface DrawerView extends BaseView {
    void setupTabs(ArrayList<BottomTabs> tabs, FixedModel fixedDetails);

    void addToolbarIcons(ArrayList<ToolbarItem> toolbarItems);

    boolean isChatsTabActive();

    void showSurvey(String hash);

    void openCategoryIfPending();

    /** The org's declaration, when it has one the user has not accepted; then the home goes on. */
    void showPermissionAcceptance(UserLoginDetails user);

    void handleForceUpdate(ForceUpdateModel.ForceUpdate forceUpdate);

    /** Rebuilds the drawer's header and options from the presenter's current state. */
    void refreshDrawer();

    /** The home itself, as the Context its intents and buses need. */
    default Context getActivityContext() {
        // The cast works only when the implementer is itself a Context, such as an Activity; any
        // other implementer throws ClassCastException here.
        return (Context) this;
    }
}
