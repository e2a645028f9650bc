/*
 * Adapter for the user rows. Each row shows the avatar, name, trimmed phone number and type, plus
 * either a delete icon or a selection checkbox depending on selectable. The adapter keeps the list
 * it was given and changes it in place through addUsers and clearUsers, redrawing every row after
 * each change. Row taps, delete taps and checkbox changes look up the row's current position and
 * report that user to OnUserActionListener; checkbox changes first write the new state into the
 * model.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.user.DeleteUserModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ImageLoader;

public class DeleteUserAdapter extends RecyclerView.Adapter<DeleteUserAdapter.ViewHolder> {

    /**
     * The same list object that was passed to the constructor, not a copy, so changes made here
     * are visible to any other holder of it.
     */
    public ArrayList<DeleteUserModel> users;
    public OnUserActionListener listener;
    public LayoutInflater inflater;
    public boolean selectable;

    public DeleteUserAdapter(Context context, ArrayList<DeleteUserModel> userList, OnUserActionListener listener, boolean selectable) {
        this.users = userList;
        this.selectable = selectable;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_registered_users, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        DeleteUserModel user = users.get(i);

        ImageLoader.loadImage(viewHolder.imageViewUser, user.getImageUrl(), user.getName());
        viewHolder.tv_name.setText(user.getName());

        // Selectable rows show the checkbox area and hide the delete icon; other rows show only
        // the delete icon.
        if (selectable) {
            viewHolder.ll_select.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setVisibility(View.GONE);
        } else {
            viewHolder.ll_select.setVisibility(View.GONE);
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
        }

        // The checkbox follows the model's flag, which the activity sets from its selected ids
        // before adding users.
        viewHolder.cb_select.setChecked(user.isSelected());

        try {
            // Drops the first two characters of the mobile, so a 12-character value shows its last
            // 10. A null value, or one shorter than 2 characters, throws, and the full value is
            // shown instead.
            viewHolder.tv_number.setText(user.getMobile().substring(2));
        } catch (Exception e) {
            viewHolder.tv_number.setText(user.getMobile());
            e.printStackTrace();
        }

        // Only the student and parent types set a label; for any other type, this view's text is
        // left as it was.
        if (user.getType() == Analytics.UserType2.STUDENT.getValue()) {
            viewHolder.tv_user_type.setText("Student");
        } else if (user.getType() == Analytics.UserType2.PARENT.getValue()) {
            viewHolder.tv_user_type.setText("Parent");
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        // Every row is rebound, so each visible row switches between checkbox and delete icon.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void addUsers(ArrayList<DeleteUserModel> userList) {
        // Appends to the end, which is how later pages follow earlier ones.
        users.addAll(userList);
        notifyDataSetChanged();
    }

    public void clearUsers() {
        // Empties the shared list in place before the activity fetches a first page again.
        users.clear();
        notifyDataSetChanged();
    }

    /**
     * An inner class rather than a static one, so its listeners read the adapter's current users
     * and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageViewUser)
        public CircularImageView imageViewUser;
        @BindView(R.id.tv_name)
        public TextView tv_name;
        @BindView(R.id.iv_delete)
        public ImageView iv_delete;
        @BindView(R.id.ll_select)
        public View ll_select;
        @BindView(R.id.cb_select)
        public CheckBox cb_select;
        @BindView(R.id.tv_number)
        public TextView tv_number;
        @BindView(R.id.tv_user_type)
        public TextView tv_user_type;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            imageViewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 is RecyclerView.NO_POSITION, returned while the row is being removed or
                    // is not yet laid out; taps in that state are ignored.
                    if (listener != null && getAdapterPosition() != -1) {
                        listener.onUserClicked(users.get(getAdapterPosition()));
                    }
                }
            });

            iv_delete.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != -1) {
                    listener.onDeleteClicked(users.get(getAdapterPosition()));
                }
            });

            cb_select.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener != null && getAdapterPosition() != -1) {
                    // The model is updated before the listener is called, so the checkbox state
                    // survives rebinding even if the listener keeps no record of it.
                    users.get(getAdapterPosition()).setSelected(isChecked);
                    listener.onUserSelectChanged(users.get(getAdapterPosition()), isChecked);
                }
            });
        }
    }

    /**
     * The activity implements these callbacks: opening a profile, tracking selected ids, and
     * asking to delete one user.
     */
    public interface OnUserActionListener {
        void onUserClicked(DeleteUserModel user);

        void onUserSelectChanged(DeleteUserModel user, boolean selected);

        void onDeleteClicked(DeleteUserModel userModel);
    }
}
