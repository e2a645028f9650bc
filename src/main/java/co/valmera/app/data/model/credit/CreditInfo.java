/*
 * Carries the data for the coin-earning screen: the ways to earn, each with its text and coin
 * count, plus the terms and the redeem target. All of it is read through getters only.
 */
package co.valmera.app.data.model.credit;

import java.util.ArrayList;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** How coins are earned (each way and its coins), the terms, and where "redeem" leads (a deep link, or support when none). */
public class CreditInfo {
    private ArrayList<CreditInfoItem> creditInfoItems;
    private String termsText;
    private DeeplinkModel redeemDeeplink;

    public ArrayList<CreditInfoItem> getCreditInfoItems() {
        // Returns a fresh empty list when none was set, so callers can iterate without a null
        // check. Adding to that empty list does not change this object.
        return creditInfoItems == null ? new ArrayList<>() : creditInfoItems;
    }

    public String getTermsText() {
        return termsText;
    }

    public DeeplinkModel getRedeemDeeplink() {
        return redeemDeeplink;
    }

    public static class CreditInfoItem {
        private String text;
        private int amount;

        public String getText() {
            return text;
        }

        public int getAmount() {
            return amount;
        }
    }
}
