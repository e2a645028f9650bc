/*
 * onFeeSettingsFetched from BaseView is forwarded to onFeeSettingsLoaded, which does nothing by
 * default, so only screens that show the settings need to override it.
 */
package co.valmera.app.ui.tutor.fees;

import co.valmera.app.data.model.payments.settings.FeeSettingsModel;
import co.valmera.app.ui.base.BaseView;

/** A fee screen; those that show the tutor's fee settings (tax, EzCred EMI option and switch) take them here. */
public interface FeeSettingsView extends BaseView {
    default void onFeeSettingsLoaded(FeeSettingsModel feeSettingsModel) {
    }

    @Override
    default void onFeeSettingsFetched(FeeSettingsModel feeSettingsModel) {
        onFeeSettingsLoaded(feeSettingsModel);
    }
}
