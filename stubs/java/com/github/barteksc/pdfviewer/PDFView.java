package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

/**
 * Stand-in for android-pdf-viewer's PDFView (not served): the pages, drawn by the platform's PdfRenderer at the
 * view's width, one under another in a scroll view. Only the configurator members the app calls (shortened names as
 * the app calls them): {@code a(file)} then options, listeners and {@code a()} to load. Options other than the
 * listeners are accepted and not used.
 */
public class PDFView extends ScrollView {
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
            try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                count = renderer.getPageCount();
                int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < count; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView view = new ImageView(getContext());
                        view.setAdjustViewBounds(true);
                        view.setImageBitmap(bitmap);
                        pages.addView(view);
                    } catch (RuntimeException e) {
                        if (onPageError != null) onPageError.a(i, e);
                        return;
                    }
                }
            } catch (Exception e) {
                if (onError != null) onError.onError(e);
                return;
            }
            if (onLoad != null) onLoad.a(count);
            if (onPageChange != null && count > 0) onPageChange.a(0);
        }
    }
}
