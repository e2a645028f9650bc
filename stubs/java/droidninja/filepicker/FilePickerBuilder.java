package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

import droidninja.filepicker.models.sort.SortingTypes;

/**
 * Stand-in for droidninja FilePicker's builder (not served here): it opens {@link FilePickerActivity},
 * which lets the device's own picker choose the file and answers with the picker's request code and
 * result extra. Only the members the app calls.
 */
public class FilePickerBuilder {
    public static final FilePickerBuilder instance = new FilePickerBuilder();

    private int maxCount = 1;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * Ignored here, while FilePicker's builder marks these files as already chosen when its screen
     * opens.
     */
    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selected) {
        return this;
    }

    /** The one switch the app sets (camera or folder view): the device's picker has its own. */
    public FilePickerBuilder a(boolean enabled) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    /**
     * Ignored here too; FilePicker applies the theme to its picker screen, but the device's picker
     * keeps its own.
     */
    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public void pickFile(Activity activity) {
        pick(activity, false, FilePickerConst.REQUEST_CODE_DOC);
    }

    public void pickPhoto(Activity activity) {
        pick(activity, true, FilePickerConst.REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity, int requestCode) {
        pick(activity, false, requestCode);
    }

    public void pickPhoto(Activity activity, int requestCode) {
        pick(activity, true, requestCode);
    }

    private void pick(Activity activity, boolean photo, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PHOTO, photo).putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount), requestCode);
    }

    // Study material (A17): a fragment asks, and hears the picked files in its own onActivityResult.
    public void pickFile(androidx.fragment.app.Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PHOTO, false).putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount), FilePickerConst.REQUEST_CODE_DOC);
    }

    public void pickPhoto(androidx.fragment.app.Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PHOTO, true).putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount), FilePickerConst.REQUEST_CODE_PHOTO);
    }
}
