/*
 * Fills the thirteen view fields of a read-only stats row from its inflated item view, and
 * releases them on unbind so the holder no longer references those views. Every lookup is
 * required, so the item layout must contain each id with a compatible view type; rl_grade, for
 * example, must be a LinearLayout there. The target field doubles as the bound flag: once unbind
 * sets it to null, a second call throws instead of repeating.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

public class StudentMarkAdapter$MarksStatsViewHolder_ViewBinding implements Unbinder {
    public StudentMarkAdapter.MarksStatsViewHolder target;

    public StudentMarkAdapter$MarksStatsViewHolder_ViewBinding(StudentMarkAdapter.MarksStatsViewHolder target, View source) {
        this.target = target;

        // Lookups run in the constructor, so every field is set before the adapter first binds the
        // row.
        target.iv_student_image = Utils.findRequiredViewAsType(source, R.id.iv_student_image, "field 'iv_student_image'", CircularImageView.class);
        target.tv_student_name = Utils.findRequiredViewAsType(source, R.id.tv_student_name, "field 'tv_student_name'", TextView.class);
        target.tv_time_taken = Utils.findRequiredViewAsType(source, R.id.tv_time_taken, "field 'tv_time_taken'", TextView.class);
        target.tv_score = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'tv_score'", TextView.class);
        target.tv_grade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'tv_grade'", TextView.class);
        target.tv_absent = Utils.findRequiredViewAsType(source, R.id.tv_absent, "field 'tv_absent'", TextView.class);
        target.ll_time_taken = Utils.findRequiredViewAsType(source, R.id.ll_time_taken, "field 'll_time_taken'", LinearLayout.class);
        target.ll_data_stats = Utils.findRequiredViewAsType(source, R.id.ll_data_stats, "field 'll_data_stats'", LinearLayout.class);
        target.rl_grade = Utils.findRequiredViewAsType(source, R.id.rl_grade, "field 'rl_grade'", LinearLayout.class);
        target.tv_details = Utils.findRequiredViewAsType(source, R.id.tv_details, "field 'tv_details'", TextView.class);
        target.ll_test_rank = Utils.findRequiredViewAsType(source, R.id.ll_test_rank, "field 'll_test_rank'", LinearLayout.class);
        target.iv_rank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'iv_rank'", ImageView.class);
        target.tv_rank = Utils.findRequiredViewAsType(source, R.id.tv_rank, "field 'tv_rank'", TextView.class);
    }

    @Override
    public void unbind() {
        StudentMarkAdapter.MarksStatsViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field is reset so the holder keeps no views after release. This list must mirror
        // the constructor's, or a field added there stays referenced.
        target.iv_student_image = null;
        target.tv_student_name = null;
        target.tv_time_taken = null;
        target.tv_score = null;
        target.tv_grade = null;
        target.tv_absent = null;
        target.ll_time_taken = null;
        target.ll_data_stats = null;
        target.rl_grade = null;
        target.tv_details = null;
        target.ll_test_rank = null;
        target.iv_rank = null;
        target.tv_rank = null;
    }
}
