/*
 * Exercises study material across its screens against the server that MediaAppTest provides. It
 * covers the batch details tab, the guest free-resources list, a folder's own screen, the
 * new-folder form, the tag picker, the folder detail editor and the document viewer. Data is
 * seeded as server records, and each next screen is built from the intent its caller started. That
 * way a step checks both the intent handed on and what the receiving screen does with it.
 * material() finds the StudyMaterialFragment in whichever activity hosts it, and
 * seedBatchMaterial() prepares the batch-tab data.
 */
package co.valmera.app.ui.common.freeresources;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.StudyMaterialFragment;
import co.valmera.app.ui.common.freeresources.studymaterial.folderdetail.FolderDetailActivity;
import co.valmera.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity;
import co.valmera.app.ui.common.pdfview.PdfViewerActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.gca.R;

/** Study material: the batch tab, free resources, folders, the folder form, tags and the viewer. */
public class StudyMaterialTest extends MediaAppTest {
    /** A PDF of two blank A4 pages. */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\n"
            + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * Returns the first StudyMaterialFragment among the activity's fragments, or null while none
     * is attached yet, which is why callers wait on it.
     */
    static StudyMaterialFragment material(FragmentActivity screen) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof StudyMaterialFragment) return (StudyMaterialFragment) f;
        return null;
    }

    /** A batch (id 7, owner tutor 5) whose study-material tab holds a tagged folder, a file and the batch's link. */
    void seedBatchMaterial() {
        // The batch has a single tab, Study Material at position 1, which is the page the first
        // test selects on the view pager.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "ownerPremiumStatus", 1,
                "tabs", json("[{\"tabId\": 7, \"label\": \"Study Material\", \"position\": 1, \"isActive\": 1}]"));
        seed("tags", "id", 3, "name", "Algebra");
        seed("tags", "id", 4, "name", "Optics");
        // Chapter 1 carries tag 3 and Lenses tag 4, so filtering by tag 3 leaves only Chapter 1.
        seed("study_material_folders", "name", "Chapter 1", "resourceType", 1, "batchId", 7, "parentId", 0,
                "tags", json("[{\"id\": 3, \"name\": \"Algebra\"}]"), "tagIds", json("[3]"));
        seed("study_material_folders", "name", "Lenses", "resourceType", 1, "batchId", 7, "parentId", 0, "tagIds", json("[4]"));
        // Two top-level folders and one top-level file make the three adapter items expected
        // later. The link is shown separately in rv_external_link.
        seed("study_material_files", "fileName", "notes.pdf", "url", server.baseUrl() + "files/1/notes.pdf", "resourceType", 1,
                "batchId", 7, "folderId", 0, "createdByName", "Asha Rao");
        seed("study_material_links", "batchId", 7, "batchStudyMaterialUrl", "drive.example.com/phy", "name", "Drive", "createdByName", "Asha Rao");
    }

    @Test
    public void theBatchsStudyMaterialTabListsItsFoldersFilesAndLink() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        seedBatchMaterial();
        BatchDetailsActivity screen = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // The fragment is attached only after the batch and its tabs load, so the wait comes
        // before switching the pager to page 1.
        waitFor(() -> material(screen) != null);
        ((ViewPager) screen.findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        StudyMaterialFragment tab = material(screen);
        // The heading is filled once the listing returns. Waiting on its "Total (" prefix means
        // the counts read next are the loaded ones.
        waitFor(() -> tab.tv_heading.getText().toString().startsWith("Total ("));

        assertEquals("Total (4)", tab.tv_heading.getText().toString());
        assertEquals(3, tab.adapter.getItemCount());
        assertEquals(View.VISIBLE, tab.rv_external_link.getVisibility());
        assertEquals("drive.example.com/phy", tab.tv_external_link.getText().toString());
        assertEquals(View.VISIBLE, tab.layout_header.getVisibility());

        // The filter: the server's tags, Algebra picked, only its folder left.
        tab.ll_filter.performClick();
        // The tag picker is started only after the click has been handled asynchronously, so the
        // test waits for a started intent before taking it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent tags = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectTagsActivity.class.getName(), tags.getComponent().getClassName());
        ArrayList<NameId> offered = tags.getParcelableArrayListExtra("param_selectable_list");
        assertEquals(2, offered.size());
        // Selecting the first offered tag and returning the list, as the picker would with request
        // code 1234, makes the tab reload. That reload must send tagIds=3 and leave one item.
        offered.get(0).setIsSelected(true);
        tab.onActivityResult(1234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", offered));
        waitFor(() -> tab.adapter.getItemCount() == 1);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /study_material_folders") && r.contains("tagIds=3")));

        // A folder opens in its own screen, which lists that folder's level.
        tab.openFolder(new com.google.gson.Gson().fromJson("{\"id\": 1, \"name\": \"Chapter 1\"}", co.valmera.app.data.model.freeresources.FolderModel.class));
        // openFolder starts a separate StudyMaterialActivity for folder 1 instead of listing the
        // folder inside the tab.
        Intent folder = shadowOf(screen).getNextStartedActivity();
        assertEquals(StudyMaterialActivity.class.getName(), folder.getComponent().getClassName());
        // A file in folder 1 is seeded before the folder screen is built, so that screen's listing
        // of folder 1 has exactly this one item.
        seed("study_material_files", "fileName", "ch1.pdf", "url", "x", "resourceType", 1, "batchId", 7, "folderId", 1);
        StudyMaterialActivity inside = Robolectric.buildActivity(StudyMaterialActivity.class, folder).setup().get();
        waitFor(() -> material(inside) != null && material(inside).adapter != null && material(inside).adapter.getItemCount() == 1);
        // The folder's name becomes the folder screen's title.
        assertEquals("Chapter 1", inside.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aGuestSeesTheFreeStudyMaterialAndIsAskedToSignUpToOpenIt() {
        session(4, "Guest").commit();
        // Only the resource-type-0 folder must be listed for the guest. The type-1 batch folder is
        // excluded, hence the count of 1.
        seed("study_material_folders", "name", "Free notes", "resourceType", 0, "parentId", 0);
        seed("study_material_folders", "name", "Batch only", "resourceType", 1, "batchId", 7, "parentId", 0);
        FreeResourcesActivity screen = Robolectric.buildActivity(FreeResourcesActivity.class).setup().get();
        StudyMaterialFragment free = material(screen);
        waitFor(() -> free.adapter.getItemCount() == 1);
        // The guest's list shows no header.
        assertEquals(View.GONE, free.layout_header.getVisibility());

        // Measured and laid out so that a view holder exists for position 0 before it is clicked.
        free.rv_study_material.measure(0, 0);
        free.rv_study_material.layout(0, 0, 1000, 1000);
        free.rv_study_material.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent signUp = shadowOf(screen).getNextStartedActivity();
        // Any started class whose name contains Login is accepted. The class name doubles as the
        // assertion's failure message.
        assertTrue(signUp.getComponent().getClassName(), signUp.getComponent().getClassName().contains("Login"));
    }

    @Test
    public void aNewFolderNeedsItsNameAndIsSavedWithItsTags() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        NewFolderActivity form = Robolectric.buildActivity(NewFolderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewFolderActivity.class).putExtra("PARAM_TYPE", 1).putExtra("PARAM_BATCH_RESOURCE_ID", 7).putExtra("PARAM_PARENT_FOLDER", 0)).setup().get();
        // Saving with an empty name shows the "Enter folder name.." snackbar instead of saving.
        shadowOf(form).clickMenuItem(R.id.option_1);
        assertEquals("Enter folder name..", ((TextView) form.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        ArrayList<NameId> tags = new ArrayList<>();
        tags.add(new NameId("Algebra", 3));
        tags.get(0).setIsSelected(true);
        // Feeds in the picker's result directly, as SelectTagsActivity would return it. The
        // selected tag's name then shows in tv_categories.
        form.onActivityResult(1234, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("PARAM_ITEMS", tags));
        assertEquals("Algebra", form.tv_categories.getText().toString());
        form.et_folder_name.setText("Chapter 2");
        shadowOf(form).clickMenuItem(R.id.option_1);
        // The save is asynchronous. The form finishes once the server holds the folder with batch
        // 7 and tag ids [3].
        waitFor(form::isFinishing);
        com.google.gson.JsonObject saved = server.records("study_material_folders").get(0);
        assertEquals("Chapter 2", saved.get("name").getAsString());
        assertEquals(7, saved.get("batchId").getAsInt());
        assertEquals("[3]", saved.get("tagIds").toString());
    }

    @Test
    public void aNewTagIsMadeOnTheServerAndComesBackPicked() {
        session(3, "Asha Rao").commit();
        ArrayList<NameId> tags = new ArrayList<>();
        tags.add(new NameId("Algebra", 3));
        SelectTagsActivity picker = Robolectric.buildActivity(SelectTagsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectTagsActivity.class).putParcelableArrayListExtra("param_selectable_list", tags).putExtra("PARAM_SHOW_ADD_OPTION", true)).setup().get();
        // createTag goes through the presenter to the server. The picker's list grows from one to
        // two items when the new tag comes back.
        picker.presenter.createTag("Optics");
        waitFor(() -> picker.selectableItems.size() == 2);
        // Back sets the result with the picker's items under PARAM_ITEMS. The item at index 0 must
        // be selected, as the made tag comes back picked.
        picker.onBackPressed();
        ArrayList<NameId> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("PARAM_ITEMS");
        assertEquals("Optics", server.records("tags").get(0).get("name").getAsString());
        assertEquals(2, result.size());
        assertTrue(result.get(0).isSelected());
    }

    @Test
    public void aFoldersScreenListsItsFilesAndItsEditorRemovesThem() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // One pdf and one png in folder 2 must end up one in docAttachments and one in
        // photoAttachments.
        seed("study_material_files", "fileName", "a.pdf", "format", "pdf", "url", "x/a.pdf", "folderId", 2);
        seed("study_material_files", "fileName", "b.png", "format", "png", "url", "x/b.png", "folderId", 2);
        FolderDetailActivity screen = Robolectric.buildActivity(FolderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FolderDetailActivity.class).putExtra("PARAM_ID", 2).putExtra("PARAM_FOLDER_NAME", "Chapter 1")
                .putParcelableArrayListExtra("PARAM_FOLDER_TAGS", new ArrayList<NameId>())).setup().get();
        waitFor(() -> screen.docAttachments.size() == 1 && screen.photoAttachments.size() == 1);
        assertEquals(View.VISIBLE, screen.cv_add_attachments.getVisibility());
        // Removing the document deletes its record on the server, leaving only the png's.
        screen.presenter.removeAttachment(2, screen.docAttachments.get(0));
        waitFor(() -> screen.docAttachments.isEmpty());
        assertEquals(1, server.records("study_material_files").size());
    }

    @Test
    public void theViewerShowsAnImageWithItsTitleAndDescription() {
        session(1, "Ravi Kumar").commit();
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PdfViewerActivity.class).putExtra("PARAM_DOC_URL", server.baseUrl() + "files/1/board.png")
                .putExtra("PARAM_DOC_NAME", "Board").putExtra("PARAM_DOC_DESCRIPTION", "Monday's board")).setup().get();
        // The image URL is shown in docImage, with the name as the bar title and the description
        // in descriptionView.
        assertEquals(View.VISIBLE, viewer.docImage.getVisibility());
        assertEquals("Board", viewer.getSupportActionBar().getTitle().toString());
        assertEquals("Monday's board", viewer.descriptionView.getText().toString());
    }

    @Test
    public void aStudyMaterialPdfOpensInTheViewerWithItsPages() throws Exception {
        session(1, "Ravi Kumar").commit();
        // upload stores the bytes on the test server and returns the URL used for the record.
        // ISO-8859-1 turns each char of PDF into exactly one byte.
        seed("study_material_files", "fileName", "notes.pdf", "url", upload("notes.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1)),
                "resourceType", 0, "folderId", 0);
        FreeResourcesActivity screen = Robolectric.buildActivity(FreeResourcesActivity.class).setup().get();
        StudyMaterialFragment free = material(screen);
        waitFor(() -> free.adapter.getItemCount() == 1);
        free.rv_study_material.measure(0, 0);
        free.rv_study_material.layout(0, 0, 1000, 1000);
        free.rv_study_material.findViewHolderForAdapterPosition(0).itemView.performClick();
        // started(screen) gives the intent the click started, so the viewer opens exactly what the
        // list handed on.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, started(screen)).setup().get();
        // The progress layout hides once loading ends. The viewer must then still be open, not
        // finishing.
        waitFor(() -> viewer.progressLayout.getVisibility() == View.GONE);
        assertFalse(viewer.isFinishing());
        // The first child of pdfView holds one view per page, so two for this two-page document.
        assertEquals(2, ((ViewGroup) viewer.pdfView.getChildAt(0)).getChildCount());
    }
}
