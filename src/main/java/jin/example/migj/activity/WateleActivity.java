/*
 * Shows the tenant's history of water and electricity bills. onCreate builds the adapter on the
 * shared wateleEntties list and calls postWatele, which posts the stored user id and token. The
 * callback fills that same list from the reply's "resulf" array and sends a result code to the
 * handler. The handler then refreshes the list or shows a toast or the empty view. Tapping a row
 * passes the matching entry to WateleDetailsActivity as a Serializable extra.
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

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.adapter.WateleAdapter;
import jin.example.migj.entty.WateleEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WateleActivity extends Activity implements View.OnClickListener{
	private LinearLayout watele_back;
	private LinearLayout watele_not;
	private LinearLayout watele_layout;
	/**
	 * The adapter holds this very list, so it is filled and cleared in place and never replaced; a
	 * new list would leave the adapter showing the old one.
	 */
	public List<WateleEntty> wateleEntties=new ArrayList<WateleEntty>();
	private WateleAdapter adapter;
	private ListView watele_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// Initialised here before postWatele reads the id and token from the "preference" store.
		SharedPreferencesMgr.init(WateleActivity.this, "preference");
		initView();
		adapter=new WateleAdapter(WateleActivity.this, wateleEntties);
		watele_list.setAdapter(adapter);
		watele_list.setOnItemClickListener(new waeleItemClicklistener());
		postWatele();
		
	}
	private void initView() {
		setContentView(R.layout.activity_watele);
		watele_list=(ListView) findViewById(R.id.watele_list);
		watele_not=(LinearLayout) findViewById(R.id.watele_not);
		watele_list.setDividerHeight(0);
		watele_back=(LinearLayout) findViewById(R.id.watele_back);
		watele_layout=(LinearLayout) findViewById(R.id.watele_layout);
		watele_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watele_back:
			finish();
			break;

		}
	}
	/**
	 * No request is made when Network reports no connection; only a toast is shown.
	 */
	private void postWatele() {
		if (!Network.checkNetWork(WateleActivity.this)) {
			Toast.makeText(WateleActivity.this, "请检查您的网络", 3000).show();
		} else {
			String pers="user_id="+SharedPreferencesMgr.getString("id", "");
			try {
				// The data is logged before the token is appended, so the token does not appear in
				// this line.
				System.out.println("获取水电历史记录列表提交数据--》"+pers);
				pers+="&token="+SharedPreferencesMgr.getString("token", "");
				String url="https://app.rental-portal.example/tenant.php/home/rent/water_electric_record";
				System.out.println("接口--》"+url);
				// The list is emptied before the request starts, so entries from an earlier call
				// are not kept when the reply's entries are added.
				wateleEntties.clear();
				HttpUtils.doPostAsyn(url,pers, handler,new HttpUtils.CallBack() {
					
					@Override
					public void onRequestComplete(String result) {
						System.out.println("获取水电记录列表返回数据--》"+result);
						Message message=new Message();
						// An empty reply sends no message, leaving the screen as it was.
						if(!result.equals("")){
							try {
								JSONObject jsonObject=new JSONObject(result);
								String status=jsonObject.optString("status");
								if(status.equals("success")){
									message.what=100;
									// If "resulf" holds an array the code is 100, even when the
									// array is empty. Anything else under "resulf", or no "resulf"
									// at all, gives 201 and the empty view.
									JSONArray jsonArray=jsonObject.optJSONArray("resulf");
									if(jsonArray!=null){
										 for (int i = 0; i < jsonArray.length(); i++) {
	                                            JSONObject jsonObje=jsonArray.optJSONObject(i);
	                                            WateleEntty entty=new WateleEntty();
	                                            entty.wateleId=jsonObje.optString("we_order_id");
	                                            entty.starTime=jsonObje.optString("pre_time");
	                                            entty.building_name=jsonObje.optString("building_name");
	                                            entty.roomnNumber=jsonObje.optString("suites_number");
	                                            // org.json's optString turns a JSON null into the
	                                            // text "null", so this test keeps that text out of
	                                            // the photo URL fields, which then keep whatever
	                                            // value a new WateleEntty has.
	                                            if(!jsonObje.optString("electric_url").equals("null")){
	                                            	entty.ele_url=jsonObje.optString("electric_url");
	                                            }
	                                            if(!jsonObje.optString("water_url").equals("null")){
	                                            	entty.water_url=jsonObje.optString("water_url");
	                                            }
	                                            entty.endTime=jsonObje.optString("currents_time");
	                                            entty.lastwater=jsonObje.optString("pre_water_number");
	                                            entty.nowwater=jsonObje.optString("current_water_number");
	                                            entty.userwater=jsonObje.optString("water_total");
	                                            entty.waterme=jsonObje.optString("water_price");
	                                            entty.watermoney=jsonObje.optString("water_total_money");
	                                            entty.lastele=jsonObje.optString("pre_ele_number");
	                                            entty.nowele=jsonObje.optString("current_ele_number");
	                                            entty.userele=jsonObje.optString("ele_total");
	                                            entty.eleme=jsonObje.optString("ele_price");
	                                            entty.elemoney=jsonObje.optString("ele_total_money");
	                                            entty.elewaterMoney=jsonObje.optString("all_total_money");
	                                            wateleEntties.add(entty);
		                                   }
									}else{
										message.what=201;
									}
								}else {
									message.what=200;
									// tip is written here before sendMessage, and the handler
									// reads it for code 200.
									tip=jsonObject.optString("resulf");
								}
								handler.sendMessage(message);
							} catch (JSONException e) {
								// Malformed JSON sends no message; entries added before the error
								// stay in the list, but the adapter is not notified.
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
	private String tip;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Codes 100, 200 and 201 come from the callback above; -101 is not sent in this class
			// and shows a timeout toast.
			switch (msg.what) {
			case 100:
				watele_layout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				watele_not.setVisibility(View.GONE);
				System.out.println("获取到的top数据"+SharedPreferencesMgr.getString("top", ""));
				break;
			case -101:
				watele_layout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), tip, 3000).show();
				break;
			case 201:
				watele_not.setVisibility(View.VISIBLE);
				break;
			}

			
		};
	};
	/**
	 * position indexes wateleEntties directly, which lines up with the rows because the adapter
	 * was built on this list.
	 */
	class waeleItemClicklistener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			System.out.println("水电记录界面传递数据--》"+String.valueOf(wateleEntties.get(position)));
			Bundle bundle=new Bundle();
			bundle.putSerializable("wateleEntty", wateleEntties.get(position));
			startActivity(new Intent(WateleActivity.this, WateleDetailsActivity.class).putExtras(bundle));
		}
		
	}
}
