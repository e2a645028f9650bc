/*
 * Reply of ApiHelper.getBlockedPackages: its data object holds blockedPackages, a list of strings.
 * A field the reply leaves out stays null, so check data and the list before use.
 */
package co.valmera.app.data.model.util;

import java.util.ArrayList;

public class BlockedPackagesResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private ArrayList<String> blockedPackages;

        public ArrayList<String> getBlockedPackages() {
            return blockedPackages;
        }

        public void setBlockedPackages(ArrayList<String> blockedPackages) {
            this.blockedPackages = blockedPackages;
        }
    }
}
