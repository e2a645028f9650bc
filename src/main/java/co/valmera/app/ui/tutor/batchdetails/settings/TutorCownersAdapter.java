/*
 * Shows a batch's co-owners in a RecyclerView, one row per BatchOwner with picture, name and
 * mobile number. Taps on the picture and on the chevron go to the listener together with that
 * row's owner. The adapter keeps the list it was given and refills it in place in updateOwners.
 */
package co.valmera.app.ui.tutor.batchdetails.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.utils.ImageLoader;
import co.valmera.gca.R;

/** A batch's faculties (co-owners): picture, name and mobile; the chevron opens the faculty's options. */
public class TutorCownersAdapter extends RecyclerView.Adapter<TutorCownersAdapter.OwnerViewHolder> {
    private final Context context;
    /**
     * This is the caller's list itself, so updateOwners clears and refills an object the caller
     * also holds.
     */
    private final ArrayList<BatchOwner> owners;
    private final OwnerActionListener listener;

    public interface OwnerActionListener {
        void onOwnerImageClicked(BatchOwner owner);

        void onOwnerChevronClicked(BatchOwner owner);
    }

    public TutorCownersAdapter(Context context, ArrayList<BatchOwner> owners, OwnerActionListener listener) {
        this.context = context;
        this.owners = owners;
        this.listener = listener;
    }

    public void updateOwners(ArrayList<BatchOwner> list) {
        // A null list leaves no rows; otherwise the new owners replace the old ones in order and
        // every row is redrawn.
        owners.clear();
        if (list != null) owners.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public OwnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OwnerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coowner, parent, false));
    }

    @Override
    public void onBindViewHolder(OwnerViewHolder holder, int position) {
        BatchOwner owner = owners.get(position);
        holder.name.setText(owner.getName());
        holder.mobile.setText(owner.getMobile());
        ImageLoader.loadImage(holder.image, owner.getImageUrl(), owner.getName());
        // Listeners are set again on every bind, so a recycled row calls back with the owner now
        // at its position rather than one it showed before.
        holder.image.setOnClickListener(v -> listener.onOwnerImageClicked(owner));
        holder.chevron.setOnClickListener(v -> listener.onOwnerChevronClicked(owner));
    }

    @Override
    public int getItemCount() {
        return owners.size();
    }

    static class OwnerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView mobile;
        final ImageView chevron;

        /**
         * Each row's child views are found once here and reused across binds, so binding does no
         * view lookups.
         */
        OwnerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_coowner);
            name = view.findViewById(R.id.tv_coowner_name);
            mobile = view.findViewById(R.id.tv_coowner_mobile);
            chevron = view.findViewById(R.id.iv_coowner_chevron);
        }
    }
}
