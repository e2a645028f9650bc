/*
 * Binds AddFromContactsViewHolder's fields to the views of one contact row and routes clicks on
 * the checkbox and on the whole row to the holder's single onClick. The constructor looks up each
 * required view, failing if one is absent or of the wrong type, and keeps both clickable views so
 * that unbind can remove their listeners. unbind may run only once per binding; it clears the
 * holder's six view fields and then its own view references.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class AddFromContactsAdapter$AddFromContactsViewHolder_ViewBinding implements Unbinder {
    public AddFromContactsAdapter.AddFromContactsViewHolder target;

    public View contactSelectView;
    public View contactLayoutView;

    public AddFromContactsAdapter$AddFromContactsViewHolder_ViewBinding(final AddFromContactsAdapter.AddFromContactsViewHolder target, View source) {
        this.target = target;

        View view;
        target.iv_contact_image = Utils.findRequiredViewAsType(source, R.id.iv_contact_image, "field 'iv_contact_image'", CircularImageView.class);
        target.tv_contact_name = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tv_contact_name'", TextView.class);
        target.tv_contact_number = Utils.findRequiredViewAsType(source, R.id.tv_contact_number, "field 'tv_contact_number'", TextView.class);
        // The checkbox and the row layout lead to the same onClick, so tapping either selects or
        // toggles the contact in the same way.
        view = Utils.findRequiredView(source, R.id.cb_contact_select, "field 'cb_contact_select' and method 'onClick'");
        target.cb_contact_select = Utils.castView(view, R.id.cb_contact_select, "field 'cb_contact_select'", CheckBox.class);
        contactSelectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickSpan) {
                target.onClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts' and method 'onClick'");
        target.layout_add_from_contacts = Utils.castView(view, R.id.layout_add_from_contacts, "field 'layout_add_from_contacts'", LinearLayout.class);
        contactLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickSpan) {
                target.onClick();
            }
        });
        // The footer is bound as a plain View with no type check and no listener; the adapter only
        // changes its visibility.
        target.common_layout_footer = Utils.findRequiredView(source, R.id.common_layout_footer, "field 'common_layout_footer'");
    }

    @Override
    public void unbind() {
        AddFromContactsAdapter.AddFromContactsViewHolder target = this.target;
        // target is nulled at the end of the first unbind, so a second call throws
        // IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.iv_contact_image = null;
        target.tv_contact_name = null;
        target.tv_contact_number = null;
        target.cb_contact_select = null;
        target.layout_add_from_contacts = null;
        target.common_layout_footer = null;

        // Detaching both listeners keeps the row views from calling into a holder whose view
        // fields are now null.
        contactSelectView.setOnClickListener(null);
        contactSelectView = null;
        contactLayoutView.setOnClickListener(null);
        contactLayoutView = null;
    }
}
