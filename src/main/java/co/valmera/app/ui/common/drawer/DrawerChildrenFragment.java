/*
 * Shows a parent's children from the "param_list" argument in a list, handing both callbacks to
 * the adapter when the view is built. setCallbacks therefore has to run before the sheet is shown.
 * The callbacks are held only in fields, not in the arguments bundle.
 */
package co.valmera.app.ui.common.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.ui.common.students.listeners.ChildFilter;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;
import co.valmera.gca.R;

/** A parent's children ("param_list") to switch to, and a "link a student" entry, in a bottom sheet. */
public class DrawerChildrenFragment extends BottomSheetDialogFragment {
    public static final String TAG = "DrawerChildrenFragment";

    private ChildFilter childListener;
    private ChildSelectionListener linkStudentListener;

    public void setCallbacks(ChildFilter childListener, ChildSelectionListener linkStudentListener) {
        this.childListener = childListener;
        this.linkStudentListener = linkStudentListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_children, container, false);
        // A missing list shows an empty sheet instead of failing.
        ArrayList<StudentBaseModel> children = requireArguments().getParcelableArrayList("param_list");
        DrawerChildrenAdapter adapter = new DrawerChildrenAdapter(requireContext(), children == null ? new ArrayList<>() : children, true);
        // Done before the adapter is attached, so every row binds with the listeners already in
        // place.
        adapter.setListeners(childListener, linkStudentListener);
        RecyclerView list = view.findViewById(R.id.rv_children);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        return view;
    }
}
