/*
 * The outer class holds no state and only namespaces the nested record. Its three strings have no
 * setters or constructor, so they stay null unless filled reflectively.
 */
package co.valmera.app.data.model.payments;

/** A tutor's bank account for fee payouts. */
public class TutorBankDetailsModel {
    public static class TutorBankDetails {
        private String beneficiaryName;
        private String accountNumber;
        private String ifscCode;

        public String getBeneficiaryName() {
            return beneficiaryName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getIfscCode() {
            return ifscCode;
        }
    }
}
