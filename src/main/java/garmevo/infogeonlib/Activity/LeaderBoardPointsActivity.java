/*
 * Shows a server-rendered points page for the signed-in user inside a WebView. onCreate first
 * copies the session cookie from InfogeonUtil.getCookieToken into the WebView cookie store for the
 * server URL. It then appends the stored uid to mUrl, configures and loads the WebView, and shows
 * a non-cancelable progress dialog. The WebViewClient closes that dialog when a page finishes,
 * strips the page's first navbar element with injected JavaScript, and lets only https links load.
 * Back navigation from the toolbar or the back button ends with a slide animation.
 */
package garmevo.infogeonlib.Activity;

import garmevo.infogeonlib.WebServices.WebServiceUtil;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

import java.util.HashMap;

public class LeaderBoardPointsActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    String uid;
    ImageView backBtn;
    WebView web;
    ProgressDialog progress;

    /**
     * Base address of the points page; onCreate appends the uid once, e.g. uid "42" gives
     * serverUrl() + "/info_user/points_details/42", and a missing uid leaves the trailing slash.
     */
    String mUrl = WebServiceUtil.serverUrl() + "/info_user/points_details/";

    private static boolean isError;
    private static String cookie;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_points);
        web = (WebView) findViewById(R.id.webview01);
        progressBar =(ProgressBar) findViewById(R.id.progressBar1);
        backBtn = (ImageView) findViewById(R.id.backBtn);
        Toolbar toolbar = (Toolbar)findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Analytics");
        toolbar.setTitleTextColor(getResources().getColor(R.color.testColor));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        HashMap<String,String> cookietoken = InfogeonUtil.getCookieToken(LeaderBoardPointsActivity.this);
        String cookie = cookietoken.get("Cookie");
        String token = cookietoken.get("token");

        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Cookie", cookie);
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();    /*clears old sessions*/
        // Sets the session cookie for the server URL so the page request below carries the app's
        // login session; it has to come before loadUrl.
        cookieManager.setCookie(WebServiceUtil.serverUrl(), cookie );
        // Pushes the in-memory cookie to storage through the sync manager created above.
        CookieSyncManager.getInstance().sync();
        // A missing uid yields an empty string, not null, so the concatenation below never adds
        // the text "null".
        uid = sharedPreferences.getString("uid", "");
        mUrl +=  uid;
        web.requestFocus(View.FOCUS_DOWN);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setAllowContentAccess(true);
        web.getSettings().setAllowFileAccess(false);
        web.getSettings().setDatabaseEnabled(true);
        web.getSettings().setAppCacheEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        web.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.setScrollbarFadingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, https pages may not load http subresources; older versions have
            // no such setting and keep their default.
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }
        web.loadUrl(mUrl);

        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The user cannot dismiss the dialog; it closes only in onPageFinished or onDestroy.
        progress.setCancelable(false);
        progress.show();
        web.setWebViewClient(new WebViewClient(){
            private final int PAGE_STARTED = 0x1;
            private final int PAGE_REDIRECTED = 0x2;
            // Records whether the most recent page start was exactly mUrl or some other address;
            // onPageFinished reads it.
            private int webViewPreviousState;

            // Returning true stops the WebView from handling the link itself; https links are
            // reloaded into the same view, while every other scheme, such as http or tel, is
            // dropped without notice.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                if (isHttpsUrl(url)) {
                    web.loadUrl(url);
                }
                return true;
            }
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Exact string match, so any redirect or link to a different address counts as
                // redirected.
                if (url.contentEquals(mUrl)) {
                    webViewPreviousState = PAGE_STARTED;
                }
                else {
                    webViewPreviousState = PAGE_REDIRECTED;
                }
            }
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                progress.dismiss();
                // Removes the first element with class navbar; if the page has none, the script
                // fails inside the page and the app is unaffected.
                web.loadUrl("javascript:(function() { " +
                        "var element = document.getElementsByClassName('navbar')[0];"
                        + "element.parentNode.removeChild(element);"
                        +"})()");
                // Focus is enabled only when the page that just finished had started at mUrl
                // itself.
                if (webViewPreviousState == PAGE_STARTED){
                    web.setFocusable(true);
                    web.setFocusableInTouchMode(true);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private static boolean isHttpsUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && scheme.equalsIgnoreCase("https");
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog if the activity is destroyed while a page is still loading, so the
        // dialog window does not outlive the activity.
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }

        // Every item is reported as handled, not only home.
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed has finished the activity, so it
        // replaces the default exit animation.
        overridePendingTransition(R.anim.right_in_details, R.anim.right_out_left_in_details);
    }
}
