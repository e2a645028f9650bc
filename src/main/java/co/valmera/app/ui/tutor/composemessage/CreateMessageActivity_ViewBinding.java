/*
 * Wires the compose-message screen's views into CreateMessageActivity fields and routes four user
 * interactions to its handlers, following ButterKnife's Unbinder contract. The constructor looks
 * up each view under the given source root, casts it and stores it on the target. It also keeps
 * its own reference to every view that gets a listener. unbind may be called only once after
 * construction: it nulls the target's view fields and then detaches those listeners, so the views
 * stop holding references back to the activity.
 */
package co.valmera.app.ui.tutor.composemessage;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.github.lzyzsd.circleprogress.DonutProgress;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreateMessageActivity_ViewBinding implements Unbinder {

    public CreateMessageActivity target;

    public View etMessageView;
    public View addRecipientView;
    public View attachView;
    public View recyclerParentView;

    /**
     * Lint warns about touch listeners on views that never call performClick; this annotation
     * silences that warning for the et_message touch handler set below.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CreateMessageActivity_ViewBinding(CreateMessageActivity target, View source) {
        this.target = target;
        // Each required lookup fails with an error naming the quoted field when the layout lacks
        // the id or the view has another type, so a layout change shows up at bind time rather
        // than as a null later on.
        target.nested_scroll_view = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nested_scroll_view'", NestedScrollView.class);
        target.rl_recipients = Utils.findRequiredViewAsType(source, R.id.rl_recipients, "field 'rl_recipients'", RelativeLayout.class);
        target.rv_recipients = Utils.findRequiredViewAsType(source, R.id.rv_recipients, "field 'rv_recipients'", RecyclerView.class);
        target.tv_type_msg = Utils.findRequiredViewAsType(source, R.id.tv_type_msg, "field 'tv_type_msg'", TextView.class);

        // et_message is both a field and a touch target, so the view is fetched once, cast for the
        // field and kept in etMessageView so unbind can remove the listener.
        View view = Utils.findRequiredView(source, R.id.et_message, "field 'et_message' and method 'onEditMessageTouched'");
        target.et_message = Utils.castView(view, R.id.et_message, "field 'et_message'", EditText.class);
        etMessageView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The handler's return value is passed straight through, so the activity decides
                // whether the touch is consumed or left for the EditText's own handling, such as
                // focus and cursor placement.
                return target.onEditMessageTouched(v, event);
            }
        });

        target.rv_attachments_photos = Utils.findRequiredViewAsType(source, R.id.rv_attachments_photos, "field 'rv_attachments_photos'", RecyclerView.class);
        target.rv_attachments_docs = Utils.findRequiredViewAsType(source, R.id.rv_attachments_docs, "field 'rv_attachments_docs'", RecyclerView.class);
        target.rv_attachments_audio = Utils.findRequiredViewAsType(source, R.id.rv_attachments_audio, "field 'rv_attachments_audio'", RecyclerView.class);
        target.rv_attachments_prefilled = Utils.findRequiredViewAsType(source, R.id.rv_attachments_prefilled, "field 'rv_attachments_prefilled'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.iv_add_recipient, "field 'iv_add_recipient' and method 'onAddRecipientsClicked'");
        target.iv_add_recipient = Utils.castView(view, R.id.iv_add_recipient, "field 'iv_add_recipient'", ImageView.class);
        addRecipientView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive before the first one is
        // handled, so a quick double tap runs onAddRecipientsClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddRecipientsClicked();
            }
        });

        target.cb_send_sms = Utils.findRequiredViewAsType(source, R.id.cb_send_sms, "field 'cb_send_sms'", CheckBox.class);

        view = Utils.findRequiredView(source, R.id.ll_attach, "field 'll_attach' and method 'onAttachClicked'");
        // ll_attach is stored as a plain View, so no cast step is needed here.
        target.ll_attach = view;
        attachView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAttachClicked();
            }
        });

        target.ll_sms_progress = Utils.findRequiredView(source, R.id.ll_sms_progress, "field 'll_sms_progress'");
        target.donut_progress = Utils.findRequiredViewAsType(source, R.id.donut_progress, "field 'donut_progress'", DonutProgress.class);
        target.tv_recipient_label = Utils.findRequiredViewAsType(source, R.id.tv_recipient_label, "field 'tv_recipient_label'", TextView.class);
        target.selected_text = Utils.findRequiredViewAsType(source, R.id.selected_text, "field 'selected_text'", TextView.class);
        target.card_recipients = Utils.findRequiredViewAsType(source, R.id.card_recipients, "field 'card_recipients'", CardView.class);
        target.info_btn = Utils.findRequiredViewAsType(source, R.id.iv_info, "field 'info_btn'", ImageView.class);

        // The recycler parent has a click handler but no field on the target, so
        // recyclerParentView is the only reference that lets unbind reach it.
        view = Utils.findRequiredView(source, R.id.rl_recycler_parent, "method 'onEmptySpaceClicked'");
        recyclerParentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEmptySpaceClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CreateMessageActivity target = this.target;
        // A second unbind call finds target already null and throws; nulling target before the
        // fields are cleared is what makes this check hold.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.nested_scroll_view = null;
        target.rl_recipients = null;
        target.rv_recipients = null;
        target.tv_type_msg = null;
        target.et_message = null;
        target.rv_attachments_photos = null;
        target.rv_attachments_docs = null;
        target.rv_attachments_audio = null;
        target.rv_attachments_prefilled = null;
        target.iv_add_recipient = null;
        target.cb_send_sms = null;
        target.ll_attach = null;
        target.ll_sms_progress = null;
        target.donut_progress = null;
        target.tv_recipient_label = null;
        target.selected_text = null;
        target.card_recipients = null;
        target.info_btn = null;

        // These views can no longer be reached through the target once its fields are nulled, so
        // the private references are used to remove each listener and are then dropped.
        etMessageView.setOnTouchListener(null);
        etMessageView = null;
        addRecipientView.setOnClickListener(null);
        addRecipientView = null;
        attachView.setOnClickListener(null);
        attachView = null;
        recyclerParentView.setOnClickListener(null);
        recyclerParentView = null;
    }
}
