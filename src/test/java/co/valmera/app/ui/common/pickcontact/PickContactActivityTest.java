/*
 * Tests the contact picker and the add-parent screen. Both host a SelectContactsFragment fed by a
 * fake contacts provider. The open helper registers the provider, grants the read permission,
 * starts the screen and lays out its list. It returns the fragment and passes the activity back
 * through a one-slot array. The tests then tap rows and the done button and read the screen's
 * result intent. They check deduplication, search, the toast shown when nothing is picked, and the
 * way each screen returns the number.
 */
package co.valmera.app.ui.common.pickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.selectcontacts.SelectContactsFragment;
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity;
import co.valmera.gca.R;

public class PickContactActivityTest extends AppTest {

    /** The phone's contacts: Ravi twice (one number written two ways) and Meena. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, which lets Robolectric register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection and sort are ignored, so every query returns these same
            // three rows.
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            phones.addRow(new Object[]{"Ravi Kumar", "+91 98765-00001"});
            phones.addRow(new Object[]{"Ravi Kumar", "+9198765-00001"});
            phones.addRow(new Object[]{"Meena Shah", "98765 00003"});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The screen on the contacts it loaded, laid out to be tapped. */
    private <T extends FragmentActivity> SelectContactsFragment open(Class<T> screen, T[] opened) {
        session(3, "Asha Rao").commit();
        // Registered under the contacts authority, so queries against the contact URIs reach this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Grants the read permission up front, so the screen's permission check passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        opened[0] = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        SelectContactsFragment contacts = (SelectContactsFragment) opened[0].getSupportFragmentManager().findFragmentByTag(SelectContactsFragment.TAG);
        // Three rows become two entries: the two numbers with the same digits for one name count
        // once.
        waitFor(() -> contacts.adapter != null && contacts.adapter.getItemCount() == 2);
        // Children exist only after a measure and layout, so getChildAt would be null without
        // these two lines.
        contacts.rv_contacts.measure(0, 0);
        contacts.rv_contacts.layout(0, 0, 600, 2000);
        return contacts;
    }

    @Test
    public void aPickedContactGoesBackWithItsNumberCleaned() {
        PickContactActivity[] screen = new PickContactActivity[1];
        SelectContactsFragment contacts = open(PickContactActivity.class, screen);
        // The first laid-out child is the contact returned last by the provider, so the list is
        // not in query order.
        contacts.rv_contacts.getChildAt(0).findViewById(R.id.layout_add_from_contacts).performClick();
        // The selection is applied through a task on the main looper, which must run before done
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        contacts.fab_done.performClick();

        assertTrue(screen[0].isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen[0]).getResultCode());
        ArrayList<ContactModel> picked = shadowOf(screen[0]).getResultIntent().getParcelableArrayListExtra("param_selected_contacts");
        assertEquals(1, picked.size());
        assertEquals("Meena Shah", picked.get(0).getName());
        // The picker returns the number with its spaces removed.
        assertEquals("9876500003", picked.get(0).getMobile());
    }

    /** Rules: done needs a pick; the search filters by name; a parent picked from the contacts goes back as name and number. */
    @Test
    public void doneNeedsAPickTheSearchFiltersAndAParentIsPicked() {
        SelectContactsFragment contacts = open(PickContactActivity.class, new PickContactActivity[1]);
        contacts.fab_done.performClick();
        assertEquals("Select contact(s) first !!", ShadowToast.getTextOfLatestToast());
        // The lowercase query still matches, so the filter ignores case.
        contacts.search_view.setQuery("ravi", false);
        waitFor(() -> contacts.adapter.getItemCount() == 1);

        AddParentFromContactsActivity[] parent = new AddParentFromContactsActivity[1];
        // A second screen opens in the same test. The helper commits the session again and
        // re-registers the provider.
        SelectContactsFragment parents = open(AddParentFromContactsActivity.class, parent);
        parents.rv_contacts.getChildAt(1).findViewById(R.id.layout_add_from_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        parents.fab_done.performClick();
        assertEquals("Ravi Kumar", shadowOf(parent[0]).getResultIntent().getStringExtra("name"));
        // The parent screen returns the number exactly as stored in the kept entry, with its plus
        // sign and hyphen. The pick screen instead returns a cleaned number.
        assertEquals("+9198765-00001", shadowOf(parent[0]).getResultIntent().getStringExtra("number"));
    }
}
