package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/** Stand-in for android-pdf-viewer's page scroll handle (not served): the stand-in PDFView scrolls on its own. */
public class DefaultScrollHandle {
    /**
     * A plain object here; the library's handle is a view.
     */
    public DefaultScrollHandle(Context context, boolean inverted) {
    }
}
