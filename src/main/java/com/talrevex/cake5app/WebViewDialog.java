/*
 * Dialog that shows a WebView loading either a URL or an HTML string. The page and any close
 * button stay hidden until a page finishes loading, and a ProgressDialog spinner shows while pages
 * load. The outcome reaches OnCompleteListener at most once: the values on success, or null on
 * error or cancel. OnUrlLoadingListener can veto navigations, and OnBackPressedListener replaces
 * back handling. Modal dialogs are fullscreen with a close image, while non-modal ones let outside
 * touches through and are placed by setBounds.
 */
package com.talrevex.cake5app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Dialog hosting a WebView, with an optional close button and completion callbacks.
 */
public class WebViewDialog extends Dialog
{
	/**
	 * Read once in onCreate as the spinner message, so it must be set before the dialog is first
	 * shown.
	 */
	public String mLoadingText;
	/**
	 * Used only for modal dialogs and read during onCreate, so it must be set before the first
	 * show.
	 */
	public Drawable mCloseDrawable;

	private OnUrlLoadingListener	onUrlLoadingListener;
	private OnCompleteListener 		onCompleteListener;
	private OnBackPressedListener 	onBackPressedListener;
	
	private String 		url;
	private WebView 	webView;
	private ProgressDialog	spinner;
	private FrameLayout contentFrameLayout;
	private ImageView 	crossImageView;
	
	/**
	 * Latched by the first send*ToListener call, after which no further completion is delivered.
	 */
	private boolean 	listenerCalled = false;
	/**
	 * Tracks window attachment; spinner updates and super.dismiss are skipped while detached.
	 */
	private boolean 	isDetached = false;
	private boolean		isModal = false;
	
	public static final int DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

	public interface OnCompleteListener
	{
		public void onComplete(Bundle values);
	}

	public interface OnUrlLoadingListener 
	{
		/**
		 * Return true to let the WebView load the URL. Returning false makes
		 * shouldOverrideUrlLoading return true, which blocks that navigation.
		 */
		public boolean isAllow(WebView view, String url);
	}
	
	public interface OnBackPressedListener
	{
		public void onBackPressed();
	}
	
	/**
	 * The URL is loaded during onCreate. It must be non-null, and an empty string skips loading so
	 * LoadHTMLString can supply the content.
	 */
	public WebViewDialog(Context context, String url, boolean isModalDialog) 
	{
		super(context, DEFAULT_THEME);
		this.url = url;
		isModal = isModalDialog;
	}
	
	/**
	 * Has effect only after onCreate has created webView; before that the call does nothing. The
	 * base URL makes relative paths resolve inside the assets img folder. Any exception is printed
	 * and swallowed.
	 */
	public void LoadHTMLString(String content)
	{
		if (webView != null)
		{
			try 
			{
				webView.loadDataWithBaseURL("file:///android_asset/img/", content, "text/html", "UTF-8", null);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) 
	{
		onCompleteListener = listener;
	}

	public void setOnUrlLoadingListener(OnUrlLoadingListener listener) 
	{
		onUrlLoadingListener = listener;
	}
	
	public void setOnBackPressedListener(OnBackPressedListener listener)
	{
		onBackPressedListener = listener;
	}

	public OnCompleteListener getOnCompleteListener() 
	{
		return onCompleteListener;
	}

	public OnUrlLoadingListener getOnUrlLoadingListener() 
	{
		return onUrlLoadingListener;
	}

	public OnBackPressedListener getOnBackPressedListener() 
	{
		return onBackPressedListener;
	}

	@Override
	public void dismiss()
	{
		// Stops any page still loading, even when the dialog is detached and the rest is skipped.
		if (webView != null)
			webView.stopLoading();
		
		if (isDetached == false)
		{
			if (spinner.isShowing()) 
	        {
	            spinner.dismiss();
	        }
			super.dismiss();
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		isDetached = true;
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow()
	{
		isDetached = false;
		super.onAttachedToWindow();
	}
	
	@Override
	public void onBackPressed()
	{
		// With no listener, Back does nothing, because super.onBackPressed is never called.
		if (onBackPressedListener != null)
		{
			onBackPressedListener.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Cancelling either the dialog or the spinner reports null, subject to the one-shot latch.
		setOnCancelListener(new OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				sendCancelToListener();
			}
		});
		
        spinner = new ProgressDialog(getContext());
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        spinner.setMessage(mLoadingText);
        spinner.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendCancelToListener();
			}
		});

        // Must come before addContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentFrameLayout = new FrameLayout(getContext());
        
        if (isModal)
        {
            createCrossImage();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            // Touches outside this window go to the windows behind it instead of being consumed.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        
		     
        setUpWebView(0);

        // Added after the web view container so the FrameLayout draws it on top.
        if (crossImageView != null)
        	contentFrameLayout.addView(crossImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(contentFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    
    /**
     * Modal dialogs are forced to 0,0 at full size. Otherwise a width or height of 0 or less means
     * fill parent; for example w=0 and h=300 gives full width and 300 pixels of height.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        if (isModal)
         x = y = w = h = 0;	// do not change bounds for modal dialogs

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width  = (w <= 0) ? FrameLayout.LayoutParams.FILL_PARENT : w;
        layoutParams.height = (h <= 0) ? FrameLayout.LayoutParams.FILL_PARENT : h;
        // Top-left gravity makes x and y offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        getWindow().setAttributes(layoutParams);    	
    }
    
	public void sendSuccessToListener(Bundle values) 
	{
		if (onCompleteListener != null && listenerCalled == false) 
		{
			listenerCalled = true;
			onCompleteListener.onComplete(values);
		}
	}

	/**
	 * The throwable is not passed on, so the listener cannot tell an error from a cancel.
	 */
	public void sendErrorToListener(Throwable e)  
	{
		if (onCompleteListener != null && listenerCalled == false) 
		{
			listenerCalled = true;
			onCompleteListener.onComplete(null);
		}
	}

	public void sendCancelToListener() 	
	{
		if (onCompleteListener != null && listenerCalled == false) 
		{
			listenerCalled = true;
			onCompleteListener.onComplete(null);
		}
	}

	private class DialogWebViewClient extends WebViewClient 
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
        	// Without a listener, every navigation stays inside the WebView.
        	if (onUrlLoadingListener != null)
        	{
        		return !onUrlLoadingListener.isAllow(view, url);
        	}
        	
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            sendErrorToListener(new Exception(description));
            WebViewDialog.this.dismiss();
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        	// Reports the error and cancels the load, then closes the dialog.
        	sendErrorToListener(new Exception("ERROR_FAILED_SSL_HANDSHAKE"));
        	handler.cancel();
        	WebViewDialog.this.dismiss();	        	
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
            super.onPageStarted(view, url, favicon);
            if (isDetached == false)
            {
            	spinner.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) 
        {
            super.onPageFinished(view, url);
            if (isDetached == false)
            {
            	spinner.dismiss();
            }
            // Runs after every page load, and reveals the page and close button after the first
            // one.
            contentFrameLayout.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            if (crossImageView != null)
            	crossImageView.setVisibility(View.VISIBLE);
        }
    }
	
    /**
     * The close image stays invisible until a page finishes. A click reports the cancel before
     * dismissing, because dismiss itself never notifies the listener.
     */
    private void createCrossImage() 
    {
    	crossImageView = new ImageView(getContext());
    	crossImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dismiss the dialog, sending onCancel to our listener
                sendCancelToListener();
                WebViewDialog.this.dismiss();
            }
        });
    	crossImageView.setImageDrawable(mCloseDrawable);
    	crossImageView.setVisibility(View.INVISIBLE);
    }

    private class CustomWebChromeClient extends WebChromeClient
    {
    	
    	@Override
    	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
    	{
    	    new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    				
    		        public void onClick(DialogInterface dialog, int which) {
    		                result.confirm();
    		        }
    	    })
    	    .setCancelable(false)
    	    .create()
    	    .show();

    	    return true;
    	}

    	@Override
    	  public boolean onJsConfirm(WebView view, String url, String message,
    	    final JsResult result) 
    	{
    		new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which)
    			{
    				result.confirm();
    			}
    		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) 
    			{
    				result.cancel();
    			}
    		})
    		.setCancelable(false)
    		.create()
    		.show();
    
    		return true;
    	  }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView(int margin) 
    {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until onPageFinished, so the loading page is not seen behind the spinner.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from Honeycomb. Pinch zoom stays available without
        // the on-screen buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	webView.getSettings().setDisplayZoomControls(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

        // CookieSyncManager.createInstance is needed on older platform versions before
        // CookieManager can be used.
        CookieSyncManager.createInstance(this.getContext());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
     
        webView.clearCache(true);
        if (url.length() > 0)
        	webView.loadUrl(url);

        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);
        contentFrameLayout.addView(webViewContainer);
        contentFrameLayout.setBackgroundColor(Color.TRANSPARENT);        
    }
}
