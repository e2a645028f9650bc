/*
 * Shows a paged, searchable and filterable list of users, and lets the user delete one or several
 * of them after a confirmation. The presenter fetches pages for the current filter label and
 * returns them through showUsers, which appends them to the adapter. loadUsers(true) empties the
 * adapter and resets the presenter's paging before fetching, while the scroll listener fetches
 * further pages without clearing. The menu option switches into selection mode, where row
 * checkboxes fill selectedUsers and the bottom bar deletes them all; back leaves that mode and
 * reloads. Search text is debounced through a Timer and posted back to the main thread via
 * handler.
 */
package co.valmera.app.ui.tutor.deleteuser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.user.DeleteUserApiModel;
import co.valmera.app.data.model.user.DeleteUserModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.widgets.listeners.ConfirmDialogListener;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserPresenter;
import co.valmera.app.ui.tutor.deleteuser.DeleteUserView;
import co.valmera.app.ui.tutor.deleteuser.FilterCheckedChangeListener;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;

public class DeleteUserActivity extends BaseActivity implements DeleteUserView, DeleteUserAdapter.OnUserActionListener {
    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.layout_search)
    public LinearLayout layout_search;
    @BindView(R.id.search_view)
    public SearchView search_view;

    @BindView(R.id.tv_search)
    public TextView tv_search;

    @BindView(R.id.llHeader)
    public LinearLayout llHeader;
    @BindView(R.id.tv_count)
    public TextView tvUsersCount;
    @BindView(R.id.llDeleteUsers)
    public LinearLayout llDeleteUsers;
    @BindView(R.id.llFilters)
    public LinearLayout llFilters;

    @BindView(R.id.rv_users)
    public RecyclerView rv_users;
    @BindView(R.id.tv_no_users)
    public TextView tv_no_users;

    @Inject
    public DeleteUserPresenter<DeleteUserView> presenter;

    /**
     * True while rows show checkboxes instead of delete icons. The menu, the toolbar and back
     * handling all read it, and it is pushed into the adapter through setSelectable.
     */
    public boolean selectionMode = false;
    /**
     * Replaced on each non-empty query change, because a Timer that has been cancelled cannot
     * schedule again.
     */
    public Timer searchTimer;
    /**
     * Created on the main thread in onCreate, so work posted from the timer's thread runs on the
     * UI thread.
     */
    public Handler handler;
    /**
     * Acts as a set of checked user ids: every value stored is true, and only the keys, the size
     * and emptiness are ever read.
     */
    public Map<Integer, Boolean> selectedUsers;
    public DeleteUserAdapter adapter;

    /**
     * These labels are both the text of the filter sheet's rows and the value passed to
     * presenter.fetchUsers. showUsers compares selectedFilter with the literal "ALL USERS", so the
     * first entry has to keep that text.
     */
    public String[] filterOptions = new String[]{"ALL USERS", "STUDENTS", "PARENTS"};
    public BottomSheetDialog filterSheet;
    /**
     * Starts at the first label and changes only in selectFilter, which copies the text of the
     * chosen row.
     */
    public String selectedFilter = filterOptions[0];
    public boolean filterShowing = false;

    @Override
    @SuppressLint("UseSparseArrays")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_user);

        // Binding and injection must come before initViews, which reads the bound views and calls
        // the presenter.
        injectDependencies();

        initViews();

        searchTimer = new Timer();
        handler = new Handler();
        selectedUsers = new HashMap<>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem option = menu.findItem(R.id.option_1);
        // The bottom delete bar's visibility is set here from selectionMode, so it follows the
        // mode each time the menu is created.
        if (selectionMode) {
            option.setTitle("");
            llDeleteUsers.setVisibility(View.VISIBLE);
        } else {
            llDeleteUsers.setVisibility(View.GONE);
            option.setTitle("Select");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        // Drops searches the timer has already posted, so they do not run after the view is
        // detached.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.option_1) {
            // The first tap enters selection mode and redraws rows with checkboxes. Further taps
            // while in the mode return without any action, whether or not users are selected.
            if (!selectionMode) {
                selectionMode = true;
                adapter.setSelectable(true);
                setupToolbar();
            } else {
                if (selectedUsers.isEmpty()) {
                    return true;
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @OnClick(R.id.layout_search)
    public void onSearchClicked() {
        // Tapping the surrounding layout opens a collapsed search view and hides the placeholder
        // label. Once the view is open, taps here do nothing.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void injectDependencies() {
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupSearchView() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));

        // Opening the search widens it to the full row and hides the label. Closing shrinks it
        // back and shows the label again.
        search_view.setOnSearchClickListener(v -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_view.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            search_view.requestLayout();
            tv_search.setVisibility(View.GONE);
        });

        search_view.setOnCloseListener(() -> {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search_view.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            search_view.requestLayout();
            tv_search.setVisibility(View.VISIBLE);
            // Returning false lets SearchView carry out its own default close handling after this
            // listener.
            return false;
        });

        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // An empty query cancels any pending debounced search. The reload runs only once
                // the search view has a width, meaning it has been laid out, and it passes null as
                // the query.
                if (TextUtils.isEmpty(query)) {
                    searchTimer.cancel();
                    if (search_view.getWidth() > 0) {
                        presenter.searchUsers(null);
                        loadUsers(true);
                    }
                } else {
                    // Each keystroke cancels the previous timer and starts a new one, so only text
                    // left unchanged for 500 ms is searched. For example, typing "a" and then "b"
                    // 200 ms later searches only "ab", 700 ms after the first key.
                    searchTimer.cancel();
                    searchTimer = new java.util.Timer();
                    searchTimer.schedule(
                            new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    // A TimerTask runs on the Timer's own thread, so the presenter
                                    // call and the adapter update are posted to the main thread.
                                    handler.post(() -> {
                                        presenter.searchUsers(query);
                                        loadUsers(true);
                                    });
                                }
                            },
                            500
                    );
                }
                return true;
            }
        });
    }

    public final void setupToolbar() {
        if (selectionMode) {
            llDeleteUsers.setVisibility(View.GONE);
            // In selection mode the navigation icon becomes a close cross. Home presses reach
            // onBackPressed in both modes, which either leaves selection mode or closes the
            // screen.
            toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        }
        // This must run before getSupportActionBar can return the action bar backed by this
        // toolbar.
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.registered_users);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public final void initViews() {
        setupToolbar();

        setupSearchView();

        // The adapter starts with an empty list, and its checkbox mode matches the current
        // selectionMode.
        adapter = new DeleteUserAdapter(this, new ArrayList<>(), this, selectionMode);
        rv_users.setLayoutManager(new LinearLayoutManager(this));
        rv_users.setAdapter(adapter);
        rv_users.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Requests the next page only when the last row is visible, no fetch is running
                // and the presenter reports more users. For example, with 20 rows the load starts
                // once position 19 is visible. loadUsers(false) keeps the current rows, so the new
                // page is appended.
                if (lastVisibleItemPosition + 1 == layoutManager.getItemCount() && !presenter.isLoading() && presenter.hasMoreUsers()) {
                    loadUsers(false);
                }
            }
        });

        // Loads the first page on start, clearing any paging state.
        loadUsers(true);

        llDeleteUsers.setOnClickListener(v -> {
            // No selection shows a toast. Exactly one selected id goes through the single-user
            // dialog with that id. Two or more use the multi-user dialog, which reads
            // selectedUsers again when confirmed.
            if (selectedUsers.isEmpty()) {
                showToast("Select at least 1 user...");
            } else if (selectedUsers.size() == 1) {
                showDeleteDialog(true, new ArrayList<>(selectedUsers.keySet()).get(0));
            } else {
                showDeleteDialog(false, null);
            }
        });

        llFilters.setOnClickListener(v -> {
            // A fresh sheet is built on every tap, with one radio row per filterOptions entry in
            // order. Row index i therefore matches both the index given to
            // FilterCheckedChangeListener and the position that selectFilter looks up.
            filterSheet = new BottomSheetDialog(this);
            filterSheet.setContentView(R.layout.layout_bottom_sheet_registered_user_filter);
            LinearLayout llFilterOptionsGroup = filterSheet.findViewById(R.id.llFilters);
            if (llFilterOptionsGroup != null) {
                llFilterOptionsGroup.removeAllViews();

                for (int i = 0; i < filterOptions.length; i++) {
                    String filterName = filterOptions[i];
                    View filterOption = LayoutInflater.from(this).inflate(R.layout.layout_item_filter_checkbox, llFilterOptionsGroup, false);
                    TextView tvFilterName = filterOption.findViewById(R.id.tvFilterName);
                    tvFilterName.setText(filterName);
                    RadioButton rbFilter = filterOption.findViewById(R.id.rbFilter);
                    rbFilter.setOnCheckedChangeListener(new FilterCheckedChangeListener(this, tvFilterName, i));
                    // Tapping the label checks the row's radio button, the same as tapping the
                    // button itself.
                    tvFilterName.setOnClickListener(view -> {
                        rbFilter.setChecked(true);
                    });

                    llFilterOptionsGroup.addView(filterOption);

                    // The current filter's row is checked after its listener is attached, so this
                    // setChecked call also reaches FilterCheckedChangeListener.
                    if (tvFilterName.getText().toString().equals(selectedFilter)) {
                        rbFilter.setChecked(true);
                    }
                }
            }
            filterSheet.findViewById(R.id.tvCancel).setOnClickListener(view -> {
                filterSheet.dismiss();
            });
            // filterShowing is reset whenever the sheet closes, whether through Cancel or
            // otherwise.
            filterSheet.setOnDismissListener(dialog -> filterShowing = false);
            filterSheet.show();
        });
    }

    @Override
    public void showUsers(DeleteUserApiModel.DeleteUsersData deleteUsersData) {
        if (deleteUsersData != null) {
            // Any filter other than ALL USERS turns the filter label royal blue and swaps in the
            // dotted icon; ALL USERS restores the plain look.
            if (!selectedFilter.equals("ALL USERS")) {
                ((TextView) llFilters.findViewById(R.id.tvFilter)).setTextColor(ContextCompat.getColor(this, R.color.royalblue));
                llFilters.findViewById(R.id.ivFilter).setBackground(ErrorLogger.getDrawable(R.drawable.ic_filter_green_dot_color_blue, this));
            } else {
                ((TextView) llFilters.findViewById(R.id.tvFilter)).setTextColor(ContextCompat.getColor(this, R.color.colorSecondaryText));
                llFilters.findViewById(R.id.ivFilter).setBackground(ErrorLogger.getDrawable(R.drawable.ic_filter_outline, this));
            }

            // The header shows the filter label and the total count from the response, for example
            // "STUDENTS (12)". The label text becomes part of the format string.
            tvUsersCount.setText(String.format(Locale.getDefault(), selectedFilter + " (%d)", deleteUsersData.getCount()));

            // Each incoming user's selected flag is set from selectedUsers, so checkboxes keep
            // their state when pages are reloaded or appended.
            for (DeleteUserModel user : deleteUsersData.getUsers()) {
                user.setSelected(selectedUsers.containsKey(user.getId()));
            }
            adapter.addUsers(deleteUsersData.getUsers());

            // The empty message shows only when the adapter holds no rows after this page is
            // added.
            if (adapter.getItemCount() < 1) {
                tv_no_users.setVisibility(View.VISIBLE);
            } else {
                tv_no_users.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUserClicked(DeleteUserModel user) {
        Intent intent = new Intent(this, UserProfileActivity.class);
        // The id is passed as a String extra.
        intent.putExtra("EXTRA_USER_ID", String.valueOf(user.getId()));
        startActivity(intent);
    }

    @Override
    public void onUserSelectChanged(DeleteUserModel user, boolean selected) {
        // A checked row adds its id, and an unchecked row removes its id if present. The map never
        // holds unchecked ids, and checking a row twice keeps one entry.
        if (selected) {
            selectedUsers.put(user.getId(), true);
        } else if (selectedUsers.containsKey(user.getId())) {
            selectedUsers.remove(user.getId());
        }
    }

    @Override
    public void onDeleteClicked(DeleteUserModel user) {
        // The row's delete icon always opens the single-user dialog for that row, regardless of
        // selectedUsers.
        showDeleteDialog(true, user.getId());
    }

    public final void showDeleteDialog(boolean single, Integer userId) {
        ConfirmDialog dialog = ConfirmDialog.newInstance("Cancel", "Delete", single ? "Delete user?" : "Delete selected users?",
                single ? "This user will be deleted permanently." : "All users will be permanently deleted.");
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                // Single mode sends a one-element list with the given id. Multi mode sends every
                // id in selectedUsers at the moment of confirmation. The dialog is dismissed only
                // through these two callbacks.
                if (single) {
                    ArrayList<Integer> users = new ArrayList<>();
                    users.add(userId);
                    presenter.deleteUsers(users);
                } else {
                    presenter.deleteUsers(new ArrayList<Integer>(selectedUsers.keySet()));
                }
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), ConfirmDialog.TAG);
    }

    public final void loadUsers(boolean showLoader) {
        // With true the list starts over: the adapter is emptied and the presenter's paging is
        // reset before the first page is fetched. With false the next page is requested and the
        // current rows are kept.
        if (showLoader) {
            adapter.clearUsers();
            presenter.resetUsers();
        }
        presenter.fetchUsers(selectedFilter);
    }

    public final void selectFilter(int position) {
        // Requires filterSheet to have been built by the filter bar's click handler. All radio
        // buttons are cleared first; then the row at position is checked and its label becomes
        // selectedFilter before the list reloads from the first page.
        LinearLayout llFilterOptionsGroup = filterSheet.findViewById(R.id.llFilters);
        if (llFilterOptionsGroup != null) {
            for (int i = 0; i < llFilterOptionsGroup.getChildCount(); i++) {
                RadioButton rbFilter = llFilterOptionsGroup.getChildAt(i).findViewById(R.id.rbFilter);
                rbFilter.setChecked(false);
            }
            LinearLayout filterOption = (LinearLayout) llFilterOptionsGroup.getChildAt(position);
            if (filterOption != null) {
                TextView tvFilterName = filterOption.findViewById(R.id.tvFilterName);
                selectedFilter = tvFilterName.getText().toString();
                RadioButton rbFilter = filterOption.findViewById(R.id.rbFilter);
                rbFilter.setChecked(true);
                loadUsers(true);
            }
        }
    }

    @Override
    public void onRetry() {
        // A retry reloads from the first page.
        loadUsers(true);
    }

    @Override
    public void logDeleteEvent(boolean single) {
        // Each branch logs the same event twice: once through the static call and once through the
        // overload that takes this activity.
        if (single) {
            Analytics.logEvent("Single user delete");
            Analytics.logEvent(this, "Single user delete");
        } else {
            Analytics.logEvent("Multiple users delete");
            Analytics.logEvent(this, "Multiple users delete");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving selection mode clears every chosen id, restores the back arrow and hides the
        // checkboxes. It then reloads, so no row keeps a selected flag.
        if (selectionMode) {
            selectionMode = false;
            selectedUsers.clear();
            setupToolbar();
            adapter.setSelectable(selectionMode);
            loadUsers(true);
        } else {
            super.onBackPressed();
        }
    }
}
