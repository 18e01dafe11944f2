/*
 * Shows the details of one system notice. onCreate sets the stored int numG to 0, reads the notice
 * id from the launching intent, builds the views, then posts the user id, notice id and token to
 * the server. The reply arrives in a callback and is AES-decrypted and parsed into the shared
 * entty object. The callback then sends a message code to the handler, and the handler updates the
 * views or shows a toast. initView must run before postMeage, because showUi writes into the views
 * that initView looks up.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.PropertyEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemDateilActivity extends Activity {
	private LinearLayout system_back;
	private TextView system_de_style;
	private TextView system_de_type;
	private TextView system_de_time;
	private TextView system_de_mesage;
	/**
	 * The request callback writes entty and showUi reads it. Sending the handler message after the
	 * fields are set is what makes the write happen before the read.
	 */
	PropertyEntty entty = new PropertyEntty();
	private LinearLayout system_layout1;
	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		SharedPreferencesMgr.setInt("numG", 0);
		messageId = intent.getStringExtra("messageId");// 公告id
		initView();
		postMeage();
	}

	private void initView() {
		setContentView(R.layout.system_dateil_activity);
		system_back = (LinearLayout) findViewById(R.id.system_back);
		system_de_style = (TextView) findViewById(R.id.system_de_style);
		system_de_type = (TextView) findViewById(R.id.system_de_type);
		system_de_time = (TextView) findViewById(R.id.system_de_time);
		system_de_mesage = (TextView) findViewById(R.id.system_de_mesage);
		system_layout1 = (LinearLayout) findViewById(R.id.system_layout1);
		system_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on the thread that created the activity, so showUi can update views. 100 shows the
	 * notice, 200 a failed status, -101 a failed request or an unreadable reply; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				showUi();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), "数据有误", 3000).show();
				break;
			case -101:
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络",
						3000).show();// 网络访问超时
				break;
			default:
				break;
			}
		};
	};

	private void showUi() {
		system_layout1.setVisibility(View.GONE);
		system_de_type.setText(entty.message);
		system_de_style.setText(entty.stytle);
		system_de_time.setText(entty.time);
		// Two ideographic spaces (U+3000) indent the first line of the notice body.
		system_de_mesage.setText("\u3000\u3000" + entty.content);
	}

	private void postMeage() {
		// With no network, only a toast is shown and no request is sent, so the views keep their
		// layout defaults.
		if (!Network.checkNetWork(SystemDateilActivity.this)) {
			Toast.makeText(SystemDateilActivity.this, "请检查您的网络", 3000).show();// 网络有问题
		} else {
			// This is a form-encoded body. Missing preferences give an empty user_id or token. A
			// null messageId is concatenated as the text "null".
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "") + "&notice_id="
					+ messageId + "&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				String url = "https://service.example/tenant.php/home/tenant/system_notice_details";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

							@Override
							public void onRequestComplete(String result) {
								// The response is decrypted before parsing; if decryption throws,
								// it is reported like a failed request.
								String content = null;
								try {
									AESCrypt aesCrypt = new AESCrypt();
									content = aesCrypt.decrypt(result);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-101);
									return;
								}
								Message message = new Message();
								// This check runs after decryption succeeds. An empty reply sends
								// no message, so the screen stays unchanged.
								if (!result.equals("")) {
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(content);
										// On success, message carries code 100, so showUi runs at
										// least once. When resulf is present, sendEmptyMessage
										// adds a second 100 and showUi runs twice. When resulf is
										// absent, showUi shows whatever entty already held.
										if (jsonObject.optString("status")
												.equals("success")) {
											message.what = 100;
											JSONObject resultObject = jsonObject
													.optJSONObject("resulf");
											if (resultObject != null) {
												entty.messageId = resultObject
														.optString("id");
												entty.message = resultObject
														.optString("title");
												entty.content = resultObject
														.optString("main");
												entty.time = resultObject
														.optString("addtime");
												entty.stytle = resultObject
														.optString("style");
												handler.sendEmptyMessage(100);
											}
										} else {
											// The text from resulf is attached as obj. The
											// handler's 200 case shows a fixed toast and does not
											// read it.
											message.what = 200;
											message.obj = jsonObject
													.optString("resulf");
										}
										handler.sendMessage(message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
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
