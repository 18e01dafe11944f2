/*
 * Shows the activity_addaddress layout, the same one AddAddressActivity uses, with no listeners;
 * onBack finishes the activity.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jin.example.migj.R;

/**
 * 预订餐点
 */
public class OrderingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
	}

	public void onBack(View view) {
		finish();
	}
}
