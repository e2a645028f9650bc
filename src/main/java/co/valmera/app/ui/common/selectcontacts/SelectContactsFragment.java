/*
 * Loads the device's phone contacts through a CursorLoader, merges entries with the same number,
 * shows them in an AddFromContactsAdapter with a search box, and hands the picked contacts to the
 * host activity. The host must implement OnFragmentInteractionListener, which receives the
 * selection from the done button and a ready signal at the end of setUp. setUp builds the adapter
 * with the single-select flag from newInstance, then either starts the loader or requests
 * READ_CONTACTS, and onPermissionResult resumes the same path once granted. onLoadFinished gathers
 * rows into contactsByMobile, copies and sorts them into contacts, and pushes that list to the
 * adapter through updateEmptyState, while the progress bar and done button show whether loading is
 * still running.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.gca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;

public class SelectContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, BaseView {
    public static final String TAG = SelectContactsFragment.class.getSimpleName();
    @BindView(R.id.fab_done) public FloatingActionButton fab_done;
    @BindView(R.id.rv_contacts) public RecyclerView rv_contacts;
    @BindView(R.id.tv_no_contacts) public TextView tv_no_contacts;
    @BindView(R.id.search_view) public SearchView search_view;
    @BindView(R.id.tv_search) public TextView tv_search;
    @BindView(R.id.progress_bar) public ProgressBar progress_bar;

    @Inject public BasePresenter2<BaseView> presenter;

    public AddFromContactsAdapter adapter;
    public Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public ArrayList<ContactModel> contacts = new ArrayList<>();
    /**
     * Keys are numbers with spaces removed, so "98 76 54" and "987654" collapse to one contact,
     * and the row put last wins.
     */
    public HashMap<String, ContactModel> contactsByMobile = new HashMap<>();// To handle duplicate contacts issue

    public OnFragmentInteractionListener listener;

    public interface OnFragmentInteractionListener {
        void onContactsSelected(ArrayList<ContactModel> contacts);
        void onFragmentReady();
    }

    private static final String PARAM_IS_SINGLE_SELECT = "param_is_single_select";

    /**
     * The flag travels in the arguments bundle, which the system keeps when it re-creates the
     * fragment, and setUp reads it back.
     */
    public static SelectContactsFragment newInstance(boolean singleSelect) {
        SelectContactsFragment fragment = new SelectContactsFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_IS_SINGLE_SELECT, singleSelect);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFabVisible(boolean visible){
        if (visible){
            fab_done.show();
        }else {
            fab_done.hide();
        }
    }

    public final void injectAndBind(View view){
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    public void showProgress(boolean show){
        if (show) {
            progress_bar.setVisibility(View.VISIBLE);
        } else {
            progress_bar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_contacts, container, false);
        injectAndBind(view);
        return view;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // presenter is injected in onCreateView, so it may still be null here if that never
            // ran.
            presenter.detachView();
        }
        listener = null;
        super.onDestroy();
    }

    @OnClick(R.id.fab_done)
    public void onDoneClicked(){
        // Reads the adapter's live map; when it is empty only a toast is shown and nothing is
        // reported.
        if (adapter.getSelectedContacts().size() > 0){
            // Create arraylist of selected contacts
            ArrayList<ContactModel> selectedContacts = new ArrayList<>(adapter.getSelectedContacts().values());

            //Report back to parent
            if (listener != null) {
                listener.onContactsSelected(selectedContacts);
            }
        }else {
            showToast("Select contact(s) first !!");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen empties and collapses the search box, so it is closed on return.
        clearSearch();
    }

    @OnClick(R.id.tv_search)
    public void onSearchClicked(){
        // Acts only while collapsed; expanding hides the tv_search label that stands in for the
        // closed search box.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    public final void clearSearch() {
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    public final void updateEmptyState() {
        adapter.updateContacts(contacts);
        if (contacts.size() > 0) {
            rv_contacts.setVisibility(View.VISIBLE);
            tv_no_contacts.setVisibility(View.GONE);
        } else {
            rv_contacts.setVisibility(View.GONE);
            tv_no_contacts.setVisibility(View.VISIBLE);
        }
    }

    public final void setupSearchView() {
        search_view.findViewById(R.id.search_plate).setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(view -> tv_search.setVisibility(View.GONE));
        // Returning false lets SearchView carry out its normal close after the label is shown
        // again.
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Both branches pass a string, so an emptied box sends "" rather than null, which
                // the adapter's filter would treat as no change.
                if (TextUtils.isEmpty(newText)) {
                    adapter.getFilter().filter("");
                } else {
                    adapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    @Override
    public void setUp(View view) {
        boolean singleSelect = getArguments().getBoolean(PARAM_IS_SINGLE_SELECT);
        rv_contacts.setHasFixedSize(true);
        rv_contacts.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AddFromContactsAdapter(getActivity(), new ArrayList<>(), singleSelect);
        rv_contacts.setAdapter(adapter);

        if (hasPermission(Manifest.permission.READ_CONTACTS)){
            showProgress(true);
            setFabVisible(false);
            // initLoader reuses a loader already registered under id 1 in the activity's
            // LoaderManager and redelivers its last cursor instead of querying again.
            LoaderManager.getInstance(getBaseActivity()).initLoader(1, null, this);
        }else {
            askPermissions(1, presenter.getPermissionRequests(Manifest.permission.READ_CONTACTS));
        }

        setupSearchView();

        if (listener != null) {
            listener.onFragmentReady();
        }
    }

    @Override
    public CursorLoader onCreateLoader(int id, Bundle args) {
        // With no projection or selection every phone row is returned; the case-insensitive name
        // order from the query is lost in the map, so onLoadFinished sorts again.
        return new CursorLoader(
                getBaseActivity(),
                contactsUri,
                null,
                null,
                null,
                "upper(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC");
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        if (granted){
            showProgress(true);
            setFabVisible(false);
            LoaderManager.getInstance(getBaseActivity()).initLoader(1, null, this);
        }else {
            showAlert("Permission required for fetching Contact List !!");
            showProgress(false);
            setFabVisible(false);
            updateEmptyState();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A cursor can be delivered again after it was already read to the end, so the position is
        // reset to before the first row before iterating.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            // A row that fails, e.g. a missing column or a null number reaching replace, is logged
            // and skipped without stopping the loop.
            try {
                ContactModel contact = new ContactModel();

                String name = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contact.setName(name);

                String mobile = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                contact.setMobile(mobile);

                //Remove spaces from mobile number
                String key = contact.getMobile().replace(" ", "");

                //Add to hash map
                contactsByMobile.put(key, contact);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Map values come out in no defined order, so they are sorted by ContactModel's natural
        // ordering; the map is a field, so rows from an earlier delivery are still in it.
        contacts = new ArrayList<>(contactsByMobile.values());
        Collections.sort(contacts);
        showProgress(false);
        setFabVisible(true);
        // The adapter copies this list's contents into its own list through updateContacts, so
        // later reassignments of contacts do not reach it.
        updateEmptyState();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
