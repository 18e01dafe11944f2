/*
 * Abstract base screen that shows web content in a configured WebView and shares the page link to
 * WeChat. initView sets up the WebView, attaches a chrome client that records the latest page
 * title and a view client that keeps link taps in this WebView, calls the subclass's loadData,
 * then registers with the WeChat API and builds the share popup. onShare opens the popup and dims
 * the window, and the popup's dismiss listener restores full opacity. A popup button calls
 * wechatShare, which builds a web-page message from the stored URL and the recorded title and
 * sends it to a chat or to the timeline.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.R;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.SharePopupWindow;

public abstract class BaseWebViewActivity1 extends Activity {
	protected WebView mWebview;
	public TextView mTitle;
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int TAKE_PICTURE = 2;
    public static final int CROP_PICTURE = 3;
	public String photoSavePath ;
	public String uuid;
	private IWXAPI wxApi;
	private SharePopupWindow mSharePopupWindow;
	private String mPageTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webview1);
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
       // Page titles arrive through onReceivedTitle on this client and are kept in mPageTitle for the
       // share text.
       mWebview.setWebChromeClient(new ViewClient());
       // Links tapped in the page go to LinkClient, which loads them in this WebView.
       mWebview.setWebViewClient(new LinkClient());
	   // This runs before wxApi and the popup exist, so a subclass's loadData must not depend on
	   // sharing.
	   loadData();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// The button id picks the target: the friend button passes 0 (a single chat), the moments
		// button passes 1 (the timeline), and any other id is ignored.
		mSharePopupWindow = new SharePopupWindow(BaseWebViewActivity1.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.weixf: // 微信好友
						wechatShare(0);
						break;
					case R.id.weixq: // 微信朋友圈
						wechatShare(1);
						break;
					case R.id.cancle: // 取消
						mSharePopupWindow.dismiss();
						break;
					default:
						break;
				}

			}
		});
		mSharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// This undoes the 0.7 dimming set by onShare, however the popup was closed.
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBack(View view) {
		// Web history comes first. While the page can go back, an open popup stays open and only
		// the page changes.
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else if (mSharePopupWindow.isShowing()) {
			mSharePopupWindow.dismiss();
		} else {
			finish();
		}
	}
	/**
	 * 分享
	 */
	public void onShare(View view) {
		mSharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.7f;
		getWindow().setAttributes(params);

	}
	/*
         * 微信分享
         */
	private void wechatShare(int flag) {
		// The link comes from the stored preference "url", not from the WebView, and is empty if
		// none was saved. mPageTitle is null until a page title has arrived.
		String url = SharedPreferencesMgr.getString("url", "");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// Title and description swap with the target: for flag 0 the page title becomes the
		// description, and for flag 1 it becomes the title.
		if (flag == 0) {
			msg.title = "安家租房平台";//标题
			msg.description = mPageTitle;//内容
		} else {
			msg.title = mPageTitle;//标题
			msg.description = "安家租房平台";//内容
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon is flattened onto white before it is used as the thumbnail.
		msg.setThumbImage(drawableBitmapOnWhiteBg(BaseWebViewActivity1.this, thumb));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds labels the request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
	public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) // 给bitmap加背景颜色
	{
		// The result is the same size as the source and is filled white. The source is drawn at
		// the origin on top, so transparent areas come out white; for example, a 72x72 icon with a
		// clear background becomes a 72x72 icon on white.
		Bitmap rBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rBitmap);
		canvas.drawColor(context.getResources().getColor(android.R.color.white));
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
		return rBitmap;
	}

	public abstract void loadData();

	class LinkClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// getTitle still returns the page the link was tapped on, because the new URL has not
			// loaded yet.
			mTitle.setText(view.getTitle());
			view.loadUrl(url);
			return true;
		}
	}

	class ViewClient extends WebChromeClient{
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			mPageTitle = title;
		}
	}
}
