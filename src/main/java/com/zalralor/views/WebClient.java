/*
 * A WebViewClient that keeps every link tap out of the WebView and hands it to the activity
 * instead. mailto links go to a mail screen, URLs accepted by UrlUtils.isMoroUrl go to
 * LaunchActionHelper, and the rest go to a default handler. It also tracks whether a page is
 * loading.
 */
package com.zalralor.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.devpackage.news.UrlHandler;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;

public class WebClient extends WebViewClient {

    private boolean pageLoading;
    private Activity activity;

    public WebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.startsWith("mailto:")){
            UrlHandler.openMailActivity(activity, url);

        } else if(UrlUtils.isMoroUrl(url)){
            new LaunchActionHelper(activity, url, null).run();
        } else{
            UrlHandler.openDefaultActivity(activity, url);
        }
        // Returning true tells the WebView not to load the URL itself, whichever branch ran.
        return true;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon){
        if (!pageLoading) {
            pageLoading = true;
        }
    }


    /**
     * Clears the loading flag set in onPageStarted.
     */
    public void onPageFinished(WebView view, String url) {
        finishProgress();
    }

    /**
     * The WebView goes back one page, and neither message is sent, so the form data is not
     * resubmitted.
     */
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        view.goBack();
    }

    private void finishProgress() {
        if (pageLoading) {
            pageLoading = false;
        }
    }
}
