/*
 * Only inflates the activity_addpic_water layout; it holds no state and handles no input.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;

import jin.example.migj.R;

public class WaterpicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpic_water);
		
	}

}
