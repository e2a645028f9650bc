/*
 * Hosts SelectContactsFragment so the user can pick one or more contacts, then returns them to the
 * caller. onCreate reads the param_is_select_multi extra and adds the fragment below the toolbar.
 * When the fragment reports its choice, onContactsSelected normalises each mobile number and
 * finishes with RESULT_OK and the list under param_selected_contacts.
 */
package co.valmera.app.ui.common.pickcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment;
import co.valmera.gca.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import co.valmera.app.di.component.ActivityComponent;

public class PickContactActivity extends BaseActivity implements
        SelectContactsFragment.OnFragmentInteractionListener {

    /**
     * Read from param_is_select_multi; false when the caller did not supply the extra.
     */
    public boolean multiSelect;

    /**
     * The fragment is on the back stack, so default back handling would pop it and leave an empty
     * screen; finishing instead returns to the caller without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_batch);
        multiSelect = getIntent().getBooleanExtra("param_is_select_multi", false);
        showSelectFragment();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_cross);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pick Contact(s)");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onFragmentReady() {
    }

    public final void showSelectFragment() {
        setupToolbar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment receives the negation of multiSelect, so it gets true when the caller asked
        // for a single contact.
        transaction.add(R.id.frame_layout,
                SelectContactsFragment.newInstance(!multiSelect),
                SelectContactsFragment.TAG);
        transaction.addToBackStack(SelectContactsFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onContactsSelected(ArrayList<ContactModel> contactModels) {
        // Removes spaces, hyphens and parentheses from each number in place, e.g. "(98) 765-4321"
        // becomes "987654321"; every contact needs a non-null mobile for this chain.
        for (ContactModel contactModel : contactModels) {
            contactModel.setMobile(contactModel.getMobile().replaceAll(" ", "").replaceAll("-", "")
                    .replaceAll("\\(", "").replaceAll("\\)", "").trim());
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("param_selected_contacts", contactModels);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
