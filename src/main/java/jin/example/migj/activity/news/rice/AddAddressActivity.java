/*
 * Add-address screen where the girl and boy icons act as a pair: tapping one shows it in its _s
 * drawable and the other in its plain drawable, with boy selected at start.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jin.example.migj.R;

/**
 * 添加地址
 */
public class AddAddressActivity extends Activity implements View.OnClickListener {
	private ImageView mGirlImg;
	private ImageView mBoyImg;
	private ImageView mDeleteImg;
	private TextView mCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		initView();
	}

	private void initView() {
		mGirlImg = (ImageView) findViewById(R.id.girlImg);
		mBoyImg = (ImageView) findViewById(R.id.boyImg);
		mDeleteImg = (ImageView) findViewById(R.id.deleteImg);
		mCommitBtn = (TextView) findViewById(R.id.commitBtn);
		mGirlImg.setOnClickListener(this);
		mBoyImg.setOnClickListener(this);
		mDeleteImg.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		// Boy starts selected, so one icon of the pair is highlighted before any tap.
		mBoyImg.setImageResource(R.drawable.food_btn_boy_s);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
		// Both drawables are set on every tap, so exactly one icon stays highlighted; taps on
		// deleteImg and commitBtn change nothing in this method.
		if (v.getId() == R.id.girlImg) {
			mGirlImg.setImageResource(R.drawable.food_btn_girl_s);
			mBoyImg.setImageResource(R.drawable.food_btn_boy);
		}
		if (v.getId() == R.id.boyImg) {
			mGirlImg.setImageResource(R.drawable.food_btn_girl);
			mBoyImg.setImageResource(R.drawable.food_btn_boy_s);
		}

	}
}
