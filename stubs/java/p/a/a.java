package p.a;

import android.app.Activity;

import droidninja.filepicker.FilePickerBuilder;

/**
 * Stand-in for droidninja FilePicker's shortened {@code FilePickerBuilder} ({@code b_3.a()} or {@code b.a()}, its companion, gives one):
 * {@code b(int)} setMaxCount, {@code a(ArrayList)} setSelectedFiles, {@code a(int)} setActivityTheme, {@code a(boolean)} the one switch,
 * {@code a(SortingTypes)} sortDocumentsBy, {@code a(Activity)} pickFile, {@code b(Activity)} pickPhoto.
 */
public class a {
    private final FilePickerBuilder builder = FilePickerBuilder.getInstance();

    public a b(int maxCount) {
        builder.setMaxCount(maxCount);
        return this;
    }

    /** {@code setSelectedFiles}. */
    public a a(java.util.ArrayList<android.net.Uri> selected) {
        builder.setSelectedFiles(selected);
        return this;
    }

    public a a(int theme) {
        builder.setActivityTheme(theme);
        return this;
    }

    public a a(boolean enabled) {
        builder.a(enabled);
        return this;
    }

    public a a(p.a.o.a.b type) {
        builder.sortDocumentsBy(p.a.o.a.b.of(type));
        return this;
    }

    /** pickFile from a fragment (study material, A17). */
    public void a(androidx.fragment.app.Fragment fragment) {
        builder.pickFile(fragment);
    }

    /** pickPhoto from a fragment. */
    public void b(androidx.fragment.app.Fragment fragment) {
        builder.pickPhoto(fragment);
    }

    public void a(Activity activity) {
        builder.pickFile(activity);
    }

    public void b(Activity activity) {
        builder.pickPhoto(activity);
    }

    public static final class b_3 {
        private b_3() {
        }

        public static p.a.a a() {
            return new p.a.a();
        }
    }

    /** The companion under the name the Kotlin callers use ({@code b.a()}). */
    public static final class b {
        private b() {
        }

        public static p.a.a a() {
            return new p.a.a();
        }
    }
}
