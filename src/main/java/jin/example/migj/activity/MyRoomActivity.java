/*
 * Shows the signed-in tenant's suites as a list and opens a suite's details when a row is tapped.
 * onCreate builds the views and calls postRoom, which posts the user id asynchronously and parses
 * the reply into roomEntties, the same list the adapter reads. The request callback sends one
 * message to handler, which dismisses the progress dialog, refreshes the adapter and shows or
 * hides the empty-state layout. Returning from the details screen clears the list and fetches it
 * again, and onResume/onPause report the page to MobclickAgent.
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

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.MyHomeAdapter;
import jin.example.migj.entty.RoomEntty;
import jin.example.migj.entty.RoomImgaeEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRoomActivity extends Activity{
	
	/**
	 * Passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so both calls must
	 * use the same value.
	 */
	private final String mPageName = "MyRoomActivity";
	private ListView myList;
	private LinearLayout back;
	private LinearLayout myroom_one;
	
	private MyHomeAdapter adapter;
	
		
	/**
	 * Shared with the adapter by reference: postRoom's callback only appends to it, and
	 * onActivityResult clears it before each refetch.
	 */
	private List<RoomEntty> roomEntties = new ArrayList<RoomEntty>();
	
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode( true );
    	MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		GjApplication.getInstance().addActivity(this);
		// Created once per instance; postRoom shows it and handler dismisses it for codes 100, 101
		// and -101.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		initView();
		postRoom();
	}
	private void initView() {
		setContentView(R.layout.acrivity_myroom);
		myList = (ListView) findViewById(R.id.myroom_list);
		back = (LinearLayout) findViewById(R.id.myroom_back);
		// The adapter keeps this same list, so later appends appear once handler calls
		// notifyDataSetChanged.
		adapter = new MyHomeAdapter(this, roomEntties);
		myroom_one = (LinearLayout) findViewById(R.id.myroom_one);
		myList.setAdapter(adapter);
		myList.setDividerHeight(0);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// 添加点击事件
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MyRoomActivity.this,
						RoomDetailsActivity.class);

				Bundle bundle = new Bundle();
				// The tapped row's entity travels as a Serializable extra under "roomEntty";
				// request code 1 pairs with the case in onActivityResult.
				bundle.putSerializable("roomEntty", roomEntties.get(position));
				intent.putExtras(bundle);
				System.out.println("到下一个界面的对象数据-->" + roomEntties.get(position));
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Any return from the details screen refetches. The list is cleared first because postRoom
		// only appends, so without the clear every return would repeat all rows.
		case 1:
			roomEntties.clear();
			postRoom();
			break;

		default:
			break;
		}
	}
	
	
	
	/**
	 * Codes: 100 means at least a result array arrived and hides the empty view; 101 means a
	 * non-success status or no array and shows it; -101 only shows a timeout toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				pd.dismiss();
				adapter.notifyDataSetChanged();
				myroom_one.setVisibility(View.GONE);
				break;
			case 101:
				pd.dismiss();
				adapter.notifyDataSetChanged();
				myroom_one.setVisibility(View.VISIBLE);
				break;
			// The callback below never sends -101; the handler is also handed to
			// HttpUtils.doPostAsyn.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", 3000)
						.show();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Offline, only a toast is shown and no request is made; otherwise the dialog is shown and the
	 * suite list is requested with the stored user id.
	 */
	private void postRoom() {
		if (!Network.checkNetWork(getApplicationContext())) {

			Toast.makeText(this, "请检查您的网络", 3000).show();

		} else {
			// Reads "id" from the preferences; if it is unset the body becomes just "user_id=".
			String pers = "user_id=" + SharedPreferencesMgr.getString("id", ""); 
			try {
				System.out.println("获取套间列表提交数据--》" + pers);
				String url = "https://app.rental-portal.example/tenant.php/home/Tenant/suite_list";
				System.out.println("接口--》" + url);
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {

					@Override
					public void onRequestComplete(String result) {
						System.out.println("套间列表返回数据--》" + result);
						Message message = new Message();
						// An empty reply skips parsing and sends no message; a JSONException is
						// printed and likewise sends no message.
						if (!result.equals("")) {
							try {
								JSONObject jsonObje = new JSONObject(result);
								// Only status "success" with a "resulf" array gives code 100; an
								// empty array still gives 100, leaving the list unchanged.
								if (jsonObje.optString("status").equals("success")) {
									JSONArray jsonArray = jsonObje.optJSONArray("resulf");
									 if (jsonArray != null) {
										message.what = 100;
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = jsonArray.optJSONObject(i);
											RoomEntty roomEntty = new RoomEntty();
											roomEntty.roomIds = jsonObject.optString("suites_id");
											roomEntty.roomMj = jsonObject.optString("suites_square");
											roomEntty.roomNum = jsonObject.optString("suites_number");
											roomEntty.roomPeiz = jsonObject.optString("suites_configure");
											roomEntty.roomRent = jsonObject.optString("suites_rent");
											roomEntty.roomType = jsonObject.optString("suites_type");
											roomEntty.add_time = jsonObject.optString("add_time");
											roomEntty.buildingId = jsonObject.optString("building_id");
											roomEntty.suites_code = jsonObject.optString("suites_code");
											roomEntty.desces = jsonObject.optString("desces");
											roomEntty.tenant_user_id = jsonObject.optString("tenant_user_id");
											roomEntty.suites_layer = jsonObject.optString("suites_layer");
											roomEntty.pressure = jsonObject.optString("pressure");
											roomEntty.edittime = jsonObject.optString("edittime");
											roomEntty.lease_start_time = jsonObject.optString("lease_start_time");
											roomEntty.lease_end_time = jsonObject.optString("lease_end_time");
											// Images are optional: without an "images" array the
											// entity keeps its imagelist as it was created.
											JSONArray imageArray = jsonObject.optJSONArray("images");
											if (imageArray != null) {
												for (int j = 0; j < imageArray.length(); j++) {
													JSONObject imageObject = imageArray.optJSONObject(j);
													RoomImgaeEntty roomimge = new RoomImgaeEntty();
													roomimge.id = imageObject.optString("id");
													roomimge.thumb_url = imageObject.optString("thumb_url");
													roomimge.url = imageObject.optString("url");
													roomimge.suites_id = imageObject.optString("suites_id");
													// 找个参数用来存储放图片
													roomEntty.imagelist.add(roomimge);

												}
											}
											
											// The nested "build" object overrides buildingId read
											// above: a suite with building_id 7 whose
											// build.building_id is 9 ends with 9.
											JSONObject buildObject = jsonObject.optJSONObject("build");
											roomEntty.buildingId =  buildObject.optString("building_id");
											roomEntty.buildingAddress = buildObject.optString("building_address");
											roomEntty.buildingNumber = buildObject.optString("building_number");
											roomEntty.buildingName = buildObject.optString("building_name");
											roomEntty.landlord_user_id = buildObject.optString("landlord_user_id");
											roomEntty.name = buildObject.optString("name");
											roomEntty.mobile = buildObject.optString("mobile");
											roomEntties.add(roomEntty);
										}
									} else {
										message.what = 101;
									}
								} else {
									message.what = 101;
								}
								// Sent once after the whole loop, so the adapter is notified a
								// single time per response.
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

			} catch (RuntimeException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd/onPause in onPause so each visit is counted as one page session.
        MobclickAgent.onPageStart(mPageName); 
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
	
}
