/*
 * Tells what kind a file is, and turns picked or stored files into paths, icons and viewing
 * intents. Every kind check goes through extension, which brings a name, path, bare extension or
 * MIME type to one lower-case extension. The helper is also accepts a matching MIME prefix, and
 * getFileIcon builds on those checks. getPath brings a picked URI to a local path. openFile builds
 * on getOpenFileIntent, which shares the file through the app's FileProvider.
 */
package co.valmera.app.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import co.valmera.gca.R;

/**
 * Files the app picks, shows and opens. The type checks take a file name or path, an extension
 * (with or without its dot) or a MIME type: "notes.PDF", ".pdf", "pdf" and "application/pdf" are
 * all a PDF.
 */
public final class FileUtils {
    /**
     * Extensions are stored lower case without a dot, the only form extension ever answers in.
     */
    private static final Set<String> IMAGES = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final Set<String> AUDIO = set("mp3", "m4a", "aac", "wav", "ogg", "amr", "3gp");
    private static final Set<String> VIDEO = set("mp4", "mkv", "avi", "mov", "webm");
    private static final Set<String> DOCUMENTS = set("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "csv", "rtf", "odt");

    private FileUtils() {
    }

    public static boolean isImage(String type) {
        return is(type, "image/", IMAGES);
    }

    public static boolean isAudio(String type) {
        return is(type, "audio/", AUDIO);
    }

    public static boolean isVideo(String type) {
        return is(type, "video/", VIDEO);
    }

    /**
     * Only the extension counts: "application/pdf" passes because a MIME type is first turned into
     * its extension, which is "pdf" whether MimeTypeMap answers or the subtype is used.
     */
    public static boolean isPdf(String type) {
        return "pdf".equals(extension(type));
    }

    /** PDFs, office documents and text files. */
    public static boolean isDocument(String type) {
        return DOCUMENTS.contains(extension(type));
    }

    /** The icon shown for a file of that type. */
    public static int getFileIcon(String type) {
        // The checks run in this order, so a type that is both an image and a document gets the
        // image icon; videos are not checked, so "movie.mp4" gets the unknown icon.
        if (isImage(type)) return R.drawable.ic_image_black;
        if (isDocument(type)) return R.drawable.ic_doc_black;
        if (isAudio(type)) return R.drawable.ic_audiotrack;
        return R.drawable.ic_unknown_file;
    }

    /** Attachments may be 1 KB to 40 MB. */
    public static boolean isValidFileSize(File file) {
        // Both bounds are inclusive: 1024 bytes passes and 1023 fails, and a missing file has
        // length 0, so it fails.
        return file.length() >= 1024 && file.length() <= 40L * 1024 * 1024;
    }

    /** Pictures may be 1 KB to 10 MB. */
    public static boolean isValidSize(File file) {
        // The lower bound is the same as isValidFileSize, but the top is 10485760 bytes,
        // inclusive.
        return file.length() >= 1024 && file.length() <= 10L * 1024 * 1024;
    }

    /**
     * The local path of a picked file: a file URI or plain path as it is; a content URI as the
     * file it stands for, or else as a copy of its content in the cache. Null when it cannot be read.
     */
    public static String getPath(Context context, String uriString) {
        if (TextUtils.isEmpty(uriString)) return null;
        Uri uri = Uri.parse(uriString);
        // A string with no scheme, such as "/sdcard/a.jpg", is taken to be a path already and is
        // returned untouched.
        if (uri.getScheme() == null) return uriString;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        // Any other scheme, such as http, is not read here and gives null.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        String name = null;
        // The cursor may be null, and try-with-resources skips closing a null resource. A failed
        // query (a RuntimeException) is only logged, so the copy below is still tried.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int data = cursor.getColumnIndex("_data");
                // The _data column is used only when it names a file this process can read;
                // otherwise the display name is kept to name the copy.
                if (data >= 0 && !TextUtils.isEmpty(cursor.getString(data)) && new File(cursor.getString(data)).canRead())
                    return cursor.getString(data);
                int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (display >= 0) name = cursor.getString(display);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        // getName drops any directory parts, so the copy stays in cache/picked. A null name
        // becomes the file "null", and two picks with the same name overwrite one copy.
        File copy = new File(new File(context.getCacheDir(), "picked"), new File(String.valueOf(name)).getName());
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read answers -1.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /** An intent that shows the file in an app that can view it; null when the file is missing or cannot be shared. */
    public static Intent getOpenFileIntent(Context context, File file) {
        if (file == null || !file.exists()) return null;
        Uri uri;
        try {
            // The authority must match the FileProvider declared for this package. getUriForFile
            // throws IllegalArgumentException for a file outside its configured paths, which gives
            // null here.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            ErrorLogger.log(e);
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        // The read grant lets the viewing app open the content URI, and NEW_TASK lets a
        // non-activity context start it.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, mime == null ? "*/*" : mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the file in an app that can view it, or says why it cannot. */
    public static void openFile(Context context, File file) {
        Intent intent = getOpenFileIntent(context, file);
        // Null covers both a missing file and one the provider cannot share, so both show the same
        // message.
        if (intent == null) {
            Toast.makeText(context, "File not found", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean is(String type, String mimePrefix, Set<String> extensions) {
        // && binds before ||, so a null type skips the prefix test and then fails the set test,
        // because extension(null) is in no set. "image/heic" passes on the prefix; "photo.HEIC"
        // passes through the set.
        return type != null && type.toLowerCase(Locale.ROOT).trim().startsWith(mimePrefix) || extensions.contains(extension(type));
    }

    /** "a/b.PDF?x=1" gives "pdf", ".pdf" and "pdf" give "pdf", "application/pdf" gives "pdf"; "" when there is none. */
    private static String extension(String type) {
        if (type == null) return "";
        String s = type.toLowerCase(Locale.ROOT).trim();
        int query = s.indexOf('?');
        if (query >= 0) s = s.substring(0, query);
        // Only these five top-level types are read as MIME types; any other string is treated as a
        // name or path.
        if (s.matches("(application|audio|image|text|video)/[a-z0-9.+-]+")) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(s);
            // When MimeTypeMap has no extension for the type, the subtype after the slash is used,
            // so "image/foo" would then give "foo".
            return ext != null ? ext : s.substring(s.indexOf('/') + 1);
        }
        // A name without a dot, such as "readme", comes back whole, because lastIndexOf gives -1
        // and the substring starts at 0.
        return s.substring(s.lastIndexOf('.') + 1);
    }

    private static Set<String> set(String... extensions) {
        return new HashSet<>(Arrays.asList(extensions));
    }
}
