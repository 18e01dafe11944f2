/*
 * Hosts an account-opening or wallet web page inside a WebView and lets that page ask for native
 * photo capture. onCreate reads the "type" and "pers" extras. initData picks the page from type,
 * adds a "Phone" bridge that closes the screen, and routes links. A link with the camera prefix
 * starts a capture screen for the digit at its end and stores that digit in currentType, which
 * onActivityResult reads later, so it must be set before the capture returns. LoadImgDataTask then
 * Base64-encodes the image files and calls the page's JavaScript receiver for that type.
 */
package jin.example.migj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mpidfacerecog_gz.CameraActivity;
import com.wms.micropattern.moduleidcard.activity.IdcardCameraActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import jin.example.migj.R;

public class AccountWebActivity extends Activity {

	private WebView web;
	private ProgressDialog pd;
	String type;
	String pers;
	/**
	 * These are the request codes for startActivityForResult, and the two CameraActivity launches
	 * also send them as the "tag" extra. TAG_FACE serves the hand-held ID photo, not a plain face
	 * shot.
	 */
	private static final int TAG_FACE = 0;
	private static final int TAG_IdCard = 1;
	private static final int TAG_BANK_ID = 2;

	/**
	 * 身份证图片
	 */
	public static final int PHOTO_TYPE_ID_CARD = 1;

	/**
	 * 手持身份证照片
	 */
	public static final int PHOTO_TYPE_HANDCARD = 2;

	/**
	 * 银行卡图片
	 */
	public static final int PHOTO_TYPE_BANK_CARD = 3;

	/**
	 * 当前拍摄照片类型
	 */
	private int currentType = -1;
	/**
	 * imgPath holds the "img_path" extra of the latest face or bank-card result before it goes to
	 * LoadImgDataTask.
	 */
	String imgFile, imgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		pers = intent.getStringExtra("pers");
		type = intent.getStringExtra("type");

		setContentView(R.layout.activity_web_acc);

		web = (WebView) findViewById(R.id.web);

		// 显示一个等待图标
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources()
					.getString(R.string.Is_the_registered));
		}
		// The dialog stays up until onPageFinished in the WebViewClient below dismisses it.
		pd.show();

		initData();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏

		}
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initData() {
		// The caller must supply a "type" extra. Only "1" loads the account-opening page, and any
		// other value loads the wallet page.
		if (type.equals("1")) {
			// Page scripts see this object as Phone. backToNative ignores its argument and
			// finishes the activity, so the page's own back button closes the screen.
			web.addJavascriptInterface(new Object() {
				@JavascriptInterface
				// 如果target 大于等于API 17，则需要加上如下注解
				public void backToNative(String toaset) {
					System.out.println("H5页面的返回键执行");
					finish();
				}
			}, "Phone");

			// pers is appended unchanged, so it must already be an encoded query string such as
			// a=1&b=2.
			web.loadUrl("https://direct.grcbank.com/i2dbank-portal4h/account/openAccountPrompt.jhtml?"
					+ pers);
			System.out
					.println("访问农商银行提交的数据--》https://direct.grcbank.com/i2dbank-portal4h/account/openAccountPrompt.jhtml?"
							+ pers);
		} else {
			web.addJavascriptInterface(new Object() {
				@JavascriptInterface
				// 如果target 大于等于API 17，则需要加上如下注解
				public void backToNative(String toaset) {
					System.out.println("H5页面的返回键执行");
					finish();
				}
			}, "Phone");

			web.loadUrl("https://direct.grcbank.com/i2dbank-portal4h/custom/wallet.jhtml?"
					+ pers);
			System.out
					.println("访问农商银行提交的数据--》https://direct.grcbank.com/i2dbank-portal4h/custom/wallet.jhtml?"
							+ pers);

		}

		WebSettings webSettings = web.getSettings();

		// 支持通过JS打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 不显示缩放按钮
		webSettings.setDisplayZoomControls(false);
		// 支持网页上的js操作权限
		webSettings.setJavaScriptEnabled(true);
		// 启用或禁止WebView访问文件数据
		webSettings.setAllowFileAccess(false);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);

		web.setWebChromeClient(new WebChromeClient() {
		});

		web.setDownloadListener(new MyWebViewDownLoadListener());

		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// Only this prefix is handled natively. stopLoading cancels the navigation, and
				// the camera launch is posted to the view's thread.
				if (url.startsWith("zxbank://direct.grcbank.com/carema/takePhoto/photoType/")) {
					view.stopLoading();
					view.post(new Runnable() {
						
						@Override
						public void run() {
							// Only the final character is read, so a link ending in photoType/3
							// gives 3 (bank card), and a suffix of 12 would give 2.
							String photoType = url.substring(url.length() - 1, url.length());
							// This local type hides the activity's String field named type.
							int type = Integer.parseInt(photoType);
							
							// currentType is stored before each launch because the result does not
							// carry the photo type back. A digit other than 1 to 3 launches
							// nothing.
							switch (type) {
							case PHOTO_TYPE_ID_CARD:
								currentType = PHOTO_TYPE_ID_CARD;
								Intent it = new Intent(AccountWebActivity.this, IdcardCameraActivity.class);
								startActivityForResult(it, TAG_IdCard);
								break;
							case PHOTO_TYPE_HANDCARD:
								currentType = PHOTO_TYPE_HANDCARD;
								Intent intent = new Intent();
								intent.putExtra("tag", TAG_FACE);
								intent.setClass(AccountWebActivity.this, CameraActivity.class);
								startActivityForResult(intent, TAG_FACE);
								break;
							case PHOTO_TYPE_BANK_CARD:
								currentType = PHOTO_TYPE_BANK_CARD;
								Intent bankCardIntent = new Intent();
								bankCardIntent.putExtra("tag", TAG_BANK_ID);
								bankCardIntent.setClass(AccountWebActivity.this, CameraActivity.class);
								startActivityForResult(bankCardIntent, TAG_BANK_ID);
								break;

							default:
								break;
							}
							
						}
					});
					
				}else{
					// Every other URL is loaded into this same WebView, and true is returned for
					// all URLs, so navigation stays in this view.
					System.out.println("其他的url执行测试--》" + url);
					web.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 关闭pd
				pd.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Each case starts a thread that only launches LoadImgDataTask. The task's onPostExecute
		// then delivers the images to the page.
		switch (requestCode) {
		case TAG_FACE:
			new Thread(new Runnable() {
				public void run() {
					// resultCode is not checked here. Nothing is sent to the page only when data
					// is null or its "img_path" extra is empty.
					if (data != null) {
						imgPath = data.getStringExtra("img_path");
						if (!TextUtils.isEmpty(imgPath)) {
							new LoadImgDataTask(currentType, imgPath).execute();
						}
					}
				}
			}).start();
			break;
		case TAG_IdCard:
			new Thread(new Runnable() {
				public void run() {
					// The ID-card screen returns no path. On RESULT_OK both sides are read from
					// fixed files under external storage, and any other result code sends nothing.
					switch (resultCode) {
					case Activity.RESULT_OK:
						String positiveIDpath = Environment
								.getExternalStorageDirectory()
								+ "/mp/faraccount/po_front.jpg";
						String negativeIDpath = Environment
								.getExternalStorageDirectory()
								+ "/mp/faraccount/ne_back.jpg";
						if (!TextUtils.isEmpty(positiveIDpath) && !TextUtils.isEmpty(negativeIDpath)) {
							new LoadImgDataTask(currentType, positiveIDpath, negativeIDpath).execute();
						}
						break;
					}
				}
			}).start();
			break;
		case TAG_BANK_ID:
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (data != null) {
						imgPath = data.getStringExtra("img_path");
						if (!TextUtils.isEmpty(imgPath)) {
							new LoadImgDataTask(currentType, imgPath).execute();
						}
					}
				}
			}).start();
			break;
		default:
			break;
		}
	}

	// 压缩图片
	private Bitmap compressImage(Bitmap image) {

		// The image is encoded as JPEG at quality 100, then the quality drops by 10 per pass while
		// the size in whole KB exceeds 800. For example, a 1,000 KB encode is retried at 90, 80
		// and so on, while 819,199 bytes counts as 799 KB and already passes. The kept bytes are
		// decoded into a new Bitmap.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > 800) { // 循环判断如果压缩后图片是否大于800kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;
	}

	/**
	 * 让Web点击返回键的时候顺退到上一级，Web会记录之前的浏览历史，而不是直接返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and closes the activity only when there is none.
		// Both paths consume the key, and other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (web.canGoBack()) {
				web.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 下载链接交给系统打开
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url=" + url);
			Log.i("tag", "userAgent=" + userAgent);
			Log.i("tag", "contentDisposition=" + contentDisposition);
			Log.i("tag", "mimetype=" + mimetype);
			Log.i("tag", "contentLength=" + contentLength);

			// The download is not done in the app. The URL goes to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}

	}

	/**
	 * 将Bitmap转换成string
	 * 
	 * @param bit
	 * @return
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		// This encodes at JPEG quality 40 with Base64.DEFAULT, which inserts line breaks, unlike
		// the NO_WRAP text LoadImgDataTask sends to the page.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);
		byte[] bytes = bos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	private class LoadImgDataTask extends
			AsyncTask<String, Integer, Map<String, String>> {
		/**
		 * type is the value of currentType when the task is built. The one-file constructor sets
		 * path, the ID-card constructor sets frontPath and backPath, and the unset ones stay null.
		 */
		private int type;
		private String path, frontPath, backPath;

		private LoadImgDataTask(int type, String path) {
			this.type = type;
			this.path = path;
		}

		private LoadImgDataTask(int type, String frontPath, String backPath) {
			this.type = type;
			this.frontPath = frontPath;
			this.backPath = backPath;
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			Map<String, String> result = new HashMap<String, String>();
			// The ID-card type reads both sides into frontImgBase64 and backImgBase64. Every other
			// type reads the single path into frontImage.
			if (type == PHOTO_TYPE_ID_CARD) {
				String frontImgBase64 = getBase64FromPath(frontPath);
				String backImgBase64 = getBase64FromPath(backPath);
				result.put("frontImgBase64", frontImgBase64);
				result.put("backImgBase64", backImgBase64);
				System.out.println("身份证正反面扫描结果");
				
			} else {
				String frontImgBase64 = getBase64FromPath(path);
				result.put("frontImage", frontImgBase64);
			}
			return result;
		}

		private String getBase64FromPath(String path) {
			String imgBase64 = null;
			FileInputStream fileInputStream = null;
			try {
				File file = new File(path);
				fileInputStream = new FileInputStream(file);
				// The whole file is taken in one read call into a buffer sized from file.length().
				// NO_WRAP keeps the Base64 text on one line so it fits inside the quoted
				// javascript: call. Any exception leaves the result null.
				byte[] buffer = new byte[(int) file.length()];
				fileInputStream.read(buffer);
				imgBase64 = Base64.encodeToString(buffer, Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return imgBase64;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			// 调用网页的方法，并且传递参数
			if (type == PHOTO_TYPE_ID_CARD) {
				web.loadUrl("javascript:receiveImage('" + type + "','" + result.get("frontImgBase64") + "','" + result.get("backImgBase64") + "')");
			}else if (type == PHOTO_TYPE_HANDCARD) {
				web.loadUrl("javascript:receiveFaceImage('" + type + "','" + result.get("frontImage") + "')");
			}else if (type == PHOTO_TYPE_BANK_CARD) {
				web.loadUrl("javascript:receiveBankImage('" + type + "','" + result.get("frontImage") + "')");
			}
		}

	}

}
