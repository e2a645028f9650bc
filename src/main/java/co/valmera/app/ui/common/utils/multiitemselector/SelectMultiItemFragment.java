/*
 * Hosts the multi-select list. Factory methods pack the items, the done-button text, the top text
 * and flags into arguments, onCreateView reads them back, and setUp builds the
 * SelectMultiItemAdapter from them and wires up search, the done button and the info line. The
 * adapter exists only after setUp, so setItems, setSelectedItems, the selection getters and
 * setSelectionListener must wait until then, and readyCallback fires at the end of setUp to signal
 * that point. The fragment is also the adapter's ListChangeListener and uses it to toggle the
 * empty-list message.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;

public class SelectMultiItemFragment extends BaseFragment implements SelectMultiItemAdapter.ListChangeListener {

    public static final String TAG = SelectMultiItemFragment.class.getSimpleName();

    @BindView(R.id.b_done)
    public Button b_done;

    @BindView(R.id.rv_list)
    public RecyclerView rv_list;

    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.ll_btn_done)
    public LinearLayout ll_btn_done;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.tv_no_items)
    public TextView tv_no_items;

    @BindView(R.id.text_info)
    public TextView text_info;

    /**
     * Created in setUp and null before it.
     */
    public SelectMultiItemAdapter adapter;
    /**
     * The same list object the adapter receives as its items, so changes here reach the adapter
     * until a search replaces the adapter's items.
     */
    public ArrayList<Selectable> selectableList;
    public boolean showDoneButton;

    /**
     * doneCallback fires when the done button is tapped; readyCallback fires once setUp has built
     * the adapter.
     */
    public ChildSelectionListener doneCallback, readyCallback;
    public boolean fromCourse = false;
    public String topText = "";

    public void setReadyCallback(ChildSelectionListener readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Shows the empty message whenever the adapter has no rows, including after a search that
     * matches nothing.
     */
    @Override
    public void onDataChanged() {
        if (adapter.getItemCount() < 1) {
            tv_no_items.setVisibility(View.VISIBLE);
        } else {
            tv_no_items.setVisibility(View.GONE);
        }
    }

    /**
     * Refills the shared list and the adapter's lists from the same source, then refreshes the
     * empty message; setUp must have run first.
     */
    public void setItems(ArrayList<? extends Selectable> items) {
        selectableList.clear();
        selectableList.addAll(items);
        adapter.updateItems(items);
        onDataChanged();
    }

    public void setSelectedItems(ArrayList<Selectable> selectedItems) {
        adapter.setSelectedItems(selectedItems);
    }

    /**
     * This overload sets no IS_FROM_COURSE flag, so onCreateView reads it as false.
     */
    public static SelectMultiItemFragment newInstance(ArrayList<? extends Selectable> selectableList, String buttonText, boolean showDoneButton, String topText) {
        SelectMultiItemFragment fragment = new SelectMultiItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", buttonText);
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        args.putString("PARAM_TOP_TEXT", topText);
        return fragment;
    }

    /**
     * Passes an empty top text, which makes setUp hide the info line.
     */
    public static SelectMultiItemFragment newInstance(ArrayList<? extends Selectable> selectableList, String buttonText, boolean showDoneButton) {
        SelectMultiItemFragment fragment = new SelectMultiItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", buttonText);
        args.putString("PARAM_TOP_TEXT", "");
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param fromCourse whether items already marked as selected start out in the selection
     */

    public static SelectMultiItemFragment newInstance(ArrayList<? extends Selectable> selectableList, boolean fromCourse, String buttonText, boolean showDoneButton) {
        SelectMultiItemFragment fragment = new SelectMultiItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putString("PARAM_DONE_TEXT", buttonText);
        // Read back in onCreateView and passed to the adapter constructor as showAllSelected.
        args.putBoolean("IS_FROM_COURSE", fromCourse);
        args.putString("PARAM_TOP_TEXT", "");
        args.putBoolean("param_show_done_button", showDoneButton);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_item, container, false);
        Unbinder unbinder = ButterKnife.bind(this, view);
        setUnbinder(unbinder);

        // Arguments are read only here, and setUp depends on these fields, so it must run after
        // onCreateView; fromCourse defaults to false when the key is absent.
        selectableList = getArguments().getParcelableArrayList("param_selectable_list");
        showDoneButton = getArguments().getBoolean("param_show_done_button");
        fromCourse = getArguments().getBoolean("IS_FROM_COURSE", false);
        topText = getArguments().getString("PARAM_TOP_TEXT");
        return view;
    }

    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        if (doneCallback != null) {
            doneCallback.onComplete();
        }
    }

    @Override
    public void setUp(View v) {
        setupSearch();
        applyDoneText();

        // Tells RecyclerView that item changes do not alter the size of the list view itself.
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The fragment passes itself as the ListChangeListener, so published search results update
        // the empty message.
        adapter = new SelectMultiItemAdapter(getActivity(), fromCourse, selectableList, SelectMultiItemFragment.this);
        rv_list.setAdapter(adapter);
        // Called directly once because building the adapter does not notify the listener.
        onDataChanged();

        if (showDoneButton) {
            ll_btn_done.setVisibility(View.VISIBLE);
        } else {
            ll_btn_done.setVisibility(View.GONE);
        }

        text_info.setText(topText);
        if (TextUtils.isEmpty(topText)) {
            text_info.setVisibility(View.GONE);
        } else {
            text_info.setVisibility(View.VISIBLE);
        }

        // From here on the host can safely call the methods that use the adapter.
        if (readyCallback != null) {
            readyCallback.onComplete();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears and collapses the search each time the fragment pauses.
        resetSearch();
    }

    public final void applyDoneText() {
        String doneText = getArguments().getString("PARAM_DONE_TEXT");
        // Keeps the layout's default button text when no text, or an empty one, was passed.
        if (!TextUtils.isEmpty(doneText)) b_done.setText(doneText);
    }

    public final void setupSearch() {
        // search_plate is the SearchView's own container for the query field; its background is
        // set to white.
        View searchPlate = search_view.findViewById(R.id.search_plate);
        searchPlate.setBackgroundColor(getResources().getColor(R.color.white));
        // tv_search works as a placeholder label: it is hidden while the search view is open and
        // shown again when it closes, and returning false lets the default close behaviour run.
        search_view.setOnSearchClickListener(view -> tv_search.setVisibility(View.GONE));
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty or null query is passed as "", so the adapter filters with an empty
                // string instead of a null constraint, which it would ignore.
                if (TextUtils.isEmpty(s)) {
                    adapter.getFilter().filter("");
                } else {
                    adapter.getFilter().filter(s);
                }
                // Returning true marks the text change as handled.
                return true;
            }
        });
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked() {
        // Expands only when the view is collapsed; setIconified(false) opens the query field.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void resetSearch() {
        // Passing false sets the text without submitting it, and setIconified(true) then collapses
        // the view.
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    public void clearSelection() {
        adapter.deselectAll();
    }

    public void setDoneCallback(ChildSelectionListener doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Comes from the adapter's selection map, so it includes selections hidden by the current
     * search.
     */
    public ArrayList<Selectable> getSelectedItems() {
        return adapter.getSelectedList();
    }

    /**
     * Returns the adapter's full source list itself, not a copy.
     */
    public ArrayList<Selectable> getFilteredItems() {
        return adapter.getFilteredList();
    }

    public void selectAll() {
        adapter.selectAll();
    }

    /**
     * Pre-selects the item in the adapter's map and inserts it at the top of the shared list;
     * because the map is then non-empty, the next bind draws the row as selected.
     */
    public void addItem(Selectable selectable) {
        adapter.addSelectedItem(selectable);
        selectableList.add(0, selectable);
        adapter.notifyDataSetChanged();
        onDataChanged();
    }

    public void setSelectionListener(SelectMultiItemAdapter.SelectionListener selectionListener) {
        adapter.setSelectionListener(selectionListener);
    }
}
