/*
 * Shows the media named by the "url" field of a JSON string passed in the launching intent. A URL
 * containing ".png" is downloaded on a background task and drawn into an image view; anything else
 * is streamed into a video view with playback controls. A spinner that cannot be cancelled is
 * shown at the start. It is dismissed when the image download ends, when the video is prepared, or
 * when playback reports an error. Tapping imageView1 closes the screen.
 */
package garmevo.infogeonlib.Activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;

import garmevo.infogeonlib.CustomFonts.CustomVideoView;
import garmevo.infogeonlib.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

public class InstantAlertDataActivity extends AppCompatActivity {

    private WebView wv1;
    ImageView imageView1,imageView1Check;
    CustomVideoView customVideoView;
    private String url="";
    /**
     * Shown before any loading starts; each path below must dismiss it, because it cannot be
     * cancelled by the user.
     */
    ProgressDialog progress;
    boolean loadingFinished = true;
    boolean redirect = false;
    Handler refresh=new Handler(Looper.getMainLooper());
    String viewingTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_alert_data);

        //progressBar
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        String message=getIntent().getStringExtra("url");
        // If the extra is absent, is not valid JSON or lacks a "url" string, the exception is
        // swallowed and url keeps its empty default. An empty url does not contain ".png", so it
        // takes the video branch.
        try {
            JSONObject jsonObject=new JSONObject(message);
            url=jsonObject.getString("url");
        }catch (Exception e){

        }
        System.out.println("Url>>>>"+url);

        wv1 = (WebView) findViewById(R.id.webView);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1Check = (ImageView) findViewById(R.id.imageView1Check);

        customVideoView=(CustomVideoView)findViewById(R.id.my_Video_View);

        // This is a substring test, not an extension check, so "a.png?size=2" also counts as an
        // image.
        if (url.contains(".png")) {
            customVideoView.setVisibility(View.GONE);
            imageView1Check.setVisibility(View.VISIBLE);
            new DownloadImageTask(imageView1Check).execute(url);
        }else{
            customVideoView.setVisibility(View.VISIBLE);
            imageView1Check.setVisibility(View.GONE);
            customVideoView.setVideoPath(url);
            final MediaController mediaController =new MediaController(this);
            mediaController.setAnchorView(customVideoView);
            customVideoView.setMediaController(mediaController);
            customVideoView.requestFocus();

            // Video setup is finished before start(), so preparation callbacks reach these
            // listeners.
            customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Takes back the on-top z-order set after start(), so the controller drawn
                    // next is not hidden under the video surface.
                    customVideoView.setZOrderOnTop(false);
                    mediaController.show();
                    progress.dismiss();
                }
            });
            customVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    customVideoView.setZOrderOnTop(false);
                    progress.dismiss();
                    // Returning false tells MediaPlayer the error was not handled, so it goes on
                    // to its completion callback.
                    return false;
                }
            });
            customVideoView.start();
            // Keeps the video surface above the window while it loads; the prepared and error
            // listeners clear this.
            customVideoView.setZOrderOnTop(true);

        }

        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstantAlertDataActivity.this.finish();
            }
        });
    }

    /**
     * Fetches and decodes one image off the main thread. onPostExecute then runs on the main
     * thread, where it can dismiss the spinner and touch the view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Only the first URL passed to execute is used. The result is null when opening or
         * decoding fails.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                // Closes the stream in every case, whether decoding succeeded or threw.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            progress.dismiss();
            // A null result sets no bitmap, so the view stays blank after a failed download.
            bmImage.setImageBitmap(result);
        }
    }
 }
