/*
 * Builds a self-contained view tree around a WebView: an outer frame holds the page frame and, on
 * top of it, a frame for full-screen video. The page frame holds this WebView and a translucent
 * top bar that callers show and hide. When the page asks for full screen, MyWebChromeClient hides
 * the page frame and puts the video view in the overlay. canGoBack and goBack then treat closing
 * that video as the first back step, before any page history.
 */
package garmevo.infogeonlib.Activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garmevo.infogeonlib.R;

/**
 * WebView for offline HTML5 trainings. It sits in a full-screen frame, under a top bar (back image
 * and title) that the activity shows briefly on touch; getLayout() is the root the activity sets
 * as its content. Videos the page plays full screen are shown in a frame over the page.
 */
public class HTML5WebView extends WebView {

    /**
     * Root of the tree; a caller must add this (via getLayout), not the WebView, because the
     * WebView already has this tree as its parent.
     */
    private FrameLayout mLayout;
    private FrameLayout mContentView;
    private FrameLayout mCustomViewContainer;
    /**
     * Non-null exactly while a full-screen view is on show. Every method that deals with video
     * checks this field.
     */
    private View mCustomView;
    /**
     * Given by the page with the full-screen view. It must be told when that view is hidden so the
     * page leaves full screen.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private RelativeLayout webRelativelayout;
    private ImageView webImageView;
    private TextView webTextView;

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mLayout = new FrameLayout(context);
        mContentView = new FrameLayout(context);
        mCustomViewContainer = new FrameLayout(context);
        // The video overlay starts hidden and is shown only by onShowCustomView.
        mCustomViewContainer.setVisibility(View.GONE);
        mLayout.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the page frame, so the video frame draws on top of it.
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // top bar: back image and title, hidden until the page is touched
        webRelativelayout = new RelativeLayout(context);
        // ARGB colour: black with partial alpha, so the page shows through the bar.
        webRelativelayout.setBackgroundColor(Color.parseColor("#99000000"));
        webRelativelayout.setVisibility(View.GONE);
        webImageView = new ImageView(context);
        // A generated id is needed for the title's RIGHT_OF rule to anchor to the image.
        webImageView.setId(View.generateViewId());
        webImageView.setImageResource(R.drawable.appicon);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        webRelativelayout.addView(webImageView, imageParams);
        webTextView = new TextView(context);
        webTextView.setText("Back");
        webTextView.setTextColor(Color.WHITE);
        webTextView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, webImageView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        webRelativelayout.addView(webTextView, textParams);

        // The WebView puts itself into its own page frame at construction, so any caller gets it
        // already placed.
        mContentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the WebView so the bar overlays the top of the page instead of pushing it
        // down.
        mContentView.addView(webRelativelayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        WebSettings s = getSettings();
        s.setBuiltInZoomControls(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setDomStorageEnabled(true);
        // Lets the view load local file URLs.
        s.setAllowFileAccess(true);
        // Media on the page may start playing without a tap.
        s.setMediaPlaybackRequiresUserGesture(false);

        setWebChromeClient(new MyWebChromeClient());
        // links stay inside this view
        setWebViewClient(new WebViewClient());
    }

    /**
     * The outer frame, which includes the page, the bar and the video overlay.
     */
    public View getLayout() {
        return mLayout;
    }

    public RelativeLayout getWebRelativelayout() {
        return webRelativelayout;
    }

    public ImageView getWebImageView() {
        return webImageView;
    }

    public TextView getWebTextView() {
        return webTextView;
    }

    @Override
    public boolean canGoBack() {
        // while a full-screen video shows, back closes it first
        return mCustomView != null || super.canGoBack();
    }

    @Override
    public void goBack() {
        // Closes the full-screen video if one is on show; otherwise goes back one page.
        if (mCustomView != null) {
            hideCustomView();
        } else {
            super.goBack();
        }
    }

    private void hideCustomView() {
        // Returning early when nothing is on show keeps a second hide call harmless and keeps the
        // callback from being used while unset.
        if (mCustomView == null) {
            return;
        }
        mCustomView.setVisibility(View.GONE);
        // The view is detached from the overlay and the field cleared before the page is told. The
        // later checks on mCustomView then already see no video.
        mCustomViewContainer.removeView(mCustomView);
        mCustomView = null;
        mCustomViewContainer.setVisibility(View.GONE);
        mCustomViewCallback.onCustomViewHidden();
        mContentView.setVisibility(View.VISIBLE);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second full-screen request while one is on show is refused at once by reporting it
            // hidden; the first stays in place.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The page frame, including the top bar, is hidden while the video fills the overlay.
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }
}
