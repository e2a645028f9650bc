package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for android-pdf-viewer's PDFView (not served; its renderer is not rebuilt): the file's page count read from
 * the PDF itself (its /Type /Page objects, also those packed in compressed object streams), one plain white page
 * placeholder per page, one under another in a scroll view. Only the configurator members the app calls (shortened
 * names as the app calls them): {@code a(file)} then options, listeners and {@code a()} to load. Options other than
 * the listeners are accepted and not used.
 */
public class PDFView extends ScrollView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    /** fromFile. */
    public Configurator a(File file) {
        return new Configurator(file);
    }

    public final class Configurator {
        private final File file;
        private m.j.a.a.j.c onError;
        /**
         * Kept but never called here, unlike the library, which reports a page that fails to
         * render.
         */
        private m.j.a.a.j.g onPageError;
        private m.j.a.a.j.i_2 onPageChange;
        private m.j.a.a.j.d onLoad;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) { return this; }

        public Configurator a(m.j.a.a.j.c listener) { onError = listener; return this; }

        public Configurator a(m.j.a.a.j.g listener) { onPageError = listener; return this; }

        public Configurator a(m.j.a.a.j.i_2 listener) { onPageChange = listener; return this; }

        public Configurator a(m.j.a.a.j.d listener) { onLoad = listener; return this; }

        public Configurator a(String password) { return this; }

        public Configurator a(DefaultScrollHandle handle) { return this; }

        public Configurator a(boolean option) { return this; }

        public Configurator a(m.j.a.a.n.b fitPolicy) { return this; }

        public Configurator b(boolean option) { return this; }

        public Configurator b(int spacing) { return this; }

        public Configurator c(boolean option) { return this; }

        public Configurator d(boolean option) { return this; }

        public Configurator e(boolean option) { return this; }

        public Configurator f(boolean option) { return this; }

        public Configurator g(boolean option) { return this; }

        public Configurator h(boolean option) { return this; }

        public Configurator i(boolean option) { return this; }

        /** load(). */
        public void a() {
            pages.removeAllViews();
            int count;
            try {
                // Unlike the library, which decodes on a background task and calls its listeners
                // later, this reads the file on the calling thread, so onLoad and onPageChange
                // fire before load() returns.
                count = pageCount(Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                if (onError != null) onError.onError(e);
                return;
            }
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < count; i++) {
                TextView page = new TextView(getContext());
                page.setText(String.valueOf(i + 1));
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.DKGRAY);
                page.setBackgroundColor(Color.WHITE);
                // Every page is A4 shaped, its width times 297/210 (1080 pixels wide gives 1527
                // tall), where the library sizes each page from the document.
                LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, width * 297 / 210);   // A4
                size.setMargins(0, 0, 0, 16);
                pages.addView(page, size);
            }
            if (onLoad != null) onLoad.a(count);
            if (onPageChange != null) onPageChange.a(0);
        }
    }

    /** The number of /Type /Page objects in the file and in its compressed (Flate) streams; not a PDF, or none: an error. */
    private static int pageCount(byte[] pdf) throws IOException {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF file");
        int count = count(text);
        Matcher stream = STREAM.matcher(text);
        while (stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, stream.end(), pdf.length - stream.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; !inflater.finished() && (n = inflater.inflate(buffer)) > 0; ) out.write(buffer, 0, n);
                count += count(out.toString(StandardCharsets.ISO_8859_1.name()));
            } catch (DataFormatException notFlate) {
                // a stream of another encoding holds no objects
            } finally {
                inflater.end();
            }
        }
        if (count == 0) throw new IOException("No pages in the PDF file");
        return count;
    }

    private static int count(String text) {
        int count = 0;
        for (Matcher page = PAGE.matcher(text); page.find(); ) count++;
        return count;
    }
}
