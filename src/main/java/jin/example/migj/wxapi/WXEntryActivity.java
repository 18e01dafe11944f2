/*
 * Turns the WeChat SDK's answer to a sign-in or share request into app actions. onCreate creates
 * the API object and passes the launching intent to handleIntent, which reports the answer through
 * onResp. A sign-in code is posted to the server, either to bind it to the stored user id or to
 * log in. The asynchronous reply is parsed in a callback and sent as a message code to the
 * handler, which shows a toast, stores preference flags, opens the main screen or finishes.
 */
package jin.example.migj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import jin.example.migj.GjApplication;
import jin.example.migj.activity.news.MainActivity;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	/**
	 * Holds the authorization code from the latest sign-in answer; it stays empty until onResp
	 * sets it, and both post methods read it.
	 */
	String code = "";
	public static int status = 0;

	/**
	 * Codes 200 and 201 always finish the activity and 100 finishes it after starting
	 * MainActivity, while -101 and 101 only show a toast and leave it open.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case -101:
				Toast.makeText(getApplicationContext(), "网络连接异常,请稍候再试", 3000)
						.show();
				break;
			case 100:
				Intent intent = new Intent(WXEntryActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "登录失败，稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), "绑定成功", Toast.LENGTH_SHORT).show();
				SharedPreferencesMgr.setString("weixin_building", "1");
				finish();
				break;
			case 201:
				Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be initialised here, before the post methods and the handler read or
		// write them.
		SharedPreferencesMgr.init(this, "preference");
		GjApplication.getInstance().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Error codes not listed here leave the activity open. ERR_OK with a sign-in answer hands
		// its code on to the server: a binding when the profile asked for it, else a login.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// type 2 is a share response
			if (2 == resp.getType()) {
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				finish();
			}
			// This check runs whether or not the share check above matched, so a sign-in answer is
			// still handled here.
			if (resp instanceof SendAuth.Resp) {
				code = ((SendAuth.Resp) resp).code;
				// Calling equals on the literal also routes a null state to the login path.
				if ("weixin_binding".equals(((SendAuth.Resp) resp).state)) {
					postWeixinBinding();
				} else {
					postWeixin();
				}
			}

			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "分享取消", Toast.LENGTH_LONG).show();
			finish();
			break;
		}
	}

	/**
	 * 微信绑定
	 */
	private void postWeixinBinding() {
		// With no network, a toast is shown, nothing is posted and the activity stays open.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The user id comes from the stored "id" preference, or is an empty string when none
			// was saved.
			final String pers = "code=" + code + "&user_id="
					+ SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("微信绑定提交数据--》" + pers);
				String URL = "https://app.example/tenant.php/home/Partlogin/weixin_binding";
				System.out.println("接口--》" + URL);
				HttpUtils.doPostAsyn(URL, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						System.out.println("微信绑定返回数据--》" + result);
						Message message = new Message();

						try {
							JSONObject jsonObject = new JSONObject(result);
							// If the reply has no "status" key, getString throws, no message is
							// sent and the activity stays open.
							String status = jsonObject.getString("status");
							jsonObject.optString("resulf");
							System.out.println("返回数据--》" + status);
							if (status.equals("success")) {
								message.what = 200;
							} else {
								message.what = 201;
							}
							handler.sendMessage(message);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 微信登陆
	 */
	private void postWeixin() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			final String pers = "code=" + code;
			try {
				System.out.println("微信登录提交数据--》" + pers);
				String URL = "https://app.example/tenant.php/home/Partlogin/weixin_login";
				System.out.println("接口--》" + URL);
				HttpUtils.doPostAsyn(URL, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						System.out.println("微信登录返回数据--》" + result);
						Message message = new Message();

						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							String resulf = jsonObject.optString("resulf");
							System.out.println("返回数据--》" + status);
							if (status.equals("success")) {
								// The "resulf" value must itself be a JSON object string. For
								// example, {"binding":"1","user_id":"42"} stores binding "1" and
								// id "42".
								JSONObject resulfObj = new JSONObject(resulf);
								SharedPreferencesMgr.setString("binding", resulfObj.optString("binding"));
								SharedPreferencesMgr.setString("id", resulfObj.optString("user_id"));
								SharedPreferencesMgr.setString("loginType", "2");
								// These values are written before message 100 is sent, so they are
								// already saved when MainActivity is started.
								SharedPreferencesMgr.setInt("IsLogin", 111);
								message.what = 100;
							} else {
								message.what = 101;
							}
							handler.sendMessage(message);
							System.out.println("返回数据--》" + jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
