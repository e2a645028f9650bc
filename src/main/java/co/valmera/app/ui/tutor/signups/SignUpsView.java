package co.valmera.app.ui.tutor.signups;

import java.util.ArrayList;

import co.valmera.app.data.model.signups.SignUpsStudentModel;
import co.valmera.app.ui.base.BaseView;

/** The org's app sign-ups. */
public interface SignUpsView extends BaseView {
    void showSignUps(ArrayList<SignUpsStudentModel> users);
}
