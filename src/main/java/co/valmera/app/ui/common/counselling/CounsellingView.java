/*
 * Declares the single callback through which the presenter hands this screen a loaded counselling
 * model.
 */
package co.valmera.app.ui.common.counselling;

import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.base.BaseView;

/** The counselling videos, a page at a time. */
public interface CounsellingView extends BaseView {
    void showCounsellingData(CounsellingModel counsellingModel);
}
