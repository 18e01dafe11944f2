/*
 * Shows one rent bill's water and electricity readings, amounts and payment status, loaded from
 * the server by the bill id passed in the intent extra "we_order_id". onCreate reads the id,
 * builds the progress dialog, binds the views and then posts the request. The callback accepts or
 * decrypts the reply, copies the fields of its "resulf" object into the shared billEntty and sends
 * code 100 to the handler, which calls showUi on the main thread. Code 101 reports that there is
 * no data, and -101 closes the dialog with a network error.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.BillEntty;
import jin.example.migj.http.Constants;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;
import jin.example.migj.util.AESCrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**租房支付账单*/
public class RentWaterDetailsActivity extends Activity implements View.OnClickListener{
	private LinearLayout bill_paywater_back;
	private TextView bill_pay_lastwater,bill_pay_nowwater,bill_pay_water,bill_pay_water_unit,bill_pay_water_money;
	private TextView bill_pay_lastele,bill_pay_nowele,bill_pay_ele,bill_pay_ele_unit,bill_pay_ele_money;
	private TextView add_time,bill_pay_money,bill_status,bill_startTime,bill_endTime;
	private ProgressDialog pd;
	/**
	 * Read once in onCreate; postBillPay sends it as order_id.
	 */
	private String we_order_id;//账单id
	/**
	 * Created empty and filled field by field in the request callback. showUi reads it only after
	 * message 100, so every field is set before it is displayed.
	 */
	private BillEntty billEntty=new BillEntty();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		we_order_id=getIntent().getStringExtra("we_order_id");
		// The dialog must exist before postBillPay runs, because that method calls pd.show().
		if (pd == null) {
			pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
			pd.setMessage(getResources().getString(R.string.Is_the_registered));
		}
		// Views must be bound before the request, because showUi writes to them when the reply
		// arrives.
		initView();
		postBillPay();
	}

	private void initView() {
		setContentView(R.layout.activity_rent_water_details);
		bill_paywater_back=(LinearLayout) findViewById(R.id.rent_details_back);
		bill_pay_lastwater=(TextView) findViewById(R.id.bill_pay_lastwater);//上期水表
		bill_pay_nowwater=(TextView) findViewById(R.id.bill_pay_nowwater);//本期水表
		bill_pay_water=(TextView) findViewById(R.id.bill_pay_water);//正在使用的用水量
		bill_pay_water_unit=(TextView) findViewById(R.id.bill_pay_water_unit);//用水单价
		bill_pay_water_money=(TextView) findViewById(R.id.bill_pay_water_money);//用水金额
		bill_pay_lastele=(TextView) findViewById(R.id.bill_pay_lastele);//上期电表
		bill_pay_nowele=(TextView) findViewById(R.id.bill_pay_nowele);//本期表
		bill_pay_ele=(TextView) findViewById(R.id.bill_pay_ele);//使用枯度数
		bill_pay_ele_unit=(TextView) findViewById(R.id.bill_pay_ele_unit);//用电单价
		bill_pay_ele_money=(TextView) findViewById(R.id.bill_pay_ele_money);//用电金额
		add_time=(TextView) findViewById(R.id.add_time);//开始时间
		bill_pay_money=(TextView) findViewById(R.id.bill_pay_money);//账单金额
		bill_status=(TextView) findViewById(R.id.bill_status);//账单状态
		bill_startTime=(TextView) findViewById(R.id.bill_startTime);
		bill_endTime=(TextView) findViewById(R.id.bill_endTime);

		bill_paywater_back.setOnClickListener(this);
	}

	/**
	 * Created as a field while the activity is being built on the main thread, so handleMessage
	 * runs there even when the HTTP callback posts from another thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				showUi();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "暂无数据", 3000).show();
				break;
			// The callback also sends -101 when AES decryption throws, so this text appears for an
			// unreadable reply as well as for network trouble.
			case -101:
				pd.dismiss();
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			}
		};
	};
	private void showUi(){
		if(billEntty!=null){
			bill_pay_lastwater.setText(billEntty.water_pre_cubic_number);//上期水表
			bill_pay_nowwater.setText(billEntty.water_now_cubic_number);//本期水表
			bill_pay_water.setText(billEntty.water_total_cubic_number+"立方米");//正在使用的用水量
			bill_pay_water_unit.setText(billEntty.water_price);//用水单价
			bill_pay_water_money.setText(billEntty.water_total_money);//用水金额
			bill_pay_lastele.setText(billEntty.electric_pre_number);//上期电表
			bill_pay_nowele.setText(billEntty.electric_now_number);//本期表
			bill_pay_ele.setText(billEntty.electric_total_number+"度");//使用枯度数
			bill_pay_ele_unit.setText(billEntty.electric_price);//用电单价
			bill_pay_ele_money.setText(billEntty.electric_total_money);//用电金额
			bill_pay_money.setText(billEntty.rent_total_cost);//账单金额
			// substring(0,10) keeps the first ten characters and throws if the value is shorter,
			// including the empty string that optString returns for a missing key.
			bill_startTime.setText(billEntty.timeStart.substring(0,10));
			bill_endTime.setText(billEntty.timeEnd.substring(0,10));
			// Only "1" shows unpaid; any other value, including the empty string for a missing
			// key, shows paid.
			if(billEntty.pay_status.equals("1")){
				bill_status.setText("未支付");
			}else{
				bill_status.setText("已支付");

			}

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rent_details_back:
			finish();
			break;

		default:
			break;
		}

	}
	/**根据订单获取订单详情*/
	private void postBillPay() {
		// An empty id or no network ends here with a toast and no request, so the dialog is never
		// shown.
		if(we_order_id.equals("")){
			Toast.makeText(this, "当前账单id出错", 3000).show();
		}else if(!Network.checkNetWork(getApplicationContext())){
			Toast.makeText(this, "请检查您的网络", 3000).show();
		}else{
			// Form-encoded body: the stored user id and token from preferences plus this bill id,
			// with order_style fixed at 2.
			String pers="id="+SharedPreferencesMgr.getString("id", "")+
					"&order_id="+we_order_id+
					"&order_style=2&token="+SharedPreferencesMgr.getString("token", "");
			String url;
			try {
				url = "https://api.rental.example/tenant.php/home/rent/my_rent_details";
				pd.show();
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String content = null;
						// The response may be plain JSON or AES-encrypted text. If decryption
						// throws, -101 closes the dialog and reports the failure.
						if(Constants.isJSONValid3(result)){
							content=result;
						}else{
							try {
								AESCrypt aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}
						}
						Message message = new Message();
						// Emptiness is tested on the raw result, not on the decoded content; an
						// empty result sends no message.
						if(!result.equals("")){
							pd.dismiss();
							JSONObject resultObject;
							try {
								JSONObject object=new JSONObject(content);
								// The bill fields sit under the key "resulf". If that key is
								// absent or is not an object, optJSONObject gives null and code
								// 101 is sent instead.
								resultObject=object.optJSONObject("resulf");
								if(resultObject!=null){
									message.what=100;
									billEntty.roomId=resultObject.optString("suites_id");
									billEntty.roomnNumber=resultObject.optString("suites_number");
									billEntty.order_sn=resultObject.optString("order_sn");
									billEntty.timeStart=resultObject.optString("pre_time");
									billEntty.timeEnd=resultObject.optString("currents_time");
									// optInt gives 0 when the key is missing or not numeric, while
									// the optString fields fall back to empty strings.
									billEntty.w_e_remark=resultObject.optInt("w_e_remark");
									billEntty.tenant_user_id=resultObject.optString("tenant_user_id");
									billEntty.landlord_user_id=resultObject.optString("landlord_user_id");
									billEntty.building_id=resultObject.optString("building_id");
									billEntty.rent=resultObject.optString("rent");//房租
									billEntty.property_fee=resultObject.optString("property_fee");//物业费
									billEntty.pressure=resultObject.optString("pressure");//压付
									billEntty.water_pre_cubic_number=resultObject.optString("pre_water_number");//上次水表读书
									billEntty.water_now_cubic_number=resultObject.optString("current_water_number");//当期水表读书
									billEntty.water_total_cubic_number=resultObject.optString("water_total");//总用水量
									billEntty.water_price=resultObject.optString("water_price");//用水价格
									billEntty.water_total_money=resultObject.optString("water_total_money");//总用水金额
									billEntty.electric_pre_number=resultObject.optString("pre_ele_number");//上次电表读数
									billEntty.electric_now_number=resultObject.optString("current_ele_number");//当期电表读数
									billEntty.electric_total_number=resultObject.optString("ele_total");//总用电量
									billEntty.electric_price=resultObject.optString("ele_price");//用电单价
									billEntty.electric_total_money=resultObject.optString("ele_total_money");//用电总费用
									billEntty.rent_total_cost=resultObject.optString("all_total_money");//房租总费用
									billEntty.pay_status=resultObject.optString("pay_status");//状态 １：未支付
									billEntty.examine=resultObject.optString("examine");
								}else{
									message.what=101;
								}
								// Sent only when parsing succeeds; a JSONException is printed and
								// no message follows.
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
