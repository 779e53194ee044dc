/*
 * Opens a stored insights URL inside a WebView, carrying the app's session cookie. The cookie is
 * set for that URL before the first load, so the opening request is already signed in. A progress
 * bar stays visible between the start and the end of each page load.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.HashMap;

import garmevo.infogeonlib.R;
import garmevo.infogeonlib.Util.InfogeonUtil;

/**
 * The insights page (prefs "garmevo_insights_url", from the profile sync) in a WebView, signed in
 * with the session cookie. The home screen shows its card only when "garmevo_insights" is 1.
 */
public class GarmevoAnalyticsActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;
    ProgressBar progressBar;
    WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garmevo_analytics);
        web = (WebView) findViewById(R.id.webview01);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
        toolbar.setTitle("Analytics");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same private "infogeon" preferences file the rest of the app writes the profile to.
        sharedPreferences = getSharedPreferences("infogeon", Context.MODE_PRIVATE);
        String url = sharedPreferences.getString("garmevo_insights_url", "");
        HashMap<String, String> cookieToken = InfogeonUtil.getCookieToken(this);
        // The cookie is registered for this exact URL before loadUrl. Moving this after the load
        // would send the first request without the session.
        CookieManager.getInstance().setCookie(url, cookieToken.get("Cookie"));
        // The insights page needs JavaScript and DOM storage to run.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this view. Each page it loads
        // toggles the progress bar on start and off on finish.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        System.out.println("insights url>>" + url);
        web.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen outright; it does not step back through the web page history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
