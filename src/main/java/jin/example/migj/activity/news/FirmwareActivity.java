/*
 * Shows the activity_firmware layout as a plain screen, with no listeners, data loading or state
 * of its own.
 */
package jin.example.migj.activity.news;

import android.app.Activity;
import android.os.Bundle;

import jin.example.migj.R;

public class FirmwareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
	}
}
