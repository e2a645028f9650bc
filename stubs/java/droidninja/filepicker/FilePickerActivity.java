package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for droidninja FilePicker's picker screen: asks the device's document picker for one image
 * (or any file) and answers the chosen Uri as the one-item list that FilePicker answers, under
 * {@link FilePickerConst#KEY_SELECTED_MEDIA} or {@link FilePickerConst#KEY_SELECTED_DOCS}.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_PHOTO = "extra_photo";
    static final String EXTRA_MAX_COUNT = "extra_max_count";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(getIntent().getBooleanExtra(EXTRA_PHOTO, false) ? "image/*" : "*/*");
        startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        // Only one Uri is ever answered and the max-count extra goes unread, unlike FilePicker,
        // whose own screen lets the user choose up to that many.
        if (resultCode == RESULT_OK && uri != null) {
            ArrayList<Uri> chosen = new ArrayList<>();
            chosen.add(uri);
            String key = getIntent().getBooleanExtra(EXTRA_PHOTO, false) ? FilePickerConst.KEY_SELECTED_MEDIA : FilePickerConst.KEY_SELECTED_DOCS;
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(key, chosen));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
