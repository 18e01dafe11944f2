/*
 * Abstract base screen that shows web content in a WebView set up with JavaScript, zoom, a wide
 * viewport and no cache, and leaves the choice of page to subclasses through loadData. onCreate
 * sets the layout and runs initView, which finds the views, applies the settings and attaches the
 * link client, then calls loadData, so a subclass's loadData can use mWebview and mTitle. Back
 * navigation, whether from the key or from the onBack view handler, steps through the WebView's
 * history before the screen closes.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import jin.example.migj.R;

public abstract class BaseWebViewActivity extends Activity {
	protected WebView mWebview;
	public TextView mTitle;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int TAKE_PICTURE = 2;
    public static final int CROP_PICTURE = 3;
	public String photoSavePath ;
	public String uuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview);
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * 初始化WebView
	 */
	public void initView() {
		mWebview = (WebView) findViewById(R.id.webview);
		mTitle = (TextView) findViewById(R.id.title);
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);//支持放大缩小
	    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//禁用webview缓存
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setAllowFileAccess(true);
       mWebview.setVerticalScrollBarEnabled(false);
       mWebview.setHorizontalScrollBarEnabled(false);
       mWebview.setWebViewClient(new ViewClient());
	    loadData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed while history remains; after that the default handling closes the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBack(View view) {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			finish();
		}
	}

	public abstract void loadData();

	class ViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The title is read before the new URL loads, so it belongs to the page where the link
			// was tapped. Returning true keeps the load inside this WebView.
			mTitle.setText(view.getTitle());
			view.loadUrl(url);
			return true;
		}

	}
}
