/*
 * Shows a list of property notices and system notices for the saved user. onCreate builds the
 * views, starts the list request, then attaches PropertyAdapter to the shared propertyEntties
 * list. The callback decrypts the reply, appends entries from its notice and system arrays and
 * posts 100, so handler hides the loading layout and refreshes the adapter. Entries carry stytle
 * "1" for notices and "2" for system items; a tap opens PropertyDateilActivity or
 * SystemDateilActivity with the entry's id and sets its status to "2".
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.PropertyAdapter;
import jin.example.migj.entty.PropertyEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业及系统通知列表
 */
public class PropertyActivity extends Activity {
	private ListView property_list;
	private LinearLayout property_layout;
	/**
	 * Shared by the request callback, which appends to it, and the adapter, which displays it;
	 * notice entries are added before system entries.
	 */
	private List<PropertyEntty> propertyEntties;
	private PropertyAdapter adapter;
	private LinearLayout property_back;
	private String tip;
	
	/**
	 * Created on the main thread; 100 arrives after the list is filled, so notifyDataSetChanged
	 * sees every entry. On 200 the server text in tip is shown and the loading layout stays
	 * visible.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				property_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case -101:
				property_layout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		propertyEntties = new ArrayList<PropertyEntty>();
		initView();
		// The request starts before the adapter exists; handler messages are processed on the main
		// thread only after onCreate returns, so adapter is set when case 100 uses it.
		postMeage();
		adapter = new PropertyAdapter(PropertyActivity.this, propertyEntties);
		property_list.setAdapter(adapter);
		property_list.setDivider(null);
		property_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// stytle "1" marks entries from the notice array; any other value, such as "2"
				// from the system array, opens the system detail screen.
				if (propertyEntties.get(position).stytle.equals("1")) {
					startActivity(new Intent(PropertyActivity.this,
							PropertyDateilActivity.class).putExtra("messageId",
							propertyEntties.get(position).messageId));
				} else {
					startActivity(new Intent(PropertyActivity.this,
							SystemDateilActivity.class).putExtra("messageId",
							propertyEntties.get(position).messageId));
				}
				// Only the local entry changes and the list is redrawn; no request is sent from
				// here.
				propertyEntties.get(position).status = "2";
				adapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		setContentView(R.layout.activity_property);
		property_list = (ListView) findViewById(R.id.property_list);
		property_layout = (LinearLayout) findViewById(R.id.property_layout);
		property_back = (LinearLayout) findViewById(R.id.property_back);
		property_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/*
	 * 发送请求
	 */
	private void postMeage() {
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {

			// The body carries the saved id and token, each empty if not stored.
			String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "") + "&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				String url = "https://app.example/tenant.php/home/tenant/notice_list";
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
						// sends no message, so the loading layout stays shown.
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(content);

								if (jsonObject.optString("status").equals(
										"success")) {
									message.what = 100;

									// The success payload is an object holding two arrays; an
									// absent array adds nothing to the list.
									JSONObject resultObject = jsonObject
											.optJSONObject("resulf");
									JSONArray noticeArray = resultObject
											.optJSONArray("notice");
									JSONArray systemArray = resultObject
											.optJSONArray("system");
									if (noticeArray != null) {
										for (int i = 0; i < noticeArray
												.length(); i++) {
											JSONObject item = noticeArray
													.optJSONObject(i);
											PropertyEntty entty = new PropertyEntty();
											entty.messageId = item
													.optString("id");
											entty.message = item
													.optString("title");
											entty.time = item
													.optString("addtime");
											entty.status = item
													.optString("status");
											// Read by the item click listener to choose the detail
											// screen.
											entty.stytle = "1";
											propertyEntties.add(entty);
										}
									}
									if (systemArray != null) {
										for (int i = 0; i < systemArray
												.length(); i++) {
											JSONObject item = systemArray
													.optJSONObject(i);
											PropertyEntty entty = new PropertyEntty();
											entty.messageId = item
													.optString("id");
											entty.message = item
													.optString("title");
											entty.time = item
													.optString("addtime");
											entty.status = item
													.optString("status");
											entty.stytle = "2";
											propertyEntties.add(entty);
										}
									}

								} else {
									// tip is set before the message is posted, so the toast in
									// case 200 shows this text.
									message.what = 200;
									tip = jsonObject.optString("resulf");
								}
								handler.sendMessage(message);

							} catch (JSONException e) {
								// A parse error sends no message, so the loading layout stays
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
