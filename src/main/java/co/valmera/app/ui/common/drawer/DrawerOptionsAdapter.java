/*
 * Lists the drawer options the presenter returns, binding each row's name and icon, and passes a
 * tapped option to the listener. The list is read once, in the constructor; the presenter is not
 * consulted again. The user type is only stored for getUserType, and nothing in binding depends on
 * it.
 */
package co.valmera.app.ui.common.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.drawer.DrawerOptionsModel;
import co.valmera.app.ui.base.ActivityPresenter;
import co.valmera.app.ui.tutor.home.DrawerView;
import co.valmera.app.utils.ImageLoader;
import co.valmera.gca.R;

/** The drawer's options, as the presenter holds them for the user's type; a tap hands the option to the listener. */
public class DrawerOptionsAdapter extends RecyclerView.Adapter<DrawerOptionsAdapter.OptionViewHolder> {

    public interface OptionSelectListener {
        void onOptionSelected(DrawerOptionsModel drawerOptionsModel);
    }

    private final Context context;
    private final int userType;
    private final ArrayList<DrawerOptionsModel> options;
    /**
     * May stay null, in which case taps are ignored.
     */
    private OptionSelectListener listener;

    public DrawerOptionsAdapter(Context context, int userType, ActivityPresenter<DrawerView> presenter) {
        this.context = context;
        this.userType = userType;
        this.options = presenter.getDrawerOptions();
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public int getUserType() {
        return userType;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_drawer_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        // Positions map straight onto the list taken at construction.
        DrawerOptionsModel option = options.get(position);
        holder.name.setText(option.getDisplayName());
        ImageLoader.loadImage(holder.icon, option.getIconUrl(), option.getDisplayName());
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Non-static, so its click handler can reach the adapter's listener and options.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_drawer_option);
            name = itemView.findViewById(R.id.tv_drawer_option);
            // Set once per holder, so the position is read at tap time. NO_POSITION, which a row
            // leaving the list can report, is skipped.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) listener.onOptionSelected(options.get(position));
            });
        }
    }
}
