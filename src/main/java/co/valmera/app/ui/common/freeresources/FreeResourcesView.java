package co.valmera.app.ui.common.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.freeresources.FreeResourceModel;
import co.valmera.app.ui.base.BaseView;

/** The org's free resources. */
public interface FreeResourcesView extends BaseView {
    void showResources(ArrayList<FreeResourceModel> resources);
}
