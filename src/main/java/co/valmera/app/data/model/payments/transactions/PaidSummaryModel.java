/*
 * Immutable totals for the paid tab, built from the cash and non-cash sums. The nested Summary
 * holds both and adds them on demand.
 */
package co.valmera.app.data.model.payments.transactions;

/** The paid tab's totals: all listed payments, and those paid in cash and otherwise (card, online). */
public class PaidSummaryModel {
    private final Summary paidSummary;

    public PaidSummaryModel(double cashAmount, double cardAmount) {
        paidSummary = new Summary(cashAmount, cardAmount);
    }

    public Summary getPaidSummary() {
        return paidSummary;
    }

    public static class Summary {
        private final double cashAmount, cardAmount;

        /**
         * Package-private, so only code in this package builds a Summary. In practice that is the
         * outer constructor.
         */
        Summary(double cashAmount, double cardAmount) {
            this.cashAmount = cashAmount;
            this.cardAmount = cardAmount;
        }

        /**
         * Recomputed on every call. For example, 300.5 cash plus 199.5 card gives 500.0. Double
         * addition can show tiny rounding on other values.
         */
        public double getTotalAmount() {
            return cashAmount + cardAmount;
        }

        public double getCashAmount() {
            return cashAmount;
        }

        public double getCardAmount() {
            return cardAmount;
        }
    }
}
