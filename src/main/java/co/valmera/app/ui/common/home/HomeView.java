/*
 * Contract HomeFragment implements so HomePresenter can hand it the fetched cards on the ui
 * thread.
 */
package co.valmera.app.ui.common.home;

import java.util.ArrayList;

import co.valmera.app.data.model.dynamiccards.DynamicCardModel;
import co.valmera.app.ui.base.BaseView;

/** The home tab: its cards. */
public interface HomeView extends BaseView {
    void showCards(ArrayList<DynamicCardModel> cards);
}
