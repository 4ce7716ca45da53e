/*
 * Hosts web content in a WebView that is built in code and added to the webview_wrapper layout.
 * The concrete activity supplies the WebViewClient and decides what to load. onCreate reads the
 * id, title, url and html extras. It then builds the toolbar and calls createWebView, which
 * attaches the clients, applies the settings, adds the view and calls loadWebView. Back, forward,
 * refresh and open-in-browser controls are wired up afterwards unless hideControls is set. Page
 * titles reach the toolbar through the chrome client and changeTitle, and setControlState swaps
 * the progress overlay for the registered views.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.app_57379.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.MoroActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for webview containers
 * 
 * The webView is generated from java and added to a RelativeLayout wrapper
 * (webview_wrapper) of the web_container layout.
 * 
 * Subclasses implement the createWebViewClient and loadWebView methods to provide
 * implementation relevant to the content.
 */
public abstract class AbstractWebContainer extends BaseActivity {
	
	public static final String TAG = AbstractWebContainer.class.getName();
	
    protected WebView webView;

    protected WebViewClient mWebViewClient;

    protected WebChromeClient chromeClient;

    protected RelativeLayout customViewContainer;
    protected RelativeLayout webviewWrapper;

    protected String html;
    protected String id;
    /**
     * Views that setControlState reveals. createWebView registers the wrapper and the WebView
     * itself, and subclasses can add their own.
     */
    protected List<View> views = new ArrayList<View>();
    /**
     * Starts false, so changeTitle ignores the first page title it receives.
     */
    private boolean readyToChangeTitle = false;
    
    /**
     * Reveals the WebView and hides the progress overlay. It is a Runnable so that it can be
     * posted rather than called directly.
     */
    protected Runnable webViewReady = new Runnable() {
    	
		@Override
		public void run() {
			setControlState(true);
		}
	};
    protected RelativeLayout progress;
    
    /**
     * Implements the WebChromeClient
     * @return WebChromeClient the client
     */
    protected WebChromeClient getWebChromeClient() {
    	// Every title reported by a page goes through changeTitle, which decides whether the
    	// toolbar changes.
    	return new WebChromeClient() {
			
			public void onReceivedTitle(WebView view, String sTitle) {
				super.onReceivedTitle(view, sTitle);
				changeTitle(sTitle);
			}
		};
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_container);
        
        // These extras were already captured by BaseActivity.processExtras. Any key that is
        // missing yields null here.
        if(extras != null){
        	id = extras.getString("id");
            title = extras.getString("title");
            serviceUrl = extras.getString("url");
            html = extras.getString("html");
        }
        
        // Covers both null and empty, so a launch with no title extra shows the webpage string.
        if(TextUtils.isEmpty(title)){
        	title = getString(R.string.webpage);
        }
        
        configToolBar();
        View container = findViewById(R.id.container);
        ViewBuilder.windowBackground(container);
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        customViewContainer = (RelativeLayout)findViewById(R.id.custom_view_container);
        webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        // Must run after webviewWrapper is looked up, because createWebView adds the view to it.
        // It also calls loadWebView, so loading starts before the toolbar buttons below exist.
        createWebView();
        // Controls are shown unless the caller passes hideControls=true. With no extras at all
        // they are shown.
        boolean hideControls = false;
		if(extras != null)
        	hideControls = extras.getBoolean("hideControls");
        if(!hideControls){
        	
        	// Added through addFontIconToToolBar, which does not record them in toolbarButtons,
        	// unlike addIconToToolBar.
        	View backBtn = addFontIconToToolBar(R.string.ic_arrow_back);
        	View forwardBtn = addFontIconToToolBar(R.string.ic_arrow);
        	
        	View bottomToolbar = findViewById(R.id.bottom_toolbar);
        	bottomToolbar.setVisibility(View.VISIBLE);
        	
        	View refreshButton = bottomToolbar.findViewById(R.id.refresh_button);
        	View openInBrowserButton = bottomToolbar.findViewById(R.id.open_in_browser_button);
        	
        	forwardBtn.setOnClickListener(new OnWebForwardClickListener());
        	backBtn.setOnClickListener(new OnWebBackClickListener());
        	refreshButton.setOnClickListener(new OnWebRefreshClickListener());
        	openInBrowserButton.setOnClickListener(new OnWebClickListener());
        }
        
    }
    
    /**
     * Asks before leaving the app for a download. Yes hands the URL to an ACTION_VIEW intent so
     * another app handles it, and no only dismisses the dialog.
     */
    private void downloadDialog (final String url) {
        new AlertDialog.Builder(this).setMessage(R.string.begin_download)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
	            Intent i = new Intent("android.intent.action.VIEW");  
	            i.setData(Uri.parse(url));  
	            startActivity(i); 
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Allows subclasses to override initial web view setup
     * Not needed if child wants default implementation
     */
    public WebView getInitialWebView() {
        return new WebView(this);
    }
    
    /**
     * Creates the WebView itself
     * 
     * the clients are provided by createWebViewClient and getWebChromeClient
     */
    private void createWebView(){
        // Clients, the download listener and the settings are all in place before the view is
        // attached and loadWebView runs, so the first page already uses them.
        webView = getInitialWebView();

        mWebViewClient = createWebViewClient();
        
        webView.setWebViewClient(mWebViewClient);
        
        chromeClient = getWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadDialog(url);
            }
        });

        setWebViewSettings();
        
        webviewWrapper.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        views.add(webviewWrapper);
        views.add(webView);
        
        loadWebView();
    }
    
    @SuppressLint("NewApi")
	protected void setWebViewSettings(){
		WebSettings settings = webView.getSettings();
		 settings.setJavaScriptEnabled(true);
		 settings.setJavaScriptCanOpenWindowsAutomatically(true);
		 settings.setBuiltInZoomControls(true);
		 settings.setDisplayZoomControls(false);
		 settings.setSupportZoom(true);
		 settings.setLoadWithOverviewMode(true);
		 settings.setUseWideViewPort(true);
    }
    
    /**
     * Subclasses provide the webView client
     *
     * @return WebViewClient that will be used by parent
     */
    protected abstract WebViewClient createWebViewClient();
    
    /**
     * Load the webView with the desired source
     * Example usages: webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank"); //this loads html
     * webView.loadUrl(url)
     * 
     */
    protected abstract void loadWebView();
    
    /**
     * Always hides the progress overlay and makes every registered view except the WebView
     * visible. The WebView is shown only when showWebView is true; with false its current
     * visibility is left as it is.
     */
    protected void setControlState(boolean showWebView){
		progress.setVisibility(View.GONE);
		for(View view : views){
			if(view.equals(webView)){
				if(showWebView){
					view.setVisibility(View.VISIBLE);
				}
			}
			else{
				view.setVisibility(View.VISIBLE);
			}
		}
	}
    
    @Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// webView is null after this, so any later lifecycle call must not reach it.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}
	
	/**
	 * The first call only arms readyToChangeTitle and discards its title, so the first page keeps
	 * the launch title. After that, any non-empty title rebuilds the toolbar with it, and empty
	 * ones are ignored.
	 */
	protected void changeTitle(String newTitle) {
		if(readyToChangeTitle &&  !Utils.isEmpty(newTitle))
			configToolBar(newTitle);
		else
			readyToChangeTitle = true;
	}
	
	
	private class OnWebClickListener extends MoroActionListener {
		public OnWebClickListener(){
			super(AbstractWebContainer.this);
		}
		
		@Override
		public void execute() {
			// serviceUrl comes from the url extra; when it is empty the button does nothing.
			if (!Utils.isEmpty(serviceUrl)) {
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl));
				startActivity(launchBrowser);
			}
		}
	}
	
	private class OnWebRefreshClickListener extends MoroActionListener {
		public OnWebRefreshClickListener(){
			super(AbstractWebContainer.this);
		}
		
		@Override
		public void execute() {
			webView.reload();
		}
	}
	
	private class OnWebForwardClickListener extends MoroActionListener {
		public OnWebForwardClickListener(){
			super(AbstractWebContainer.this);
		}
		
		@Override
		public void execute() {
			webView.goForward();
		}
	}
	
	private class OnWebBackClickListener extends MoroActionListener {
		public OnWebBackClickListener(){
			super(AbstractWebContainer.this);
		}
		
		@Override
		public void execute() {
			webView.goBack();
		}
	}
    
}
