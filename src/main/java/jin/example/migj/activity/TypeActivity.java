/*
 * Lets the user pick one of four categories. The choice is handed back by writing the static field
 * ReleaseActivity.type and then finishing. The back row finishes without touching that field.
 */
package jin.example.migj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jin.example.migj.GjApplication;
import jin.example.migj.R;

public class TypeActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout type_back;
	private LinearLayout type_other;
	private LinearLayout type_home;
	private LinearLayout type_room;
	private LinearLayout type_phone;
	
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GjApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		setContentView(R.layout.acrivity_type);
		type_back = (LinearLayout) findViewById(R.id.type_back);
		type_other = (LinearLayout) findViewById(R.id.type_other);
		type_home = (LinearLayout) findViewById(R.id.type_home);
		type_room = (LinearLayout) findViewById(R.id.type_room);
		type_phone = (LinearLayout) findViewById(R.id.type_phone);
		
		type_back.setOnClickListener(this);
		type_other.setOnClickListener(this);
		type_home .setOnClickListener(this);
		type_room .setOnClickListener(this);
		type_phone.setOnClickListener(this);
		// This is set once while the layout is built, so every exit returns result code 3,
		// including back. The chosen value travels only through ReleaseActivity.type.
		setResult(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back leaves ReleaseActivity.type at whatever value it already had, so an earlier pick
		// stays in effect.
		case R.id.type_back:
			finish();
			break;
		case R.id.type_home:
			// Home gives 1, room 2, phone 3 and other 4. Each branch writes the value before
			// finish so that it is in place when the caller resumes.
			ReleaseActivity.type = 1;
			finish();
			break;
		case R.id.type_room:
			ReleaseActivity.type = 2;
			finish();
			break;
		case R.id.type_phone:
			ReleaseActivity.type = 3;
			finish();
			break;
		case R.id.type_other:
			ReleaseActivity.type = 4;
			finish();
			break;
		default:
			break;
		}
	}
}
