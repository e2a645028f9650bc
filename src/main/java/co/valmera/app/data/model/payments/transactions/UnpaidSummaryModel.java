/*
 * Immutable single total for the unpaid tab. It is wrapped in a nested Summary whose shape matches
 * the upcoming tab's model.
 */
package co.valmera.app.data.model.payments.transactions;

/** The unpaid tab's total: what the listed dues come to, tax included. */
public class UnpaidSummaryModel {
    private final Summary unpaidSummary;

    public UnpaidSummaryModel(double amount) {
        unpaidSummary = new Summary(amount);
    }

    public Summary getUnpaidSummary() {
        return unpaidSummary;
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
