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
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth())), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(this);
                image.setImageBitmap(bitmap);
                image.setAdjustViewBounds(true);
                pages.addView(image);
            }
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
            TextView error = new TextView(this);
            error.setText("This PDF can't be shown.");
            pages.addView(error);
        }
    }
}
