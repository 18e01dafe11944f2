/*
 * Loads and shows the detail of one property notice whose id arrives as the messageId extra.
 * onCreate sets the numG preference to 0, builds the views and posts the saved user id, the
 * message id and the token to the detail endpoint. The callback decrypts the reply, copies id,
 * title, main and addtime from its resulf object into entty, and posts 100, and handler's case 100
 * calls showUi. showUi then hides the loading layout and fills the three text views on the main
 * thread.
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

/**
 * 物业通知详情
 */
public class PropertyDateilActivity extends Activity {
	private TextView property_de_type, property_de_time, property_de_mesage
			, system_de_style;
	private PropertyEntty propertyEntty;
	private String messageId;// 接收过来的数据ID
	private LinearLayout property_back, property_layout1;
	/**
	 * Filled by the request callback and read by showUi; this is the only entry the screen
	 * displays.
	 */
	PropertyEntty entty = new PropertyEntty();
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:// 加载数据
				 showUi();
				break;
			case -101:
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			case 200:// 数据有误
				 Toast.makeText(getApplicationContext(), "数据有误", 3000).show();
				break;

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Sets the numG counter to 0 every time this detail screen opens.
		SharedPreferencesMgr.setInt("numG", 0);
		messageId = intent.getStringExtra("messageId");// 接收传过来的id
		initView();
		postMeage();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.property_dateil_activity);
		property_back = (LinearLayout) findViewById(R.id.property_back);
		property_layout1 = (LinearLayout) findViewById(R.id.property_layout1);
		property_de_type = (TextView) findViewById(R.id.property_de_type);
		property_de_time = (TextView) findViewById(R.id.property_de_time);
		property_de_mesage = (TextView) findViewById(R.id.property_de_mesage);
		property_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showUi() {
		property_layout1.setVisibility(View.GONE);
		property_de_type.setText(entty.message);
		property_de_time.setText(entty.time);
		// The two leading full-width spaces indent the first line of the body text.
		property_de_mesage.setText("　　" + entty.content);

	}

	/**
	 * 请求通知详细的数据
	 */
	private void postMeage() {
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// Without a messageId extra the id parameter is sent as the text "null".
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "") + "&id="
					+ messageId + "&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				String url = "https://app.example/tenant.php/home/Tenant/notice_detail";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {

						String content = null;
						try {
							AESCrypt aesCrypt = new AESCrypt();
							content = aesCrypt.decrypt(result);

						} catch (Exception e1) {
							// An unreadable reply is reported like a failed request.
							e1.printStackTrace();
							handler.sendEmptyMessage(-101);
							return;
						}

						Message message = new Message();
						// Tests the raw result rather than the decrypted content; an empty reply
						// sends no message and the loading layout stays shown.
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(content);

								if (jsonObject.optString("status").equals(
										"success")) {
									message.what = 100;

									JSONObject resultObject = jsonObject
											.optJSONObject("resulf");

									// The entty fields are written before any 100 is posted, so
									// showUi reads the new values when the handler runs it.
									if (resultObject != null) {

										entty.messageId = resultObject
												.optString("id");
										entty.message = resultObject
												.optString("title");
										entty.content = resultObject
												.optString("main");
										entty.time = resultObject
												.optString("addtime");
										handler.sendEmptyMessage(100);
									}

								} else {
									// The server text goes into message.obj, but case 200 shows a
									// fixed toast and does not read it.
									message.what = 200;
									message.obj = jsonObject.optString("resulf");
								}
								handler.sendMessage(message);

							} catch (JSONException e) {
								// A parse error posts nothing, so the loading layout stays
								// visible.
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
