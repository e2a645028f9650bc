/*
 * Edits the scoredMarks of TestSections in place: each row's EditText writes straight back into
 * the section it is bound to, and the listener is told after every accepted change. The adapter
 * holds the caller's list itself. Each view holder is its own TextWatcher, attached once and
 * pointed at a new section on every bind.
 */
package co.valmera.app.ui.tests.sections;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.gca.R;

/** A student's section marks being entered: a field per section (empty: not scored); each change tells the listener. */
public class SectionMarksAdapter extends RecyclerView.Adapter<SectionMarksAdapter.SectionMarksViewHolder> {
    private final Context context;
    private final List<TestSections> sections;
    private final SectionMarksListener listener;
    private boolean editable = true;
    private int studentId;

    public SectionMarksAdapter(Context context, ArrayList<TestSections> sections, SectionMarksListener listener) {
        this.context = context;
        this.sections = sections;
        this.listener = listener;
    }

    public void clear() {
        // This empties the caller's list too, since the adapter holds that same list.
        sections.clear();
        notifyDataSetChanged();
    }

    public void setSections(List<TestSections> sections) {
        // Appends rather than replaces, so callers clear first to avoid duplicates; null adds
        // nothing but still refreshes.
        if (sections != null) this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public SectionMarksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionMarksViewHolder(LayoutInflater.from(context).inflate(R.layout.item_section_marks, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionMarksViewHolder holder, int position) {
        TestSections section = sections.get(position);
        // Unbinding first stops the setText below from firing afterTextChanged into the previous
        // section or the new one.
        holder.bound = null;
        holder.name.setText(section.getSectionName());
        // Null shows as empty, and a value shows as Double text, so 12 shows as "12.0".
        holder.marks.setText(section.getScoredMarks() == null ? "" : String.valueOf(section.getScoredMarks()));
        holder.marks.setEnabled(editable);
        // The section is bound again only once the field holds its own value, so binding never
        // reports a change.
        holder.bound = section;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public interface SectionMarksListener {
        void onSectionMarksChanged();
    }

    class SectionMarksViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        final TextView name;
        final EditText marks;
        TestSections bound;

        SectionMarksViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_section_name);
            marks = view.findViewById(R.id.et_section_marks);
            marks.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Null only while a bind is in progress.
            if (bound == null) return;
            try {
                // Empty text clears the score to null; any other text is parsed and written, so
                // "7.5" sets 7.5.
                bound.setScoredMarks(s.length() == 0 ? null : Double.valueOf(s.toString()));
            } catch (NumberFormatException e) {
                // Text that is not a number, such as a lone ".", keeps the previous score and does
                // not notify the listener.
                return;
            }
            listener.onSectionMarksChanged();
        }
    }
}
