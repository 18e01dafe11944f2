/*
 * Shows a "guess you like" list. onCreate builds the RecyclerView with a HomePageAdapter over
 * randEntties and then runs postLike. postLike requests five items, and the callback turns each
 * item of the reply's "resulf" array into a RandEntty added to that list. handler then refreshes
 * the adapter on the main thread or shows a toast. The list is shared by reference between the
 * callback and the adapter.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.HomePageAdapter;
import jin.example.migj.entty.RandEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.HttpUtils.CallBack;
import jin.example.migj.http.Network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeActivity extends Activity {

	private LinearLayout like_back;
	/**
	 * The same list object is given to the adapter. The callback adds to it, and the adapter sees
	 * the change after case 100 calls notifyDataSetChanged.
	 */
	private List<RandEntty> randEntties = new ArrayList<RandEntty>();
	private RecyclerView like_recyclerview;
	private LinearLayoutManager layouy;
	private HomePageAdapter adapter;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		initView();
		// Runs after initView because the callback relies on the adapter and on pd being ready.
		postLike();
	}

	private void initView() {
		setContentView(R.layout.activity_like);
		like_back = (LinearLayout) findViewById(R.id.like_back);
		like_recyclerview = (RecyclerView) findViewById(R.id.like_recyclerview);
		layouy = new LinearLayoutManager(this);
		like_recyclerview.setLayoutManager(layouy);
		adapter = new HomePageAdapter(this, randEntties);
		like_recyclerview.setAdapter(adapter);
		like_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

	}

	private void postLike() {
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// Form body asking the server for 5 items.
			String pers = "limit=" + 5;

			try {
				System.out.println("获取猜你喜欢提交数据--》" + pers);
				String url = "https://app.rental.example/tenant.php/home/products/like_rand";
				System.out.println("接口--》" + url);
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("猜你喜欢返回数据--》" + result);
						Message message = new Message();
						// An empty reply sends no message and leaves the dialog shown.
						if (!result.equals("")){
							pd.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.getString("status");
								// If status is not "success", message.what stays 0, which handler
								// ignores.
								if (status.equals("success")) {
									message.what = 100;
									JSONArray jsonArray = jsonObject.optJSONArray("resulf");
									// A missing or non-array "resulf" gives code 101, "no data".
									// An empty array gives 100 and adds nothing.
									if (jsonArray != null) {
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObje = jsonArray.optJSONObject(i);
											RandEntty randEntty = new RandEntty();
											randEntty.addtime = jsonObje.optString("addtime");
											randEntty.classification = jsonObje.optString("classification");
											randEntty.descs = jsonObje.optString("descs");
											randEntty.username = jsonObje.optString("username");
											
											JSONObject jsonimg = jsonObje.optJSONObject("images_list");
											// images_list is optional. Without it, thumb_url and
											// url keep the RandEntty defaults.
											if (jsonimg!=null) {
												randEntty.thumb_url = jsonimg.optString("thumb_url");
												randEntty.url = jsonimg.optString("url");
											}
											
											randEntty.name = jsonObje.optString("name");
											randEntty.price = jsonObje.optString("price");
											randEntty.randId = jsonObje.optString("id");
											randEntty.user_id = jsonObje.optString("user_id");

											// Items are only ever appended. postLike runs once per
											// onCreate, so the list holds one reply's items.
											randEntties.add(randEntty);
										}

									} else {
										message.what = 101;
									}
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
	
	/**
	 * Runs on the main thread, so the adapter is notified and toasts are shown there; -101 also
	 * dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				System.out.println("猜你喜欢hanled执行--》");
				adapter.notifyDataSetChanged();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "暂无数据", 3000).show();
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			}
		};
	};
}
