/*
 * Plain fields for one student; batchIds and courseIds have no initial value, so they are null
 * until filled and need a check before use.
 */
package co.valmera.app.ui.tutor.couponManagement.couponModels;

import java.util.ArrayList;

/** A student ("students") a coupon may apply to, with the batches and courses the student is in. */
public class UsersModel {
    public int id;
    public String name;
    public String mobile;
    public ArrayList<Integer> batchIds;
    public ArrayList<Integer> courseIds;
}
