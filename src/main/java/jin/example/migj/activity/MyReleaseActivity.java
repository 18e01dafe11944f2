/*
 * Lists product entries belonging to the current user, fetched from the server, and opens a
 * details screen for a tapped entry, reloading the list when that screen returns. onCreate
 * prepares the progress dialog and the preference store, then initView binds randEntties to the
 * adapter and calls postData. The HTTP callback fills randEntties and posts 100 (entries parsed)
 * or 200 (no list) to handler, which refreshes the adapter and toggles the empty-state layout.
 * onActivityResult clears the list and calls postData again.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.RandAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReleaseActivity extends Activity {

	private ListView release_list;
	private RandAdapter adapter;
	/**
	 * Owned by this activity and read by the adapter. Row positions index directly into it, so the
	 * item-click handler can pass randEntties.get(position) on.
	 */
	private List<RandEntty> randEntties = new ArrayList<RandEntty>();
	private ProgressDialog pd;
	private LinearLayout release_back;
	private LinearLayout myrelease_one;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// Must come before initView, which calls postData, and postData reads the stored id
		// through SharedPreferencesMgr.
		SharedPreferencesMgr.init(this, "preference");
		// 添加Activity到堆栈
		GjApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_myrelease);
		release_list = (ListView) findViewById(R.id.release_list);
		release_back = (LinearLayout) findViewById(R.id.release_back);
		myrelease_one = (LinearLayout) findViewById(R.id.myrelease_one);
		release_list.setDividerHeight(0);
		adapter = new RandAdapter(this, randEntties, 1);
		release_list.setAdapter(adapter);
		release_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The request starts before the click listener is attached; rows only appear after the
		// handler refreshes the adapter.
		postData();
		release_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(MyReleaseActivity.this,
						RandDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The whole entry goes to RandDetailsActivity as a Serializable under the key
				// randEntty. Request code 1 is the value onActivityResult matches to trigger a
				// reload.
				bundle.putSerializable("randEntty", randEntties.get(position));
				intent.putExtras(bundle);
				System.out.println("到下一个界面的对象数据-->" + randEntties.get(position));
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the details screen reloads, whatever the result code. Clearing first
		// keeps the reload from appending duplicates to the shared list; the list view is told at
		// once, so it shows no rows that are gone if the reload fails.
		switch (requestCode) {
		case 1:
			randEntties.clear();
			adapter.notifyDataSetChanged();
			postData();
			break;
		}
	}

	private void postData() {
		if (!Network.checkNetWork(MyReleaseActivity.this)) {
			Toast.makeText(MyReleaseActivity.this, "请检查您的网络", 3000).show();
		} else {
			// Only the stored user id is sent, with no token; an unset id is sent as user_id=.
			String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("获取我的发布列表提交数据--》" + pers);
				String url = "https://app.rental.example/tenant.php/home/products/release_list";
				System.out.println("接口--》" + url);
				// A non-empty body dismisses the dialog in the callback, and -101 dismisses it in
				// the handler; the 100 and 200 cases leave it alone.
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("发布产品列表返回数据--》" + result);
						Message message = new Message();
						// An empty body is neither parsed nor reported to the handler.
						if (!result.equals("")) {
							pd.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getString throws JSONException when status is missing, and the
								// catch below logs it without sending a message. A status other
								// than success still sends the message with what left at 0, which
								// the handler has no case for, so the views stay as they were.
								String staus = jsonObject.getString("status");
								if (staus.equals("success")) {
									message.what = 100;
									// Records sit under resulf.list; a success without resulf or
									// a list array gives code 200, which shows the empty-state layout.
									JSONObject json = jsonObject.optJSONObject("resulf");
									JSONArray jsonArray = json == null ? null : json.optJSONArray("list");
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObje = jsonArray.optJSONObject(i);
											RandEntty randEntty = new RandEntty();
											randEntty.stactivity = 1;
											randEntty.addtime = jsonObje.optString("addtime");
											randEntty.classification = jsonObje.optString("classification");
											randEntty.descs = jsonObje.optString("descs");
											System.out.println("电话号码存储-->"+ jsonObje.optString("username"));
											randEntty.username = jsonObje.optString("username");
											// images_list is optional; without it thumb_url and
											// url are not set here.
											JSONObject jsonimg = jsonObje.optJSONObject("images_list");
											if(jsonimg!=null)
											{
												randEntty.thumb_url = jsonimg.optString("thumb_url");
												randEntty.url = jsonimg.optString("url");
											}
											randEntty.name = jsonObje.optString("name");
											randEntty.price = jsonObje.optString("price");
											randEntty.randId = jsonObje.optString("id");
											randEntty.user_id = jsonObje.optString("user_id");
											randEntties.add(randEntty);
										}
									}
									else
									{
										message.what = 200;
									}									
								}
								// Example: a success whose resulf.list holds three objects appends
								// three entries and sends 100.
								handler.sendMessage(message);
							} catch (JSONException e1) {
								e1.printStackTrace();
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

	/**
	 * Bound to the main thread because it is created as a field, so adapter and view updates
	 * happen there even though the callback fills randEntties.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				myrelease_one.setVisibility(View.GONE);
				break;
			case 200:
				adapter.notifyDataSetChanged();
				myrelease_one.setVisibility(View.VISIBLE);
				break;

			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络",
						3000).show();
				break;

			}
		};
	};
}
