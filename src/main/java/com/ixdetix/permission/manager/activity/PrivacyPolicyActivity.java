/*
 * Shows the page at EUGeneralHelper.privacy_policy_url in a WebView, behind a loading dialog that
 * is dismissed once a page finishes at full progress. Building the view sets
 * EUGeneralHelper.is_show_open_ad to false, and pressing back sets it to true and then finishes
 * the activity.
 */
package com.ixdetix.permission.manager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixdetix.permission.manager.EUGeneralHelper;
import com.ixdetix.permission.manager.R;

public class PrivacyPolicyActivity extends Activity {

    protected WebView privacy_web_view;
    private Dialog loading_dialog;
    String dialog_message = "Fetching Privacy & Policy";
    private TextView loading_dialog_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before SetView calls setContentView, because window features cannot be
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_privacy_policy);
        EUGeneralHelper.is_show_open_ad = false;
        ShowLoadingDialog(dialog_message);

        privacy_web_view = findViewById(R.id.privacy_web_view);
        privacy_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true also deletes the cached files on disk, so the page is fetched fresh each
        // time.
        privacy_web_view.clearCache(true);

        // The wide viewport and overview mode fit the page to the screen width, and zoom lets the
        // user enlarge it.
        privacy_web_view.getSettings().setUseWideViewPort(true);
        privacy_web_view.getSettings().setLoadWithOverviewMode(true);
        privacy_web_view.getSettings().setSupportZoom(true);
        privacy_web_view.getSettings().setBuiltInZoomControls(true);


        // load the privacy policy page
        privacy_web_view.loadUrl(EUGeneralHelper.privacy_policy_url);
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Every link is loaded inside this same WebView; returning true tells the WebView that the
         * load has already been handled here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // onPageFinished can fire before loading is complete, so the dialog is dismissed only
            // when progress reports 100.
            if (privacy_web_view.getProgress() == 100) {
                DismissLoadingDialog();
            }
        }
    }

    private void ShowLoadingDialog(String message) {
        loading_dialog = new Dialog(PrivacyPolicyActivity.this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);

        loading_dialog_message = loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(message);
        loading_dialog.show();
    }

    /**
     * The guard makes calls when no dialog is showing harmless.
     */
    private void DismissLoadingDialog() {
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
