/*
 * Shows a document passed in the launching intent. A URL ending in ".pdf" is downloaded into the
 * cache directory with PRDownloader and rendered in a PDFView. Any other URL is loaded as an
 * image, with an optional toolbar title and description. onCreate finds the views and blocks
 * screenshots, onResume reads the intent extras and calls showDocument, and downloadPdf hands the
 * finished file to displayPdf. The loading flag persists across resumes, so a second onResume does
 * not start the work again, and load or render errors in displayPdf close the screen through exit.
 */
package co.valmera.app.ui.common.pdfview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.utils.ImageLoader;

import m.j.a.a.j.c;
import m.j.a.a.j.d;
import m.j.a.a.j.g;
import m.j.a.a.j.i_2;

public class PdfViewerActivity extends BaseActivity {
    public PDFView pdfView;
    public LinearLayout progressLayout;
    public ImageView docImage;
    public Toolbar toolbar;
    public TextView descriptionView;
    /**
     * Set by the first showDocument call and not cleared anywhere in this class, so later onResume
     * calls return early instead of downloading or loading again.
     */
    public boolean loading = false;
    /**
     * Filled from the intent extras in onResume before showDocument reads them; either may stay
     * null, which TextUtils.isEmpty treats the same as an empty string.
     */
    public String docName =null, docDescription =null;
    /**
     * Tracks whether the description is currently shown; each tap on the image flips it and the
     * view's visibility together.
     */
    public boolean descriptionVisible =true;

    /**
     * Finishes the activity whatever value status has.
     */
    public final void exit(boolean status) {
        finish();
    }
    /**
     * Creates a unique temp file in the cache directory to get a free name, then downloads into
     * that directory under the same name, so the result lands at the path outputFile points to and
     * displayPdf opens it. An exception while creating the temp file is printed and nothing else
     * happens, so the progress layout stays on screen.
     */
    public void downloadPdf(String url) {
        try {

            final File outputDir = getCacheDir(); // context being the Activity pointer
            final File outputFile = File.createTempFile("prefix", "pdf", outputDir);

            PRDownloader.download(url, outputDir.getPath(),outputFile.getName())
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            displayPdf(outputFile);
                        }

                        @Override
                        public void onError(Error error) {
                            // Download failures show a toast built from the server-error and
                            // connection-error flags and leave the screen open.
                            Toast.makeText(PdfViewerActivity.this, error.isServerError() + ": " + error.isConnectionError(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDocument(String url) {
        //Display the file on screen
        if(loading) {
            return;
        }
        loading = true;
        // The match is on the exact end of the string, so "file.PDF" or a URL with a query after
        // ".pdf" takes the image branch.
        if(url.endsWith(".pdf")) {
            pdfView.setVisibility(View.VISIBLE);
            downloadPdf(url);
        } else {
            // The toolbar is shown and made the action bar only when a name was supplied;
            // otherwise it keeps whatever visibility the layout gives it.
            if(!TextUtils.isEmpty(docName)) {
                toolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(docName);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
            if(!TextUtils.isEmpty(docDescription)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(docDescription);
            }
            docImage.setVisibility(View.VISIBLE);
            // Tapping the image toggles the description between VISIBLE and INVISIBLE, so its
            // layout space stays reserved while hidden.
            docImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(descriptionVisible) {
                        descriptionVisible = false;
                        descriptionView.setVisibility(View.INVISIBLE);
                    } else {
                        descriptionVisible = true;
                        descriptionView.setVisibility(View.VISIBLE);
                    }
                }
            });
            ImageLoader.loadImage(docImage, url, getResources().getDrawable(R.drawable.image_placeholder));

            // Images hide the progress layout here at once, while PDFs keep it until the nbPages
            // listener in displayPdf runs.
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // Avoid screenshots on Pdf Viewer
        setContentView(R.layout.activity_pdf_viewer);
        pdfView = findViewById(R.id.pdfView);
        progressLayout = findViewById(R.id.ll_pdf_pb);
        docImage = findViewById(R.id.iv_doc);
        toolbar = findViewById(R.id.toolbar);
        descriptionView = findViewById(R.id.tv_description);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the base activity reports the player as blocked, the blocked view is shown and no
        // document is loaded.
        if(isPlayerBlocked()) {
            showPlayerBlockedView();
            return;
        }
        // Without PARAM_DOC_URL there is nothing to show, so the activity closes; the name and
        // description extras are optional.
        if (getIntent().hasExtra("PARAM_DOC_URL")) {
            String docUrl = getIntent().getStringExtra("PARAM_DOC_URL");
            docName = getIntent().getStringExtra("PARAM_DOC_NAME");
            docDescription = getIntent().getStringExtra("PARAM_DOC_DESCRIPTION");
            showDocument(docUrl);
        } else {
            exit(true);
        }
    }

    /**
     * Configures and loads the downloaded file in one chained call on pdfView. Both error
     * listeners close the activity, and the listener taking a single page argument does nothing.
     * The listener whose method receives nbPages hides the progress layout and makes pdfView
     * visible.
     */
    public void displayPdf(File file) {
        pdfView.a(file)
                .e(true)
                .i(false)
                .d(true)
                .a(0)
                .a(new c() {
                    @Override
                    public void onError(Throwable t) {
                        exit(true);
                    }
                })
                .a(new g() {
                    @Override
                    public void a(int page, Throwable t) {
                        exit(true);
                    }
                })
                .a(new i_2() {
                    @Override
                    public void a(int page) {
                    }
                })
                .a(new d() {
                    @Override
                    public void a(int nbPages) {
                        progressLayout.setVisibility(View.GONE);
                        pdfView.setVisibility(View.VISIBLE);
                    }
                })
                .b(true)
                .a((String) null)
                .a(new DefaultScrollHandle(this, true))
                .c(true)
                .b(0)
                .a(false)
                .a(m.j.a.a.n.b.WIDTH)
                .h(true)
                .g(false)
                .f(false)
                .a();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in showDocument acts the same as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }
}
