/*
 * Shows the details of one rent order. onCreate reads order_id from the launching intent and posts
 * it, together with the stored id, order_style=1 and token, to the rent-details endpoint. The
 * callback decodes the reply (plain JSON or AES-decrypted) and copies the fields of the "resulf"
 * object into rentEntty. It then sends 100, and the handler calls showUi on the UI thread to fill
 * the text views. A reply with no "resulf" object sends 101, which the handler ignores.
 */
package jin.example.migj.activity;

import android.app.Activity;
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

/**
 * 租房详情
 * 
 */

public class RentDetailsActivity extends Activity {
	private LinearLayout rent_back;
	private TextView pay_rent, rend, rend_rent, rend_wuye, rend_details_net,
			rent_starTime, rent_endTime, rent_stutus;
	/**
	 * Written by the request callback and read by showUi. Every field is set before message 100 is
	 * sent, so showUi sees a complete record.
	 */
	private BillEntty rentEntty = new BillEntty();
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		order_id = getIntent().getStringExtra("order_id");
		initView();
		postRent();
	}

	private void initView() {
		setContentView(R.layout.activity_rent_details);
		rent_back = (LinearLayout) findViewById(R.id.rent_details_back);
		pay_rent = (TextView) findViewById(R.id.pay_details_rent);
		rend = (TextView) findViewById(R.id.details_rent);
		rend_rent = (TextView) findViewById(R.id.rend_details_rent);
		rend_wuye = (TextView) findViewById(R.id.rend_details_wuye);
		rend_details_net = (TextView) findViewById(R.id.rend_details_net);
		rent_starTime = (TextView) findViewById(R.id.rent_starTime);
		rent_endTime = (TextView) findViewById(R.id.rent_endTime);
		rent_stutus = (TextView) findViewById(R.id.rent_stutus);

		rent_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showUi() {
		pay_rent.setText(rentEntty.rent_total_cost);
		rend.setText(rentEntty.rent);
		rend_rent.setText(rentEntty.pressure);
		rend_wuye.setText(rentEntty.property_fee);
		rend_details_net.setText(rentEntty.property_net);
		// Only the first ten characters of each time string are shown.
		rent_starTime.setText(rentEntty.timeStart.substring(0, 10));
		rent_endTime.setText(rentEntty.timeEnd.substring(0, 10));
		// Only "1" displays as unpaid. Any other value, including the "" that optString returns
		// for a missing key, displays as paid.
		if (rentEntty.pay_status.equals("1")) {
			rent_stutus.setText("未支付");
		} else {
			rent_stutus.setText("已支付");
		}
	}

	private void postRent() {
		if (!Network.checkNetWork(getApplicationContext())) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
		} else {
			// The id and token come from shared preferences and are "" when nothing has been
			// stored.
			String pers = "id="
					+ SharedPreferencesMgr.getString("id", "")
					+ "&order_id="
					+ order_id
					+ "&order_style=1&token="
					+ SharedPreferencesMgr.getString("token", "");
			try {
				final String url = "https://app.tenancy.example/tenant.php/home/rent/my_rent_details";
				HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
					@Override
					public void onRequestComplete(String result) {
						String content = null;
						if (Constants.isJSONValid3(result)) {
							content = result;
						} else {
							AESCrypt aesCrypt;
							try {
								aesCrypt = new AESCrypt();
								content = aesCrypt.decrypt(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-101);
								return;
							}

						}
						Message message = new Message();
						// Tests the raw reply, not the decoded content. An empty raw reply sends
						// no message, so the screen keeps its layout defaults.
						if (!result.equals("")) {
							try {
								// optJSONObject returns null when "resulf" is absent or is not a
								// JSON object, and that leads to the 101 branch.
								JSONObject jsonObject = new JSONObject(content)
										.optJSONObject("resulf");
								if (jsonObject != null) {
									message.what = 100;
									rentEntty.timeStart = jsonObject
											.optString("time_start");
									rentEntty.timeEnd = jsonObject
											.optString("time_end");
									rentEntty.rent = jsonObject.optString("rent");
									rentEntty.property_fee = jsonObject
											.optString("property_fee");
									rentEntty.property_net = jsonObject
											.optString("network_fee");
									rentEntty.pressure = jsonObject
											.optString("pressure");
									rentEntty.rent_total_cost = jsonObject
											.optString("rent_total_cost");
									rentEntty.roomnNumber = jsonObject
											.optString("suites_number");
									rentEntty.pay_status = jsonObject
											.optString("pay_status");
								} else {
									// No case in handler matches 101, so the views stay unchanged.
									message.what = 101;
								}
								handler.sendMessage(message);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			} catch (RuntimeException re) {
				re.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * -101 comes through doPostAsyn, which receives this handler, or from a reply that cannot be
	 * decrypted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only after all fields of rentEntty are filled, so showUi runs on the UI thread
			// with complete data.
			case 100:
				showUi();
				break;
			case -101:
				Toast.makeText(getApplicationContext(), "网络连接超时，请检查网络", 3000).show();
				break;
			default:
				break;
			}
		}
	};
}
