/*
 * Fetches the current user's records (appointment, time point, type, building, suite, images,
 * keeper) from the server and shows them in a list, or an empty-state layout when there are none.
 * onCreate builds the progress dialog, initView binds the list view to an adapter over
 * maintenanceEntties, and postMaintenance starts the request. The HTTP callback fills that list
 * and posts a result code to handler, which dismisses the dialog and switches between the list and
 * the empty-state view.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.MaintenanceAdpter;
import jin.example.migj.entty.MaintenanceEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceActivity extends Activity {

	private LinearLayout back, mymaintenance_one;
 
	private MaintenanceAdpter adapter;
	private ListView myList;
	private ProgressDialog pd;
	/**
	 * Shared with the adapter built in initView: the HTTP callback appends to this same list, and
	 * the handler's notifyDataSetChanged makes the adapter redraw from it. Nothing here clears it;
	 * postMaintenance runs once per onCreate.
	 */
	private List<MaintenanceEntty> maintenanceEntties = new ArrayList<MaintenanceEntty>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		GjApplication.getInstance().addActivity(this);
		// The dialog has to exist before postMaintenance shows it; each handler case dismisses it
		// again.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// initView must run before postMaintenance, because the handler touches adapter, myList
		// and mymaintenance_one, which initView assigns.
		initView();
		postMaintenance();
	}

	private void initView() {
		setContentView(R.layout.activity_maintenance);
		myList = (ListView) findViewById(R.id.maintenance_list);
		back = (LinearLayout) findViewById(R.id.maintenance_back);
		adapter = new MaintenanceAdpter(this, maintenanceEntties);
		mymaintenance_one=(LinearLayout) findViewById(R.id.mymaintenance_one);
		myList.setAdapter(adapter);
		myList.setDividerHeight(0);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may update views. Code 100 means entries were added and 101 means there is nothing
	 * to show. The callback below never sends -101; this handler is also passed to
	 * HttpUtils.doPostAsyn.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				pd.dismiss();
				adapter.notifyDataSetChanged();
				mymaintenance_one.setVisibility(View.GONE);
				myList.setVisibility(View.VISIBLE);
				break;
			case 101:
				pd.dismiss();
				mymaintenance_one.setVisibility(View.VISIBLE);
				myList.setVisibility(View.GONE);
				break;
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络",
						3000).show();
				break;

			}
		};
	};

	private void postMaintenance() {
		// With no network only a toast appears: the dialog is not opened, no request is made, and
		// both layouts keep their defaults.
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// Credentials come from SharedPreferencesMgr; a missing id or token is sent as an
			// empty value, e.g. user_id=&token=.
			final String pers = "user_id="
					+ SharedPreferencesMgr.getString("id", "") + "&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				String url = "https://admin.rental.example/api/AppEncryption/reservation_recording";
				System.out.println("接口--》" + url);
				// Shown before the request starts and dismissed by whichever handler case the
				// callback triggers.
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						// 返回内容不是JSON时按加密数据解密
						String response = null;
						// A body that already parses as JSON is used as is; otherwise it is
						// AES-decrypted. If decryption throws, response stays null and the
						// empty-state (101) is shown.
						if (Constants.isJSONValid3(result)) {
							response = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								response = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						System.out.println("维修列表返回数据--》"+response);
						Message message = new Message();
						if (response != null) {
							try {
								JSONObject jsonObje = new JSONObject(response);
								// optString gives an empty string when status is missing, so such
								// a body counts as a failure and yields 101. Example: a success
								// with a content array of two objects adds two entries and sends
								// 100. An empty or missing content array, or any other status,
								// sends 101.
								String status = jsonObje.optString("status");
								if (status.equals("success")) {
									JSONArray jsonArray = jsonObje
											.optJSONArray("content");
									if (jsonArray != null) {
										if (jsonArray.length() > 0) {
											message.what = 100;
											for (int i = 0; i < jsonArray
													.length(); i++) {
												JSONObject jsonObject = jsonArray
														.optJSONObject(i);
												MaintenanceEntty maintenanceEntty = new MaintenanceEntty();
												maintenanceEntty.appointment = jsonObject
														.optString("appointment");
												maintenanceEntty.time_point = jsonObject
														.optString("time_point");
												maintenanceEntty.type = jsonObject
														.optString("type");
												maintenanceEntty.building_name = jsonObject
														.optString("building_name");
												maintenanceEntty.suites_number = jsonObject
														.optString("suites_number");
												maintenanceEntty.images_url = jsonObject
														.optString("images_url");
												maintenanceEntty.http_host = jsonObject
														.optString("http_host");
												maintenanceEntty.keeper_name = jsonObject
														.optString("keeper_name");
												maintenanceEntties
														.add(maintenanceEntty);
											}
										} else {
											message.what = 101;
										}
									} else {
										message.what = 101;
									}
								} else {
									message.what = 101;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								message.what = 101;
							}
						} else {
							message.what = 101;
						}
						// The entries are already in the list before this message is sent, so the
						// handler's notifyDataSetChanged sees all of them.
						handler.sendMessage(message);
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
