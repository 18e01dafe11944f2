/* Stand-in for the face-photo camera module's CameraActivity: there is no camera here, so it hands back nothing. */
package com.example.mpidfacerecog_gz;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
