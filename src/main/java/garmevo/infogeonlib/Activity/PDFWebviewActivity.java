/*
 * Hides the web view and shows a scrolling column of page images drawn by Android's PdfRenderer.
 * Each page becomes a bitmap as wide as the screen, filled with white, and is added as an
 * ImageView in page order. On any exception or out-of-memory error, a text message is appended
 * instead of the remaining pages.
 */
package garmevo.infogeonlib.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garmevo.infogeonlib.R;

import java.io.File;
import java.io.IOException;

/**
 * A downloaded PDF (extra "url" = its local path), its pages drawn one under the other; tracked
 * as UrlWebviewActivity does.
 */
public class PDFWebviewActivity extends UrlWebviewActivity {

    @Override
    protected void showDocument(String path) {
        webView.setVisibility(View.GONE);
        findViewById(R.id.pdfScroll).setVisibility(View.VISIBLE);
        LinearLayout pages = findViewById(R.id.pdfPages);
        // The descriptor, renderer and page are declared outside the try so that finally can close
        // whichever is still open; each is set to null once closed so that it is not closed twice.
        ParcelFileDescriptor fd = null;
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                page = renderer.openPage(i);
                // Scales the page height to the screen width and keeps the aspect ratio: a width
                // of 1080 for a 612×792 page gives 1080*792/612 = 1397. Both Math.max calls keep a
                // zero page width from dividing by zero and keep the height at least 1, which
                // createBitmap needs.
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                // A new bitmap is transparent, so erasing it to white gives pages that have no
                // background of their own a white one.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();
                page = null;
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                image.setAdjustViewBounds(true);
                pages.addView(image);
            }
            // Closing the renderer also closes the descriptor it was given, so fd is cleared to
            // keep finally from closing it again.
            renderer.close();
            renderer = null;
            fd = null;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            // After running out of memory, the pages already added are dropped to free their
            // bitmaps; after other errors, the pages drawn so far stay above the message.
            if (e instanceof OutOfMemoryError) {
                pages.removeAllViews();
            }
            TextView error = new TextView(this);
            error.setText("This PDF can't be shown.");
            pages.addView(error);
        } finally {
            if (page != null) page.close();
            if (renderer != null) renderer.close();
            else if (fd != null) {
                try { fd.close(); } catch (IOException ignored) { }
            }
        }
    }
}
