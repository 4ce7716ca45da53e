/*
 * Shows a login page in a full-screen WebView under a toolbar labelled with the login string.
 * onCreate enables JavaScript and zoom, attaches the subclass's client from getWebClient, loads
 * getLoginUrl and then places the view in webview_wrapper. Subclasses also provide login and
 * handleLoginResult and can use loginResult. Destroying the WebView is postponed past the
 * zoom-controls timeout.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_57379.R;

public abstract class AbstractWebLogin extends BaseActivity  {
	    
	public static final String TAG = AbstractWebLogin.class.getName();
	    
	protected WebView webView;

	protected RelativeLayout progress;
	protected String loginResult;
	
	
	protected abstract WebViewClient getWebClient();
	protected abstract void handleLoginResult();
	protected abstract String getLoginUrl();
	protected abstract void login();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.full_web_view);
		findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
	    configToolBar(getString(R.string.login_btn));
	    
	    progress = (RelativeLayout) findViewById(R.id.progress_component_large);
	    
	    webView = new WebView(this);
	    WebSettings settings = webView.getSettings();
	     settings.setJavaScriptEnabled(true);
	     settings.setJavaScriptCanOpenWindowsAutomatically(true);
	     settings.setBuiltInZoomControls(true);
	     settings.setSupportZoom(true);
	     settings.setLoadWithOverviewMode(true);
	     settings.setUseWideViewPort(true);
	    
	    webView.setWebViewClient(getWebClient());
	    // The URL is loaded before the view is attached to the layout. The client set just above
	    // already receives the page callbacks.
	    webView.loadUrl(getLoginUrl());
	    webView.requestFocus();
	    
	    RelativeLayout wrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
	    wrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    
	    
	}
	
	@Override
	protected void onDestroy() {
		// destroy the web view only after the zoom controls have timed out
       	Handler h=new Handler();
       	Runnable r = new Runnable() {
    		public void run() {
    			if(webView != null)
    				webView.destroy();
    		}
    	};
    	// The delay is the platform zoom-controls timeout plus 1000 ms. The null check runs when
    	// the runnable fires, not at this point.
    	h.postDelayed(r, ViewConfiguration.getZoomControlsTimeout()+1000);
	    super.onDestroy();
	}
}
