/*
 * Shows a searchable list from which one item is picked. The factory methods pack the list and
 * display flags into the argument Bundle, onCreateView reads them back into fields, and setUp
 * builds the SelectSingleItemAdapter, shows or hides the done button and the optional header row,
 * and then fires readyListener. Search input is passed to the adapter's filter or reset. When
 * useSetListener is set, the fragment passes itself to the adapter, and onEmpty/onNotEmpty can
 * then switch the "no items" label. setItems, updateList, addItemAtTop, the two listener setters
 * and getSelectedItem use adapter directly, so they need setUp to have run first.
 */
package co.valmera.app.ui.common.utils.singleitemselector;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ui.base.Selectable;
import co.valmera.gca.R;

import java.util.ArrayList;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.widgets.listeners.ChildSelectionListener;

public class SelectSingleItemFragment extends BaseFragment implements SelectSingleItemAdapter.EmptyStateListener {
    public static final String TAG = SelectSingleItemFragment.class.getSimpleName();

    @BindView(R.id.search_view)
    public SearchView search_view;
    @BindView(R.id.tv_search)
    public TextView tv_search;
    @BindView(R.id.rv_list)
    public RecyclerView rv_list;
    @BindView(R.id.tv_no_items)
    public TextView tv_no_items;
    @BindView(R.id.ll_btn_done)
    public LinearLayout ll_btn_done;
    @BindView(R.id.llEzCreditLearnMore)
    public LinearLayout llEzCreditLearnMore;
    @BindView(R.id.tvEzCreditLearnMore)
    public TextView tvEzCreditLearnMore;
    /**
     * Called when the header row's text is tapped. It is checked for null at click time, so it may
     * be set before or after setUp.
     */
    public EzCreditLearnMoreListener ezCreditListener;

    public void setEzCreditListener(EzCreditLearnMoreListener ezCreditListener) {
        this.ezCreditListener = ezCreditListener;
    }

    /**
     * Stays null until setUp creates it. Only setSelectedItem and clearSelection guard against
     * that.
     */
    public SelectSingleItemAdapter adapter;

    public ChildSelectionListener doneListener;
    /**
     * Fired once near the end of setUp, after adapter exists. It must be set before setUp to be
     * heard at all.
     */
    public ChildSelectionListener readyListener;

    /**
     * Comes from the arguments in onCreateView. setItems and addItemAtTop change this list in
     * place, while updateList replaces the reference.
     */
    public ArrayList<Selectable> selectableList;
    public boolean showDoneButton;
    public boolean isTestSelection;
    public boolean showAssign = false;
    /**
     * Only newInstanceWithListener writes the key behind this flag. Every other factory leaves it
     * at the default of false.
     */
    public boolean useSetListener = false;
    public boolean isFeeStructureSelection = false;
    public boolean showHeader = false;
    public String headerText = null;

    public SelectSingleItemFragment() {
        // Required empty public constructor
    }

    /**
     * Writes only the list, test and done-button keys. The assign, fee-structure and header keys
     * are absent, so onCreateView falls back to false for each of them.
     */
    public static SelectSingleItemFragment newInstance(ArrayList<? extends Parcelable> selectableList, boolean isTestSelection, boolean showDoneButton) {
        SelectSingleItemFragment fragment = new SelectSingleItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putBoolean("param_is_test_selection", isTestSelection);
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fee-structure and header are always passed as false here, so the header row never appears
     * for fragments made this way.
     */
    public static SelectSingleItemFragment newInstanceWithAssign(ArrayList<? extends Parcelable> selectableList, boolean isTestSelection, boolean showDoneButton,boolean showAssign) {
        return newInstanceFull(selectableList, isTestSelection, showDoneButton, showAssign, false, false, null);
    }


    /**
     * The only factory that turns on useSetListener. With callListener true, setUp hands the
     * fragment to the adapter so that filter results can toggle the empty label.
     */
    public static SelectSingleItemFragment newInstanceWithListener(boolean callListener, ArrayList<? extends Parcelable> selectableList, boolean isTestSelection, boolean showDoneButton) {
        SelectSingleItemFragment fragment = new SelectSingleItemFragment();
        Bundle args = new Bundle();
        args.putBoolean("param_set_listner", callListener);
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putBoolean("param_is_test_selection", isTestSelection);
        args.putBoolean("param_show_done_button", showDoneButton);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The header row shows only when isFeeStructureSelection and showHeader are both true. A null
     * or empty headerText is replaced by built-in text in setUp.
     */
    public static SelectSingleItemFragment newInstanceFull(ArrayList<? extends Parcelable> selectableList, boolean isTestSelection, boolean showDoneButton, boolean showAssign, boolean isFeeStructureSelection, boolean showHeader, String headerText) {
        SelectSingleItemFragment fragment = new SelectSingleItemFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param_selectable_list", selectableList);
        args.putBoolean("param_is_test_selection", isTestSelection);
        args.putBoolean("param_show_done_button", showDoneButton);
        args.putBoolean("param_show_assign", showAssign);
        args.putBoolean("PARAM_IS_FEE_STRUCTURE_SELECTION", isFeeStructureSelection);

        // Data For Showing Header
        args.putBoolean("PARAM_TO_SHOW_HEADER", showHeader);
        args.putString("PARAM_HEADER_TEXT", headerText);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Counts the whole selectableList, not the filtered rows. For example, three items and a query
     * matching none still hide the label here; only onEmpty from the adapter shows it then.
     */
    public final void updateEmptyView() {
        if (selectableList.size() == 0) {
            tv_no_items.setVisibility(View.VISIBLE);
        } else {
            tv_no_items.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the new items into the existing list object instead of swapping the reference, then
     * redraws every row and rechecks the empty label.
     */
    public void setItems(ArrayList<? extends Selectable> selectableList) {
        this.selectableList.clear();
        this.selectableList.addAll(selectableList);

        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Swaps in a new list object and hands the same reference to the adapter through replaceItems.
     */
    public void updateList(ArrayList<Selectable> selectableList) {
        this.selectableList = selectableList;
        adapter.replaceItems(selectableList);
        updateEmptyView();
    }

    /**
     * Inserts at index 0 and redraws all rows rather than sending a single-insert notification.
     */
    public void addItemAtTop(Selectable item){
        selectableList.add(0, item);

        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    public void setItemSelectedListener(SelectSingleItemAdapter.SelectionListener itemSelectedListener) {
        adapter.setSelectionListener(itemSelectedListener);
    }

    public void setPreviewListener(SelectSingleItemAdapter.PreviewListener previewListener) {
        adapter.setPreviewListener(previewListener);
    }

    public void setDoneListener(ChildSelectionListener doneListener) {
        this.doneListener = doneListener;
    }

    public void setReadyListener(ChildSelectionListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * The null check means a call made before setUp is silently dropped rather than throwing.
     */
    public void setSelectedItem(Selectable item) {
        if(adapter != null) {
            adapter.setSelectedItem(item);
        }
    }

    public void clearSelection() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is only inflated and bound here. Adapter and listener wiring waits for setUp.
        View view = inflater.inflate(R.layout.fragment_select_item, container, false);

        // Keeps the unbinder with the base class so the view fields can be released later.
        setUnbinder(ButterKnife.bind(this, view));

        // Needs arguments from one of the factory methods; a fragment made with the bare
        // constructor has none, and this line would throw.
        selectableList = getArguments().getParcelableArrayList("param_selectable_list");
        isTestSelection = getArguments().getBoolean("param_is_test_selection");
        // The default of false covers factories that never write this key.
        showAssign = getArguments().getBoolean("param_show_assign",false);
        useSetListener = getArguments().getBoolean("param_set_listner",false);

        if(showAssign) {
            ArrayList<? extends Parcelable> pp = getArguments().getParcelableArrayList("param_selectable_list");
        }

        showDoneButton = getArguments().getBoolean("param_show_done_button");
        isFeeStructureSelection = getArguments().getBoolean("PARAM_IS_FEE_STRUCTURE_SELECTION", false);

        showHeader = getArguments().getBoolean("PARAM_TO_SHOW_HEADER", false);
        // Null when the key is absent. setUp treats null and empty alike.
        headerText = getArguments().getString("PARAM_HEADER_TEXT");
        return view;
    }

    /**
     * The order matters: the adapter must exist before readyListener runs, and the search view is
     * wired before any query can arrive.
     */
    @Override
    public void setUp(View view) {
        setupSearchView();

        // Item changes will not resize the RecyclerView itself, so it can skip relayout of its own
        // bounds.
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only this branch passes the fragment to the adapter as a fourth argument.
        if(useSetListener) {
            adapter = new SelectSingleItemAdapter(getActivity(), selectableList,showAssign,this);
        } else {
            adapter = new SelectSingleItemAdapter(getActivity(), selectableList,showAssign);
        }

        // Both modes are applied before setAdapter, so the first binding already uses them.
        adapter.setTopicMode(isTestSelection);
        adapter.setFeeStructureMode(isFeeStructureSelection);
        rv_list.setAdapter(adapter);

        updateEmptyView();

        if (showDoneButton) {
            ll_btn_done.setVisibility(View.VISIBLE);
        } else {
            ll_btn_done.setVisibility(View.GONE);
        }

        // Runs after the adapter is created, so the callback can safely call adapter-dependent
        // methods such as setItemSelectedListener.
        if (readyListener != null) {
            readyListener.onAction();
        }


        if (isFeeStructureSelection && showHeader) {
            llEzCreditLearnMore.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty covers both a null and an empty header string.
            if (TextUtils.isEmpty(headerText)) {
                headerText = "Enable EZCred easy EMI option while creating structures. Learn more";
            }

            tvEzCreditLearnMore.setText(headerText);
            tvEzCreditLearnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ezCreditListener != null) {
                        ezCreditListener.onEzCreditLearnMoreClicked();
                    }
                }
            });
            
        }
    }


    /**
     * Reached through the binding's click listener on b_done. Nothing happens without a
     * doneListener.
     */
    @OnClick(R.id.b_done)
    public void onDoneClicked() {
        if (doneListener != null) {
            doneListener.onAction();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the query on every pause routes through onQueryTextChange's empty branch,
        // restoring the full list before the user returns.
        resetSearch();
    }

    /**
     * Acts only while the search view is collapsed. It hides the placeholder label and expands the
     * field so typing can start.
     */
    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void setupSearchView() {
        // Paints the search view's inner search_plate white by looking it up by id.
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));


        search_view.setOnSearchClickListener(view -> tv_search.setVisibility(View.GONE));

        // Returning false lets SearchView carry out its default close after the label is restored.
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);

            updateEmptyView();
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is left to SearchView's default; filtering already happens as the user
                // types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Resets the label from the full list first. If the adapter was given this
                // fragment, the filter's published result can then override it through onEmpty or
                // onNotEmpty.
                updateEmptyView();
                // An empty query restores the items through resetItems instead of filtering with
                // an empty string.
                if (TextUtils.isEmpty(query)) {
                    adapter.resetItems();
                } else {
                    adapter.getFilter().filter(query);
                }
                // Returning true marks the text change as handled.
                return true;

            }
        });

    }

    /**
     * Clears the text without submitting, drops focus, and collapses the view back to its icon.
     */
    public final void resetSearch() {
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    /**
     * Needs adapter to exist, so it can only be called after setUp.
     */
    public Selectable getSelectedItem() {
        return adapter.getSelectedItem();
    }

    /**
     * Called by the adapter with the outcome of a filter pass. It overrides whatever
     * updateEmptyView last set.
     */
    @Override
    public void onEmpty() {
        tv_no_items.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotEmpty() {
        tv_no_items.setVisibility(View.GONE);
    }

    public interface EzCreditLearnMoreListener {
        void onEzCreditLearnMoreClicked();
    }
}
