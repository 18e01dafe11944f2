/*
 * Fetches the tenant's newest meter record over HTTP and hands it to the main-thread handler,
 * which stores it in mLast and shows last month's readings. When the user confirms, mLast supplies
 * the baseline readings and unit prices for a new WateleEntty. That entity is passed by intent to
 * the details screen, and nothing is submitted from here. Until a record arrives, or if none comes
 * back, confirming only shows a toast.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.WateleEntty;
import jin.example.migj.http.HttpUtils;
import jin.example.migj.http.Network;
import jin.example.migj.http.SharedPreferencesMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录入水电: the user reads this month's water and electricity meters. Last month's readings and
 * the prices come from the newest record; confirming works out use and cost and shows them in
 * WateleDetailsActivity. The meter photo examples (ElepicActivity, WaterpicActivity) and the
 * record list (WateleActivity) open from here.
 */
public class AddWateleActivity extends Activity implements View.OnClickListener {

	private TextView mLastWater, mLastEle;
	private EditText mNowWater, mNowEle;
	/**
	 * The newest record, or null while none is loaded.
	 */
	private WateleEntty mLast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// postLast reads the id and token from this store, so it must be initialised first.
		SharedPreferencesMgr.init(this, "preference");
		setContentView(R.layout.activity_watele_add);
		mLastWater = (TextView) findViewById(R.id.add_last_water);
		mLastEle = (TextView) findViewById(R.id.add_last_ele);
		mNowWater = (EditText) findViewById(R.id.add_now_water);
		mNowEle = (EditText) findViewById(R.id.add_now_ele);
		findViewById(R.id.watele_add_back).setOnClickListener(this);
		findViewById(R.id.watele_text).setOnClickListener(this);
		findViewById(R.id.add_pic_water).setOnClickListener(this);
		findViewById(R.id.add_pic_cle).setOnClickListener(this);
		findViewById(R.id.add_sure).setOnClickListener(this);
		// The request is asynchronous; mLast is filled later by message 100 on the main thread.
		postLast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watele_add_back:
			finish();
			break;
		case R.id.watele_text:
			startActivity(new Intent(this, WateleActivity.class));
			break;
		case R.id.add_pic_water:
			startActivity(new Intent(this, WaterpicActivity.class));
			break;
		case R.id.add_pic_cle:
			startActivity(new Intent(this, ElepicActivity.class));
			break;
		case R.id.add_sure:
			sure();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order and the first failure toasts and stops.
	 */
	private void sure() {
		// Trimming makes input of only spaces count as empty.
		String water = mNowWater.getText().toString().trim();
		String ele = mNowEle.getText().toString().trim();
		if (mLast == null) {
			Toast.makeText(this, "暂无上月水电读数，请联系管家", 3000).show();
		} else if (water.equals("")) {
			Toast.makeText(this, "请输入本月水表读数", 3000).show();
		} else if (ele.equals("")) {
			Toast.makeText(this, "请输入本月电表读数", 3000).show();
		} else {
			// NumberFormatException covers both the typed readings and the server strings,
			// including an empty price or reading from optString.
			try {
				// Example: last reading 120.5 and typed 130 give useWater 9.5; with price 3.2 the
				// cost is 30.4, formatted "30.40".
				double useWater = Double.parseDouble(water) - Double.parseDouble(mLast.nowwater);
				double useEle = Double.parseDouble(ele) - Double.parseDouble(mLast.nowele);
				if (useWater < 0) {
					Toast.makeText(this, "本月水表读数不能小于上月读数", 3000).show();
				} else if (useEle < 0) {
					Toast.makeText(this, "本月电表读数不能小于上月读数", 3000).show();
				} else {
					WateleEntty entty = new WateleEntty();
					entty.building_name = mLast.building_name;
					entty.roomnNumber = mLast.roomnNumber;
					// Last month's current reading becomes this record's previous reading.
					entty.lastwater = mLast.nowwater;
					entty.nowwater = water;
					entty.userwater = format(useWater);
					entty.waterme = mLast.waterme;
					entty.watermoney = format(useWater * Double.parseDouble(mLast.waterme));
					entty.lastele = mLast.nowele;
					entty.nowele = ele;
					entty.userele = format(useEle);
					entty.eleme = mLast.eleme;
					entty.elemoney = format(useEle * Double.parseDouble(mLast.eleme));
					// Passing the object as an extra requires WateleEntty to be Serializable or
					// Parcelable.
					startActivity(new Intent(this, WateleDetailsActivity.class)
							.putExtra("wateleEntty", entty));
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "读数格式不正确", 3000).show();
			}
		}
	}

	private static String format(double d) {
		// Locale.US keeps a dot as the decimal separator whatever the device locale, so 9.5 always
		// becomes "9.50" and can be parsed again.
		return String.format(Locale.US, "%.2f", d);
	}

	/**
	 * The user's water and electricity records, the newest first; only the newest is kept.
	 */
	private void postLast() {
		if (!Network.checkNetWork(this)) {
			Toast.makeText(this, "请检查您的网络", 3000).show();
			return;
		}
		// Form-encoded body; both values are empty strings if the preferences hold no login.
		String pers = "user_id=" + SharedPreferencesMgr.getString("id", "") + "&token="
				+ SharedPreferencesMgr.getString("token", "");
		String url = "https://app.rental-portal.example/tenant.php/home/rent/water_electric_record";
		HttpUtils.doPostAsyn(url, pers, handler, new HttpUtils.CallBack() {
			@Override
			public void onRequestComplete(String result) {
				// An empty reply leaves mLast null.
				if (result.equals("")) {
					return;
				}
				try {
					// Only element 0 is read; a missing or empty array sends no message, and mLast
					// stays null.
					JSONArray jsonArray = new JSONObject(result).optJSONArray("resulf");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject jsonObje = jsonArray.optJSONObject(0);
						WateleEntty entty = new WateleEntty();
						entty.building_name = jsonObje.optString("building_name");
						entty.roomnNumber = jsonObje.optString("suites_number");
						entty.nowwater = jsonObje.optString("current_water_number");
						entty.waterme = jsonObje.optString("water_price");
						entty.nowele = jsonObje.optString("current_ele_number");
						entty.eleme = jsonObje.optString("ele_price");
						// Views must be updated on the main thread, so the record travels through
						// the handler.
						handler.obtainMessage(100, entty).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created without a looper, so it binds to the main thread that builds the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				mLast = (WateleEntty) msg.obj;
				mLastWater.setText(mLast.nowwater);
				mLastEle.setText(mLast.nowele);
				break;
			// -101 comes from HttpUtils, which was given this handler.
			case -101:
				Toast.makeText(getApplicationContext(), "网路访问超时，请检查你的网络", 3000).show();
				break;
			}
		}
	};
}
