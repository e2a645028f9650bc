/*
 * Feeds a RecyclerView list of tutors, where each row shows the tutor's picture and name and a
 * check indicator on the row whose tutor id equals selectedTutorId. The list is the ArrayList
 * passed in, stored without copying and changed in place by clearTutors and addTutor, each of
 * which notifies the RecyclerView. Tapping a row hands that row's tutor to the
 * OnTutorSelectedListener given at construction.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import co.valmera.app.utils.ImageLoader;

public class CaretakerTutorsAdapter extends RecyclerView.Adapter<CaretakerTutorsAdapter.ViewHolder> {

    public LayoutInflater inflater;
    public ArrayList<TutorBaseModel> tutors;
    public OnTutorSelectedListener listener;
    /**
     * -1 means no tutor is marked. setSelectedTutorId only stores the id and notifies nothing, so
     * rows already on screen change only when they are bound again.
     */
    public int selectedTutorId;

    public CaretakerTutorsAdapter(Context context, ArrayList<TutorBaseModel> tutors, int selectedId, OnTutorSelectedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.tutors = tutors;
        this.selectedTutorId = selectedId;
        this.listener = listener;
    }

    public void clearTutors() {
        tutors.clear();
        notifyDataSetChanged();
    }

    public ArrayList<TutorBaseModel> getTutors() {
        return tutors;
    }

    @Override
    public int getItemCount() {
        return tutors.size();
    }

    public void addTutor(TutorBaseModel tutor) {
        tutors.add(tutor);
        // The new tutor sits at the last index, e.g. a fourth add into an emptied list reports
        // position 3.
        notifyItemInserted(tutors.size()-1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_user_select, parent, false));
    }

    public void setSelectedTutorId(int id) {
        this.selectedTutorId = id;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TutorBaseModel tutor = tutors.get(position);

        ImageLoader.loadImage(holder.iv_dp, tutor.getImageUrl(), tutor.getName());
        holder.tv_name.setText(tutor.getName());

        // With -1 the indicator's visibility is not set here at all. Otherwise only the row whose
        // tutor id matches shows it.
        if(selectedTutorId != -1)
            if(tutor.getTutorId() == selectedTutorId)
                holder.iv_selected.setVisibility(View.VISIBLE);
            else
                holder.iv_selected.setVisibility(View.GONE);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_dp)
        public CircularImageView iv_dp;

        @BindView(R.id.tv_name)
        public TextView tv_name;

        @BindView(R.id.iv_selected)
        public ImageView iv_selected;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // ViewHolder is an inner (non-static) class, so this handler reads the adapter's
            // current tutors list and listener.
            itemView.setOnClickListener(view -> {
                // A row that is being removed or not yet laid out reports NO_POSITION (-1);
                // returning early avoids calling tutors.get(-1).
                if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
                listener.onTutorSelected(tutors.get(getAdapterPosition()));
            });
        }
    }

    public interface OnTutorSelectedListener {
        void onTutorSelected(TutorBaseModel tutor);
    }
}
