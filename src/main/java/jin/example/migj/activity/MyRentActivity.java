/*
 * Shows the user's rent orders grouped by the keys of the server response, in a list whose groups
 * always stay open, and opens a details screen for a tapped order. onCreate prepares the dialog,
 * calls initView to bind allBillEntties to the adapter, then calls postRentList. Its callback
 * turns each key of the response's resulf object into a group, with one BillEntty per array
 * element. It then posts 100 or 101 to handler, which either expands every group and refreshes the
 * adapter or shows the empty-state layout. The group's key decides which details activity a child
 * click opens.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.MyRentAapter;
import jin.example.migj.entty.AllBillEntty;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRentActivity extends Activity {

	private ProgressDialog pd;
	/**
	 * Holds one AllBillEntty per response key, each keeping its rows in billEnttyies. Group and
	 * child positions from the list view index straight into these.
	 */
	private List<AllBillEntty> allBillEntties=new ArrayList<AllBillEntty>();
	private ExpandableListView myList;
	private MyRentAapter adapter;
	private LinearLayout back,myrent_one;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		GjApplication.getInstance().addActivity(this);
		// Built before postRentList, whose request shows it; each handler case dismisses it.
		if (pd == null) {
			pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		initView();
		postRentList();
	}
	private void initView() {
		setContentView(R.layout.activity_myrent);
		myList=(ExpandableListView) findViewById(R.id.myrent_list);
		back=(LinearLayout) findViewById(R.id.myrent_back);
		myrent_one=(LinearLayout) findViewById(R.id.myrent_one);
		adapter=new MyRentAapter(this, allBillEntties);
		myList.setAdapter(adapter);
		myList.setDividerHeight(0);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Removes the expand arrow, since groups cannot be collapsed.
		myList.setGroupIndicator(null);
		// 分组始终展开，屏蔽分组点击
		myList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so the list view does not collapse
				// the group, and groups opened by expandGroup stay open.
				return true;
			}
		});
		myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// stapy holds the response key the group came from. Key "1" opens
				// RentDetailsActivity with the child's order_id; any other key opens
				// RentWaterDetailsActivity with we_order_id.
				if(allBillEntties.get(groupPosition).stapy.equals("1"))
				{
					startActivity(new Intent(MyRentActivity.this,RentDetailsActivity.class).putExtra("order_id", allBillEntties.get(groupPosition).billEnttyies.get(childPosition).order_id));
				}
				else
				{
					startActivity(new Intent(MyRentActivity.this,RentWaterDetailsActivity.class).putExtra("we_order_id", allBillEntties.get(groupPosition).billEnttyies.get(childPosition).we_order_id));
				}
				// Returns false, reporting the child click as not handled by this listener.
				return false;
			}
		});
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				pd.dismiss();
				if(allBillEntties!=null)
				{
					// Groups must be expanded here because group clicks are blocked; indices 0 to
					// size-1 follow the order of allBillEntties.
					for(int i=0;i<allBillEntties.size();i++)
					{
						myList.expandGroup(i);
					}
				}				
				adapter.notifyDataSetChanged();
				myrent_one.setVisibility(View.GONE);
				break;
			case 101:
				pd.dismiss();
				myrent_one.setVisibility(View.VISIBLE);
				break;			
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络",
						3000).show();
				break;
			}
		};
	};
	
	private void postRentList() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// This endpoint takes the stored user id under the key id rather than user_id,
			// together with the token.
			final String pers = "id=" + SharedPreferencesMgr.getString("id", "") 
					+ "&token=" + SharedPreferencesMgr.getString("token", "");
			try {
				String url = "https://app.rental.example/tenant.php/home/rent/my_rent_list";
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {					
					@Override
					public void onRequestComplete(String result) {
						// 返回内容不是JSON时按加密数据解密
						String response = null;
						// Non-JSON bodies are AES-decrypted; if decryption throws, -101 closes the
						// dialog and reports the failure.
						if (Constants.isJSONValid3(result)) {
							response = result;
						} else {
							try {
								AESCrypt aesCrypt = new AESCrypt();
								response = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						Message message = new Message();
						// The emptiness check uses the raw result, while parsing uses the
						// decrypted response. Example: resulf {"1":[a,b],"2":[c]} builds group 1
						// with two rows and group 2 with one, then sends 100. Without resulf the
						// callback sends 101.
						if (!result.equals("")) {
							try {
								JSONObject jsonObje = new JSONObject(response);
								JSONObject json=jsonObje.optJSONObject("resulf");
								if (json != null) {
									message.what=100;
									Iterator<String> keys=json.keys();
									while (keys.hasNext()) {
										String key=keys.next();
										AllBillEntty allBillEntty=new AllBillEntty();
										allBillEntty.stapy=key;
										// getJSONArray throws when a key's value is not an array.
										// The catch below then sends no message, and groups parsed
										// before that key stay in the list.
										JSONArray jsonArray=json.getJSONArray(key);
										for(int i=0;i<jsonArray.length();i++)
										{
											JSONObject jsonObject=jsonArray.optJSONObject(i);
											BillEntty rentEntty=new BillEntty();
											rentEntty.timeStart=jsonObject.optString("time_start");
											rentEntty.timeEnd=jsonObject.optString("time_end");
											rentEntty.rent_total_cost=jsonObject.optString("rent_total_cost");
											rentEntty.order_style=jsonObject.optString("order_style");
											rentEntty.roomnNumber=jsonObject.optString("suites_number");
											rentEntty.building_name=jsonObject.optString("building_name");
											rentEntty.order_id=jsonObject.optString("order_id");
											rentEntty.we_order_id=jsonObject.optString("we_order_id");
											allBillEntty.billEnttyies.add(rentEntty);
										}
										allBillEntties.add(allBillEntty);
									}
								}else {
									message.what=101;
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
