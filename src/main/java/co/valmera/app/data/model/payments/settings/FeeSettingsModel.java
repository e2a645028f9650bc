/*
 * Response envelope for fee settings. The payload sits under the JSON key data and is exposed as
 * feeSettings, which is null when that key is absent.
 */
package co.valmera.app.data.model.payments.settings;

import com.google.gson.annotations.SerializedName;

public class FeeSettingsModel {
    @SerializedName("data")
    private FeeSettings feeSettings;

    public FeeSettings getFeeSettings() {
        return feeSettings;
    }

    public void setFeeSettings(FeeSettings feeSettings) {
        this.feeSettings = feeSettings;
    }
}
