/*
 * Lists the user's past water and electricity readings. initView binds the adapter to the
 * wateleEntties list and calls postWatele, which clears that list and posts the saved user id. The
 * callback turns each entry of the reply's resulf array into a WateleEntty and hands the batch to
 * handler, which appends it to the same list and tells the adapter to redraw. Because the adapter
 * and the handler share one list object, the list must be changed in place rather than replaced.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.R;
import jin.example.migj.adapter.RecordAdapter;
import jin.example.migj.entty.WateleEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HydropowerRecordActivity extends Activity implements View.OnClickListener {
	private ListView mRecordListView;

	private LinearLayout watele_back;

	private String tip;

	private RecordAdapter mAdapter;

	/**
	 * The same instance is given to the adapter, so assigning a new list to this field would leave
	 * the list view showing the old one.
	 */
	public List<WateleEntty> wateleEntties;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initView();
	}

	public void initView() {
		mRecordListView = (ListView) findViewById(R.id.recordListView);
		watele_back = (LinearLayout) findViewById(R.id.watele_back);
		wateleEntties = new ArrayList<WateleEntty>();

		// 初始化适配器
		mAdapter = new RecordAdapter(HydropowerRecordActivity.this, wateleEntties);
		mRecordListView.setAdapter(mAdapter);

		watele_back.setOnClickListener(this);

		postWatele();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watele_back:
			HydropowerRecordActivity.this.finish();
			break;
		}
	}

	@SuppressWarnings("all")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			List<WateleEntty> list;
			switch (msg.what) {
			case 100:
				// One batch arrives per request. It is appended, and because postWatele cleared
				// the list first, a fresh request replaces the records rather than repeating them.
				list = (List<WateleEntty>) msg.obj;
				if (mAdapter != null) {
					if (list.size() > 0) {
						wateleEntties.addAll(list);
						// 通知listView刷新
						mAdapter.notifyDataSetChanged();
					}
				}

				System.out.println("获取到的top数据------------------------------------" + list.size());
				break;
			case -101:
				Toast.makeText(HydropowerRecordActivity.this.getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;

			// 200 carries a server message: a non-success status puts the reply's resulf text into
			// tip before the message is sent.
			case 200:
				Toast.makeText(HydropowerRecordActivity.this.getApplicationContext(), tip, 3000).show();
				break;
			}
		}
	};

	/**
	 * 获取水电历史记录
	 */
	private void postWatele() {
		// 网络检测
		if (!Network.checkNetWork(HydropowerRecordActivity.this)) {// 无网络连接
			Toast.makeText(HydropowerRecordActivity.this, "请检查您的网络", Toast.LENGTH_LONG).show();
		} else {
			// 创建提交数据String
			String pers = "user_id=" + SharedPreferencesMgr.getString("id", "");
			try {
				System.out.println("获取水电历史记录列表提交数据--》" + pers);
				// 创建Post请求
				String url = "https://app.tenant.example/tenant.php/home/rent/water_electric_record";
				System.out.println("接口--》" + url);
				wateleEntties.clear();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("获取水电记录列表返回数据--》" + result);
						Message message = new Message();
						// An empty reply, or one that fails to parse, sends no message, so the
						// list stays empty and no toast appears.
						if (!result.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.optString("status");
								if (status.equals("success")) {
									JSONArray jsonArray = jsonObject.optJSONArray("resulf");
									if (jsonArray != null) {
										List<WateleEntty> list = new ArrayList<WateleEntty>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObje = jsonArray.optJSONObject(i);
											WateleEntty entty = new WateleEntty();
											entty.wateleId = jsonObje.optString("we_order_id");
											entty.starTime = jsonObje.optString("pre_time");
											entty.building_name = jsonObje.optString("building_name");
											entty.roomnNumber = jsonObje.optString("suites_number");
											// optString renders a JSON null as the text null, so
											// this check leaves ele_url unset rather than holding
											// that word; water_url is handled the same way.
											if (!jsonObje.optString("electric_url").equals("null")) {
												entty.ele_url = jsonObje.optString("electric_url");
											}
											if (!jsonObje.optString("water_url").equals("null")) {
												entty.water_url = jsonObje.optString("water_url");
											}
											entty.endTime = jsonObje.optString("currents_time");
											entty.lastwater = jsonObje.optString("pre_water_number");
											entty.nowwater = jsonObje.optString("current_water_number");
											entty.userwater = jsonObje.optString("water_total");
											entty.waterme = jsonObje.optString("water_price");
											entty.watermoney = jsonObje.optString("water_total_money");
											entty.lastele = jsonObje.optString("pre_ele_number");
											entty.nowele = jsonObje.optString("current_ele_number");
											entty.userele = jsonObje.optString("ele_total");
											entty.eleme = jsonObje.optString("ele_price");
											entty.elemoney = jsonObje.optString("ele_total_money");
											entty.elewaterMoney = jsonObje.optString("all_total_money");
											list.add(entty);
										}
										// Uses what 100 with the list as obj, matching the cast in
										// handleMessage.
										message = handler.obtainMessage(100, list);
									} else {
										// A success status whose resulf is not an array sends 201
										// with no list.
										message.what = 201;
									}
								} else {
									message.what = 200;
									tip = jsonObject.optString("resulf");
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
