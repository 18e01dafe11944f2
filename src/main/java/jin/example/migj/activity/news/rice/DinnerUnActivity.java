/*
 * Shows the activity_dinnerun layout and wires nothing else; onBack finishes the activity when a
 * view calls it.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jin.example.migj.R;

/**
 * 退订套餐
 */
public class DinnerUnActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dinnerun);
	}

	public void onBack(View view) {
		finish();
	}
}
