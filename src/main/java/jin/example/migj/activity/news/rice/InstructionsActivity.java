/*
 * Shows the meal service's static instructions layout; onBack(View) simply finishes the screen.
 */
package jin.example.migj.activity.news.rice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jin.example.migj.R;

/**
 * 使用说明 of the meal butler: a static page.
 */
public class InstructionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instructions);
	}

	public void onBack(View view) {
		finish();
	}
}
