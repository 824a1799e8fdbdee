/*
 * Shows the backend's withdraw page for the logged-in session in a WebView with JavaScript on. A
 * loading spinner appears when each page starts and is dismissed when it finishes. A JavaScript
 * bridge named Android exposes one method, which ends the process. Navigations to URLs that don't
 * contain the starting URL go to an outside app, and a load error replaces the page with an error
 * view and a dialog whose Close button also ends the process.
 */
package com.fentatra.officialdec.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.fentatra.officialdec.AppManager;
import com.fentatra.officialdec.R;
import com.fentatra.officialdec.helper.LoginSession;

public class TopUp extends AppCompatActivity {

    private WebView webView;

    private ACProgressFlower loadingDialog;

    /**
     * The only button exits the whole process with status 1 rather than closing the activity.
     * Cancelling the dialog leaves the error view showing.
     */
    public void showConnectionError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TopUp.this);
        builder.setMessage("Internet Connection Problem!");
        builder.setCancelable(true);
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(1);
            }
        });

        builder.show();

    }


    @SuppressLint({"SetJavaScriptEnabled","AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_top_up);

        Toolbar toolbar = findViewById(R.id.mtoolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setTitle(" ");
        }

        // Both checks run each time this screen is created, before the page is requested.
        AppManager.getInstance(TopUp.this).checkMaintenance();
        AppManager.getInstance(TopUp.this).checkUserStatus();

        webView = findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Pages loaded here can call window.Android.jexit().
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webSettings.setSavePassword(true);
        webSettings.setEnableSmoothTransition(true);
        webSettings.setLoadWithOverviewMode(true);

        // The session parameters are appended to the URL, and shouldOverrideUrlLoading compares
        // navigations against this same string.
        webView.loadUrl("https://backend.example/web_pay/web/withdraw-api.php"+LoginSession.getInstance(TopUp.this).getSessionParams());
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        ACProgressFlower.Builder builder = new ACProgressFlower.Builder(TopUp.this);
        builder.direction(100);
        builder.themeColor(Color.WHITE);
        builder.fadeColor(Color.DKGRAY);
        // Shown in onPageStarted and dismissed in onPageFinished for each page load.
        loadingDialog = builder.build();


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingDialog.show();
            }


            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

                try {
                    webView.stopLoading();
                } catch (Exception e) {
                }

                // Each call is wrapped in its own try so a failure while stopping or clearing does
                // not keep the error view from showing.
                try{webView.clearView();} catch (Exception ignored) {}

                View errorView = findViewById(R.id.errorDialog);
                TopUp.this.webView.setVisibility(View.GONE);
              errorView.setVisibility(View.VISIBLE);

                showConnectionError();

                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing the full starting URL, session parameters included, stay in
                // the WebView. For example, a link to another page on the same backend goes to an
                // outside app.
                if (url.contains("https://backend.example/web_pay/web/withdraw-api.php"+LoginSession.getInstance(TopUp.this).getSessionParams())) {
                    return false;
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException exception) {
                        // No installed app handles the link; the page stays as it is.
                    }
                    // Returning true stops the WebView from loading the link itself, whether or
                    // not an outside app opened it.
                    return true;
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            if (item.getItemId() == android.R.id.home) {
                finish();
            }
        // Returns true for every item, treating each one as handled, while only the home arrow
        // closes the screen.
        return true;
    }

    public class JsBridge {

        JsBridge(Context context) {
        }

        /**
         * Annotated so page JavaScript can call it. It ends the process with status 1, the same as
         * the error dialog's Close button.
         */
        @JavascriptInterface
        public void jexit(){
            System.exit(1);
        }

    }

}
