/*
 * Response wrapper for creating an EzCred lead; data carries the link the lead should open.
 */
package co.valmera.app.data.model.payments.ezcredit;

public class CreateLeadResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The snake_case name matches the response key directly; the getter and setter keep the
         * same spelling.
         */
        private String lead_link;

        public String getLead_link() {
            return lead_link;
        }

        public void setLead_link(String lead_link) {
            this.lead_link = lead_link;
        }
    }
}
