/*
 * Shows a house-listing web page whose address comes from the "house" preference. It also has
 * buttons that share the page to WeChat, copy a contact number to the clipboard, or open the
 * dialer with that number. initView configures the WebView and loads the page once per view
 * creation. ViewClient keeps one fixed URL in place and routes every other link to
 * HouseWebViewActivity. onBackPressed steps back in web history first, then closes the share
 * popup, and otherwise declines the press.
 */
package jin.example.migj.activity.news.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import jin.example.migj.R;
import jin.example.migj.activity.news.HouseWebViewActivity;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.popupwindow.SharePopupWindow;

public class HousFragment extends BackHandledFragment implements
		View.OnClickListener {
	private View mView;
	private ImageView mShareIMg;
	protected WebView mWebview;
	private String url;
	private IWXAPI wxApi;
	private TextView mWeiText;
	private TextView mPhoneText;
	private SharePopupWindow mSharePopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_hous, container, false);

		// An unset preference yields an empty string. This value is both loaded and used as the
		// shared link.
		url = SharedPreferencesMgr.getString("house", "");

		initView();
		return mView;
	}

	public void initView() {
		// The API is registered before the popup is built, because the popup's buttons call
		// wechatShare through wxApi.
		wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER");
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");

		mWebview = (WebView) mView.findViewById(R.id.webview);
		mShareIMg = (ImageView) mView.findViewById(R.id.shareIMg);
		mWeiText = (TextView) mView.findViewById(R.id.weiText);
		mPhoneText = (TextView) mView.findViewById(R.id.phoneText);
		mShareIMg.setOnClickListener(this);
		mWeiText.setOnClickListener(this);
		mPhoneText.setOnClickListener(this);

		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebview.setVerticalScrollBarEnabled(false);
		mWebview.setHorizontalScrollBarEnabled(false);
		mWebview.setWebViewClient(new ViewClient());
		mWebview.loadUrl(url);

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
		// Any dismissal restores window alpha to 1.0, including the one from onBackPressed, which
		// reverses the 0.7 dim set in onClick.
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

	private void wechatShare(int flag) { // 0为好友，1为朋友圈
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// Flag 0 sends a title plus a description to a chat session; any other value sends the
		// short title alone to the timeline.
		if (flag == 0) {
			msg.title = "示例租房平台";
			msg.description = "房源列表";
		} else {
			msg.title = "房源列表";
			msg.description = "";
		}
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(drawableBitmapOnWhiteBg(getActivity(), thumb));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The send time in milliseconds is used as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
	}

	public static Bitmap drawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
		// Paints the source onto a white ARGB_8888 bitmap of the same size, so transparent areas
		// become white; a 48x48 icon gives a 48x48 thumbnail.
		Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(context.getResources().getColor(android.R.color.white));

		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return newBitmap;
	}

	// 网页可后退时先后退，其次关闭分享弹窗
	@Override
	public boolean onBackPressed() {
		// The flag starts as true and is cleared only when there is neither web history nor an
		// open popup. False therefore means this fragment did nothing with the press.
		boolean handled = true;
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else if (mSharePopupWindow.isShowing()) {
			mSharePopupWindow.dismiss();
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HousFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HousFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareIMg:
			// Shows the popup at the bottom of the window and dims the activity to 0.7 alpha until
			// the popup is dismissed.
			mSharePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.alpha = 0.7f;
			getActivity().getWindow().setAttributes(lp);
			break;

		case R.id.weiText:
			// The copy button and the dial button use the same fixed number.
			copyText("13800000000");
			break;
		case R.id.phoneText:
			dial("13800000000");
			break;
		default:
			break;
		}
	}

	public void dial(String phone) { // 打开拨号界面
		// ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	public void copyText(String text) {
		int sdkInt = Build.VERSION.SDK_INT;
		// Above API 11 the content ClipboardManager is used, and at 11 and below the older
		// android.text class is used. Both paths store plain text and show the same toast.
		if (sdkInt > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			Toast.makeText(getActivity(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
		} else if (sdkInt <= Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
			Toast.makeText(getActivity(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
		}
	}

	class ViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Only this exact address reloads in this WebView; any other url, or a null one, falls
			// to the else branch.
			if (url != null && url.equals("http://site.example/appnew/index")) {
				view.loadUrl(url);
			} else {
				// The link is saved under "url" and passed as an extra before HouseWebViewActivity
				// opens it.
				SharedPreferencesMgr.setString("url", url);
				Intent intent = new Intent(getActivity(),
						HouseWebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}

			// The result is true in both branches, so the WebView never navigates on its own.
			return true;
		}
	}

}
