/*
 * Hosts a web page whose address is read from the "activity" preference, with a share button that
 * offers WeChat sharing of that address. onCreateView reads the URL and wires the views, and
 * onResume configures the WebView and loads the page. ViewClient keeps one fixed URL inside this
 * WebView and opens every other link in DynamicWebViewActivity. The share popup dims the window
 * when it is shown, and its dismiss listener restores full opacity.
 */
package jin.example.migj.activity.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import jin.example.migj.R;
import jin.example.migj.activity.news.DynamicWebViewActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.SharePopupWindow;

public class DynamicFrament extends BackHandledFragment implements
		View.OnClickListener {
	private View mView;
	private ImageView mShareIMg;
	protected WebView mWebview;
	private String mUrl;
	private IWXAPI wxApi;
	private SharePopupWindow mSharePopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dynamic, container, false);
		// An unset preference gives an empty string. The same value is both the page to load and
		// the link that is shared.
		mUrl = SharedPreferencesMgr.getString("activity", "");
		initView();
		return mView;
	}

	private void initView() {
		// The API object is created and registered here, before any share button can call
		// wechatShare through it.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		mWebview = (WebView) mView.findViewById(R.id.webview);
		mShareIMg = (ImageView) mView.findViewById(R.id.shareIMg);
		mShareIMg.setOnClickListener(this);

		mSharePopupWindow = new SharePopupWindow(getActivity(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.weixf:
							wechatShare(0);
							break;
						case R.id.weixq:
							wechatShare(1);
							break;
						case R.id.cancle:
							mSharePopupWindow.dismiss();
							break;
						default:
							break;
						}
					}
				});
		// Every dismissal, whether from the cancel button or otherwise, resets alpha to 1.0 and
		// undoes the 0.7 dim applied in onClick.
		mSharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

	}

	// 网页可后退时先在网页内后退
	@Override
	public boolean onBackPressed() {
		// The result is true only when the WebView had history to step back into; false means this
		// fragment did not consume the press.
		boolean handled = false;
		if (mWebview.canGoBack()) {
			mWebview.goBack();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DynamicFrament"); // 统计页面
		// Settings and the page load run on every resume rather than once at creation, so
		// returning to the fragment reloads mUrl with caching turned off.
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true);// 设置webview推荐使用的窗口。使页面自适应手机屏幕
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBlockNetworkImage(false);
		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.setHorizontalScrollBarEnabled(false);
		mWebview.setWebViewClient(new ViewClient());
		mWebview.loadUrl(mUrl);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicFrament"); // 统计页面
	}

	class ViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only this exact address stays in this WebView; a null url fails the test and goes to
			// the else branch.
			if (url != null && url.equals("http://site.example/activity")) {
				view.loadUrl(url);
			} else {
				// Any other link is saved under "url" and is also passed as an extra to the detail
				// activity.
				SharedPreferencesMgr.setString("url", url);
				Intent intent = new Intent(getActivity(),
						DynamicWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

			// Returning true in both branches stops the WebView from loading the link on its own.
			return true;
		}
	}

	private void wechatShare(int flag) { // 0为好友，1为朋友圈
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		if (flag == 0) {
			msg.title = "示例租房平台";
			msg.description = "活动列表";
		} else {
			msg.title = "活动列表";
			msg.description = "";
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(drawableBitmapOnWhiteBg(getActivity(), thumb));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 selects a chat session; any other value, such as 1, posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

	public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
		// A same-size ARGB_8888 canvas is filled white and the source is drawn at 0,0, so
		// transparent pixels come out white; a 48x48 icon yields a 48x48 result.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(context.getResources().getColor(android.R.color.white));

		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return newBitmap;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareIMg:
			mSharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.7f;
			getActivity().getWindow().setAttributes(lp);
			break;

		default:
			break;
		}
	}
}
