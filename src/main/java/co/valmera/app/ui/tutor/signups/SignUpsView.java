package co.valmera.app.ui.tutor.signups;

import java.util.ArrayList;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BaseView;

/** The org's app sign-ups. */
public interface SignUpsView extends BaseView {
    void showSignUps(ArrayList<UserBaseModel> users);
}
