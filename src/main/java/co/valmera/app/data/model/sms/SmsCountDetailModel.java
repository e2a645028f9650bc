/*
 * Carries the SMS count figures read-only: with no setters or constructor, the getters return
 * whatever filled the fields, or 0 and null if nothing did.
 */
package co.valmera.app.data.model.sms;

/**
 * What the server counts for a message sent as SMS: how many SMS it takes, how full the last one is (percent),
 * and an information text to show (showInfoMessage YES 1 / NO 0).
 */
public class SmsCountDetailModel {
    private int smsLength;
    private int smsPercentage;
    /**
     * An int flag rather than a boolean, so callers compare it with 1.
     */
    private int showInfoMessage;
    private String infoMessage;

    public int getSmsLength() {
        return smsLength;
    }

    public int getSmsPercentage() {
        return smsPercentage;
    }

    public int getShowInfoMessage() {
        return showInfoMessage;
    }

    public String getInfoMessage() {
        return infoMessage;
    }
}
