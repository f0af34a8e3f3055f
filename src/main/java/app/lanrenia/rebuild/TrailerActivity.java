/*
 * Plays the trailer by loading the YouTube embed URL for the "key" extra, with autoplay, into a
 * WebView that fills the screen. A missing or empty key closes the screen at once. The WebView
 * follows the activity: it is paused and resumed with it and destroyed in onDestroy.
 */
package app.lanrenia.rebuild;

import app.lanrenia.ui.BaseActivity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays a YouTube trailer (extra "key", the video id) in a full-screen WebView with the embed
 * player. Back closes the screen.
 */
public class TrailerActivity extends BaseActivity {
    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns false nothing is built and webView stays null, which is why the
        // lifecycle methods below check it.
        if (!ensureLoggedIn()) return;
        String key = getIntent().getStringExtra("key");
        if (key == null || key.isEmpty()) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.setBackgroundColor(0xff000000);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Lets the embed start on autoplay=1 without first needing a tap, which a remote-driven
        // screen may never send.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        // Uri.encode keeps a key with reserved characters from breaking the path or the query.
        webView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(key) + "?autoplay=1");
        webView.requestFocus();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onPause() {
        // Stops the sound while the screen is not in front.
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public final void onDestroy() {
        if (webView != null) {
            // Set to null after destroy so that no later call reaches a destroyed WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
