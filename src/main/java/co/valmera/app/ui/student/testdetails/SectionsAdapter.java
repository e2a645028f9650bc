/*
 * Binds a list of TestSections into read-only rows from item_test_section, one per section, using
 * the list passed in as it is. Each row shows the section name and, when showMarks is on, its
 * marks text.
 */
package co.valmera.app.ui.student.testdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.gca.R;

/** A test's sections, one row each: the name and "scored / max" ("-" for no score), read-only. */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.SectionViewHolder> {
    private final List<TestSections> sections;
    /**
     * When false, the marks view is GONE in every row, though its text is still set.
     */
    private final boolean showMarks;
    private final LayoutInflater inflater;

    /** The screens that show sections listen to them; rows here are read-only, so nothing is reported yet. */
    public interface SectionListener {
    }

    public SectionsAdapter(Context context, List<TestSections> sections, boolean editable, boolean showMarks, SectionListener listener) {
        this.sections = sections;
        this.showMarks = showMarks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionViewHolder(inflater.inflate(R.layout.item_test_section, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        TestSections section = sections.get(position);
        holder.name.setText(section.getSectionName());
        // Visibility is set on every bind, because recycled rows keep whatever state they had
        // before.
        holder.marks.setVisibility(showMarks ? View.VISIBLE : View.GONE);
        // Scored marks show one decimal and max marks lose their fraction through intValue, so 17
        // and 20.0 read "17.0 / 20"; a null on either side shows as a dash.
        holder.marks.setText(String.format(Locale.US, "%s / %s",
                section.getScoredMarks() == null ? "-" : String.format(Locale.US, "%.1f", section.getScoredMarks()),
                section.getMaxMarks() == null ? "-" : String.valueOf(section.getMaxMarks().intValue())));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView marks;

        SectionViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_section_name);
            marks = view.findViewById(R.id.tv_section_marks);
        }
    }
}
