/*
 * Shows one water and electricity bill received from WateleActivity as the "wateleEntty" extra:
 * meter readings, usage, unit prices, the two charges and their sum, plus building, room and two
 * meter photos. onCreate reads the extra, binds the views and creates finalBitmap. Only when the
 * extra is present does it post message 100, so that showUi fills everything in. With no extra,
 * the views stay as the layout left them.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jin.example.migj.GjApplication;
import jin.example.migj.R;
import jin.example.migj.entty.WateleEntty;

import net.tsz.afinal.FinalBitmap;

public class WateleDetailsActivity extends Activity {
	
	private TextView details_last_water,details_now_water,details_user_water,details_waterme,details_watermoney;
	private TextView details_last_ele,details_now_ele,details_user_ele,details_eleme,details_elemoney,details_watelemeony;
	private LinearLayout watele_details_back;
	/**
	 * Replaced in onCreate by the intent extra, which can be null; showUi is reached only when it
	 * is not.
	 */
	public WateleEntty wateleEntty=new WateleEntty();
	private FinalBitmap finalBitmap;
	private ImageView details_water_pic,details_ele_pic;
	private TextView details_budName,details_stuNum;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		// The key must match the one WateleActivity uses with putSerializable.
		wateleEntty=(WateleEntty) getIntent().getSerializableExtra("wateleEntty");
		System.out.println("界面传递数据--》"+wateleEntty);
		initView();
		// showUi uses finalBitmap, so it must exist before message 100 is handled. That message runs
		// only after onCreate returns.
		finalBitmap=FinalBitmap.create(this);
		if(wateleEntty!=null){
			handler.sendEmptyMessage(100);
		}
		
	}
	private void initView() {
		setContentView(R.layout.activity_watele_details);
		watele_details_back=(LinearLayout) findViewById(R.id.watele_details_back);
		details_last_water=(TextView) findViewById(R.id.details_last_water);
		details_now_water=(TextView) findViewById(R.id.details_now_water);
		details_user_water=(TextView) findViewById(R.id.details_user_water);
		details_waterme=(TextView) findViewById(R.id.details_waterme);
		details_watermoney=(TextView) findViewById(R.id.details_watermoney);
		details_last_ele=(TextView) findViewById(R.id.details_last_ele);
		details_now_ele=(TextView) findViewById(R.id.details_now_ele);
		details_user_ele=(TextView) findViewById(R.id.details_user_ele);
		details_eleme=(TextView) findViewById(R.id.details_eleme);
		details_elemoney=(TextView) findViewById(R.id.details_elemoney);
		details_watelemeony=(TextView) findViewById(R.id.details_watelemeony);
		details_water_pic=(ImageView) findViewById(R.id.details_water_pic);
		details_ele_pic=(ImageView) findViewById(R.id.details_ele_pic);
		details_budName=(TextView) findViewById(R.id.details_budName);
		details_stuNum=(TextView) findViewById(R.id.details_stuNum);
		watele_details_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Each text field is copied as a string from the entry, and the unit-price and charge lines
	 * wrap it in fixed yuan labels.
	 */
	private void showUi() {
		details_last_water.setText(wateleEntty.lastwater);
		details_now_water.setText(wateleEntty.nowwater);
		details_user_water.setText(wateleEntty.userwater);
		details_waterme.setText("水费单价"+wateleEntty.waterme+"元/立方米");
		details_watermoney.setText("共"+wateleEntty.watermoney+"元");
		details_last_ele.setText(wateleEntty.lastele);
		details_now_ele.setText(wateleEntty.nowele);
		details_user_ele.setText(wateleEntty.userele);
		details_eleme.setText("电费单价"+wateleEntty.eleme+"元/度");
		details_elemoney.setText("共"+wateleEntty.elemoney+"元");
		// Both money strings must parse as numbers for the total. Example: "12.5" and "30" give
		// 42.5, shown as "共42.5元". A missing or non-numeric one leaves the total empty.
		java.math.BigDecimal num=null;
		try {
			Double w=Double.parseDouble(wateleEntty.watermoney);
			Double e=Double.parseDouble(wateleEntty.elemoney);
			// BigDecimal.valueOf goes through the double's shortest string form. So 0.1 plus 0.2
			// is shown as 0.3 rather than 0.30000000000000004.
			num=java.math.BigDecimal.valueOf(w).add(java.math.BigDecimal.valueOf(e));
		} catch (NumberFormatException | NullPointerException ex) {
			ex.printStackTrace();
		}
		// Decoded on every showUi call and passed as both bitmap arguments of each display call
		// below.
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.utilities_take3);
		if(num!=null)details_watelemeony.setText("共"+num+"元");
		details_budName.setText(wateleEntty.building_name);
		details_stuNum.setText(wateleEntty.roomnNumber);
		finalBitmap.display(details_water_pic, wateleEntty.water_url,placeholder,placeholder);
		finalBitmap.display(details_ele_pic, wateleEntty.ele_url,placeholder,placeholder);
		
	}
	
	/**
	 * Only code 100 is handled. It is sent once from onCreate, so showUi runs on the main thread
	 * after the layout is bound.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 100:
				showUi();
				break;

			}
		};
	};
}
