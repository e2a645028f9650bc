/*
 * Builds its option rows in code, one TextView per MyBottomSheetDTO, inside a vertical
 * LinearLayout that is the fragment's whole view. showOptions stores the tag, replaces the items
 * and shows the sheet only if it is not already added. Calling it again on an open sheet therefore
 * only rebuilds the rows. A tap goes to the ActivityComponentProvider with the stored tag, or with
 * the fragment's own tag when none was given.
 */
package co.valmera.app.ui.common.bottomSheet;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet listing options (icon and name); a tap tells the screen behind it which option
 * was picked on which sheet, and closes the sheet when dismissOnSelect is set.
 */
public class BottomSheetHelper extends BottomSheetDialogFragment {
    /**
     * The no-argument constructor leaves this and provider null. With a null provider a tap only
     * dismisses, and only when dismissOnSelect is set.
     */
    private FragmentManager fragmentManager;
    private ActivityComponentProvider provider;
    private boolean dismissOnSelect;
    /**
     * The sheet's own list: setItems clears and refills it, so later changes to the caller's list
     * do not reach the sheet.
     */
    private final ArrayList<MyBottomSheetDTO> items = new ArrayList<>();
    private String sheetTag;

    public BottomSheetHelper() {
    }

    public BottomSheetHelper(FragmentManager fragmentManager, ActivityComponentProvider provider) {
        this(fragmentManager, provider, false);
    }

    public BottomSheetHelper(FragmentManager fragmentManager, ActivityComponentProvider provider, boolean dismissOnSelect) {
        this.fragmentManager = fragmentManager;
        this.provider = provider;
        this.dismissOnSelect = dismissOnSelect;
    }

    /** Shows the options; the pick is reported with this tag. */
    public void showOptions(List<MyBottomSheetDTO> options, String tag) {
        sheetTag = tag;
        setItems(options);
        // isAdded stops the same fragment from being shown twice. The fragment tag is the class's
        // simple name, not sheetTag.
        if (!isAdded()) show(fragmentManager, BottomSheetHelper.class.getSimpleName());
    }

    public void setItems(List<MyBottomSheetDTO> options) {
        items.clear();
        if (options != null) items.addAll(options);
        // Before the view exists, onCreateView binds the rows; after that, they are rebuilt in
        // place here.
        if (getView() != null) bindItems((LinearLayout) getView());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(0, dp(8), 0, dp(8));
        bindItems(list);
        return list;
    }

    private void bindItems(LinearLayout list) {
        // Clearing first makes a rebind replace the rows instead of appending to them.
        list.removeAllViews();
        for (MyBottomSheetDTO item : items) {
            TextView row = new TextView(requireContext());
            row.setText(item.getName());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
            row.setCompoundDrawablePadding(dp(16));
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.setOnClickListener(v -> {
                // Falls back to the fragment's tag, which is the class's simple name when the
                // sheet was shown through showOptions.
                if (provider != null) provider.onBottomSheetOption(item, sheetTag != null ? sheetTag : getTag());
                if (dismissOnSelect) dismiss();
            });
            list.addView(row);
        }
    }

    private int dp(int value) {
        // Rounds the scaled value: 12 dp at density 1.33 is 15.96, which becomes 16 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    // Profiles (A07): the profile's options come from its tabs' sheets too, so the profile's own sheet may not be showing.
    @Override
    public void dismiss() {
        // Skipping super when the sheet is not added makes a repeated or early dismiss do nothing.
        if (isAdded()) super.dismiss();
    }
}
