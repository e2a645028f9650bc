/*
 * Backs a spinner with a list of EnquiryFollowup, drawing each as a single TextView row with the
 * type's icon at its start.
 */
package co.valmera.app.ui.tutor.enquiry.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.gca.R;

/** The follow-up types as a spinner's options, each with its icon; the items are the type names. */
public class EnquiryFollowupAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<EnquiryFollowup> followups;

    public EnquiryFollowupAdapter(Context context, ArrayList<EnquiryFollowup> followups) {
        this.context = context;
        this.followups = followups;
    }

    @Override
    public int getCount() {
        return followups.size();
    }

    @Override
    public Object getItem(int position) {
        // The item is the type's name, not the EnquiryFollowup, so a spinner's selected item is a
        // String.
        return followups.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The inflated layout's root must be a TextView, or the
        // cast throws ClassCastException.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_enquiry_followup, parent, false));
        row.setText(followups.get(position).getName());
        // The icon goes on the left; the zeros mean no drawable on the top, right and bottom.
        row.setCompoundDrawablesWithIntrinsicBounds(followups.get(position).getIcon(), 0, 0, 0);
        return row;
    }
}
