/* Stand-in for the id-card camera module's IdcardCameraActivity: there is no camera here, so it hands back nothing. */
package com.wms.micropattern.moduleidcard.activity;

import android.app.Activity;
import android.os.Bundle;

public class IdcardCameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
