/*
 * Immutable single total for the upcoming tab. It is wrapped in a nested Summary whose shape
 * matches the unpaid tab's model.
 */
package co.valmera.app.data.model.payments.transactions;

/** The upcoming tab's total: what the listed dues come to, tax included. */
public class UpcomingSummaryModel {
    private final Summary upcomingSummary;

    public UpcomingSummaryModel(double amount) {
        upcomingSummary = new Summary(amount);
    }

    public Summary getUpcomingSummary() {
        return upcomingSummary;
    }

    public static class Summary {
        private final double amount;

        /**
         * Package-private, so only this package constructs it. The outer constructor does so once.
         */
        Summary(double amount) {
            this.amount = amount;
        }

        public double getAmount() {
            return amount;
        }
    }
}
