/*
 * Supplies the rows of the counselling video list. Each row shows a thumbnail over a black
 * placeholder, the duration, the title and an optional description. Tapping the thumbnail opens
 * PlayVideoActivity with an id extracted from the video's URL. The activity drives paging: it
 * calls clear on refresh and addVideos for each page, and both change the videos list and redraw
 * every row.
 */
package co.valmera.app.ui.common.counselling;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.ImageLoader;

public class CounsellingAdapter extends RecyclerView.Adapter<CounsellingAdapter.ViewHolder> {
    /**
     * The list passed to the constructor is kept and changed in place by clear and addVideos, so
     * the caller's list changes too.
     */
    public ArrayList<CounsellingModel.CounsellingVideo> videos;
    public LayoutInflater inflater;
    public Context context;

    public CounsellingAdapter(ArrayList<CounsellingModel.CounsellingVideo> videos, Context context) {
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.item_counselling_video ,viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Holders are recycled, so every view is set on each bind, including the description's
        // visibility.
        CounsellingModel.CounsellingVideo video= videos.get(i);
        ImageLoader.loadImage(holder.iv_thumbnail, video.getThumbnail(), new ColorDrawable(ContextCompat.getColor(context, R.color.black)));
        holder.tv_video_duration.setText(video.getDuration());
        holder.tv_title.setText(video.getName());
        holder.tv_desc.setText(video.getDescription());
        // An empty or null description hides the view so it takes no space. The else branch is
        // needed because a recycled holder may have been hidden earlier.
        if(TextUtils.isEmpty(video.getDescription())){
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size() ;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_thumbnail)
        public ImageView iv_thumbnail;

        @BindView(R.id.tv_video_duration)
        public TextView tv_video_duration;

        @BindView(R.id.tv_title)
        public TextView tv_title;

        @BindView(R.id.tv_desc)
        public TextView tv_desc;

        /**
         * Views are bound first so iv_thumbnail is set before the listener is attached.
         */
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            iv_thumbnail.setOnClickListener(v -> {
                // NO_POSITION means the row has no current adapter position, so the click is
                // ignored instead of calling videos.get with -1.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The position is read at click time, not at creation time, because one holder is
                // reused for different videos.
                Intent intent = new Intent(context, PlayVideoActivity.class)
                        .putExtra("PARAM_VIDEO_ID", DateUtils.extractVideoId(videos.get(getAdapterPosition()).getUrl()));
                context.startActivity(intent);
            });
        }
    }


    public void clear() {
        videos.clear();
        // notifyDataSetChanged redraws every row; no finer-grained change event is sent.
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<CounsellingModel.CounsellingVideo> newVideos){
        // New items follow the existing ones, so each later page appears below the pages already
        // loaded.
        videos.addAll(newVideos);
        notifyDataSetChanged();
    }
}
